/*
 * Serializable record that pairs a float bbt value with a date string, plus display attributes: an
 * existence flag, a colour, a state-day label, a normal flag and a former bbt value. The private
 * fields are reached through getter and setter pairs, while firstY, day and isDivide are public
 * and set directly.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class BBTData implements Serializable {

	/**
	 * This fixed serialVersionUID keeps serialized instances readable only while it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 6L;
	private float bbt;
	private String date;
	private boolean isExist;
	/**
	 * Starts at -1 rather than 0 until setColor is called.
	 */
	private int color =-1;
	private String stateDay;
	/**
	 * Defaults to true, so a record counts as normal unless setNormal(false) is called.
	 */
	private boolean isNormal=true;
	private float formerBBT;
	public float firstY;
	public String day;
	public boolean isDivide =false;
	public float getBbt() {
		return bbt;
	}
	public int getColor() {
		return color;
	}
	public String getDate() {
		return date;
	}
	public float getFormerBBT() {
		return formerBBT;
	}
	public String getStateDay() {
		return stateDay;
	}
	public boolean isExist() {
		return isExist;
	}
	public boolean isNormal() {
		return isNormal;
	}
	public void setBbt(float bbt) {
		this.bbt = bbt;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
	public void setFormerBBT(float formerBBT) {
		this.formerBBT = formerBBT;
	}
	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}
	public void setStateDay(String stateDay) {
		this.stateDay = stateDay;
	}
	
	
	
}
