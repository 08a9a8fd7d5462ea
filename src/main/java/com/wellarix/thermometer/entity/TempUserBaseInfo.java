/*
 * Serializable holder of a uid, a content string and a boolean state, accessed through getters and
 * setters. Its fixed serialVersionUID keeps the serialized form compatible.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class TempUserBaseInfo implements Serializable{

	private static final long serialVersionUID = 8L;
	private String uid;
	private String content;
	private boolean state;
	public String getUid() {
		return uid;
	}
	public String getContent() {
		return content;
	}
	public boolean isState() {
		return state;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	
	
}
