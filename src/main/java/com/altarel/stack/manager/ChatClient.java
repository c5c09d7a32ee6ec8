/*
 * Serializable so it can travel as an Intent extra; the server sets only its name before sending
 * it to the chat screen.
 */
package com.altarel.stack.manager;

import java.io.Serializable;

public class ChatClient implements Serializable {
	
	String name;
	Integer posSocketInList;
	String codePl;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPosSocketInList() {
		return posSocketInList;
	}

	public void setPosSocketInList(Integer posSocketInList) {
		this.posSocketInList = posSocketInList;
	}
}
