/*
 * Holds one player's game state as a Serializable bean. It keeps the in-play and eliminated flags,
 * a code and a name, and totBet with the per-size bets fish10Bet to fish200Bet. It also keeps
 * totStack with the counts fish10Num to fish200Num, and the totWin, totFold and totAllInPers
 * totals. Both constructors start every bet and total at 0, and the full one also sets identity
 * and stack from its arguments. The accessors read and replace fields with no checks, and the
 * fields are package-private, so code in the same package can also use them directly.
 */
package com.altarel.stack.manager;

import java.io.Serializable;

/**
 * Every field is a boolean, String or Integer, all Serializable, so an instance can be written
 * whole, for example as an Intent extra.
 */
public class PlayerClass implements Serializable {
	
	boolean inGioco = true;
	boolean eliminato = false;
	String codePl = "";
	
	String namePl = "";
	/**
	 * Counters are boxed Integers: a setter may store null, and unboxing that null in arithmetic
	 * throws NullPointerException.
	 */
	Integer totAllInPers = new Integer(0);

	Integer  totBet = new Integer(0);
	
	Integer  fish10Bet = new Integer(0);
	Integer  fish20Bet = new Integer(0);
	Integer  fish50Bet = new Integer(0);
	Integer  fish100Bet = new Integer(0);
	Integer  fish200Bet = new Integer(0);
	
	Integer  totStack = new Integer(0);
	
	Integer  fish10Num = new Integer(0);

	Integer  fish20Num = new Integer(0);

	Integer  fish50Num = new Integer(0);

	Integer  fish100Num = new Integer(0);

	Integer  fish200Num = new Integer(0);

	Integer  totWin = new Integer(0);
	
	Integer  totFold = new Integer(0);



	/**
	 * Leaves every field at its initializer: in play, not eliminated, empty code and name, and all
	 * numbers 0.
	 */
	public PlayerClass()
	{	
		
	}
	
	
	/**
	 * The five fish counts come first and the total last, unlike the field order, so callers must
	 * match this order. totStack is stored as given, not computed from the counts. inGioco and
	 * eliminato keep their initial true and false.
	 */
	public PlayerClass(String code,String name,Integer fish10,Integer fish20,Integer fish50,Integer fish100,Integer fish200,Integer tot)
	{
		codePl = code;
		namePl =name;
		totAllInPers = new Integer(0);
		
		totBet = new Integer(0);
		
		fish10Bet = new Integer(0);
		fish20Bet = new Integer(0);
		fish50Bet = new Integer(0);
		fish100Bet = new Integer(0);
		fish200Bet = new Integer(0);
		
		totStack =tot;
		
		fish10Num = fish10;
		fish20Num = fish20;
		fish50Num = fish50;
		fish100Num = fish100;
		fish200Num = fish200;
		
		totWin = new Integer(0);
		totFold = new Integer(0);
	}
	
	/**
	 * The accessors below store and return references as they are, with no validation or range
	 * check.
	 */
	public Integer getTotFold() {
		return totFold;
	}


	public void setTotFold(Integer totFold) {
		this.totFold = totFold;
	}


	public Integer getTotWin() {
		return totWin;
	}


	public void setTotWin(Integer totWin) {
		this.totWin = totWin;
	}


	public Integer getTotAllInPers() {
		return totAllInPers;
	}


	public void setTotAllInPers(Integer totAllInPers) {
		this.totAllInPers = totAllInPers;
	}


	public boolean isEliminato() {
		return eliminato;
	}


	public void setEliminato(boolean eliminato) {
		this.eliminato = eliminato;
	}


	public String getCodePl() {
		return codePl;
	}


	public void setCodePl(String codePl) {
		this.codePl = codePl;
	}


	public boolean isInGioco() {
		return inGioco;
	}


	public void setInGioco(boolean inGioco) {
		this.inGioco = inGioco;
	}


	public Integer getFish200Num() {
		return fish200Num;
	}


	public void setFish200Num(Integer fish200Num) {
		this.fish200Num = fish200Num;
	}

	public Integer getFish200Bet() {
		return fish200Bet;
	}


	public void setFish200Bet(Integer fish200Bet) {
		this.fish200Bet = fish200Bet;
	}


	public String getNamePl() {
		return namePl;
	}



	public void setNamePl(String namePl) {
		this.namePl = namePl;
	}



	public Integer getTotBet() {
		return totBet;
	}



	public void setTotBet(Integer totBet) {
		this.totBet = totBet;
	}



	public Integer getTotStack() {
		return totStack;
	}



	public void setTotStack(Integer totStack) {
		this.totStack = totStack;
	}



	public Integer getFish10Num() {
		return fish10Num;
	}



	public void setFish10Num(Integer fish10Num) {
		this.fish10Num = fish10Num;
	}



	public Integer getFish20Num() {
		return fish20Num;
	}



	public void setFish20Num(Integer fish20Num) {
		this.fish20Num = fish20Num;
	}



	public Integer getFish50Num() {
		return fish50Num;
	}



	public void setFish50Num(Integer fish50Num) {
		this.fish50Num = fish50Num;
	}



	public Integer getFish100Num() {
		return fish100Num;
	}



	public void setFish100Num(Integer fish100Num) {
		this.fish100Num = fish100Num;
	}



	public Integer getFish10Bet() {
		return fish10Bet;
	}



	public void setFish10Bet(Integer fish10Bet) {
		this.fish10Bet = fish10Bet;
	}



	public Integer getFish20Bet() {
		return fish20Bet;
	}



	public void setFish20Bet(Integer fish20Bet) {
		this.fish20Bet = fish20Bet;
	}



	public Integer getFish50Bet() {
		return fish50Bet;
	}



	public void setFish50Bet(Integer fish50Bet) {
		this.fish50Bet = fish50Bet;
	}



	public Integer getFish100Bet() {
		return fish100Bet;
	}



	public void setFish100Bet(Integer fish100Bet) {
		this.fish100Bet = fish100Bet;
	}
	
	
}
