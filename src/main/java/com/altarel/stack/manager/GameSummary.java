package com.altarel.stack.manager;

import java.util.Date;

/**
 * One saved game as the history lists it: id, player names and insertion time.
 */
public class GameSummary {

	Integer idGame;
	String nameGioc;
	Date dataIns;

	public Integer getIdGame() {
		return idGame;
	}

	public void setIdGame(Integer idGame) {
		this.idGame = idGame;
	}

	public String getNameGioc() {
		return nameGioc;
	}

	public void setNameGioc(String nameGioc) {
		this.nameGioc = nameGioc;
	}

	public Date getDataIns() {
		return dataIns;
	}

	public void setDataIns(Date dataIns) {
		this.dataIns = dataIns;
	}
}
