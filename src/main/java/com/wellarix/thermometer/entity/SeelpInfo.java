/*
 * Serializable sleep record with two groups of fields. The first is a date and the floats
 * deepSleep, shallowSleep, clearHead and defaultValue, reached through getters and setters. The
 * second is a set of public fields: a day string, start and stop time strings, a status string,
 * and integer total, deep, shallow and wake times. The full constructor sets every field at once;
 * the no-argument constructor leaves strings null and numbers at zero.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class SeelpInfo implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5L;
	private String date;
	private float deepSleep;
	private float shallowSleep;
	private float clearHead;
	private float defaultValue;

    public String dayString;
    public String startSleepTime;
    public String stopSleepTime;
    public String sleepStatus;

    /**
     * These public integer times are set directly or through the full constructor; no getters
     * exist for them.
     */
    public int totalTime = 0;
    public int deepTime = 0;
    public int shallowTime = 0;
    public int wakeTime = 0;

	public SeelpInfo(){

	}

    /**
     * Arguments map one to one onto fields in declaration order, so swapping two arguments of the
     * same type still compiles without any error.
     */
    public SeelpInfo(String date, float deepSleep, float shallowSleep, float clearHead, float defaultValue, String dayString, String startSleepTime, String stopSleepTime, String sleepStatus, int totalTime, int deepTime, int shallowTime, int wakeTime) {
        this.date = date;
        this.deepSleep = deepSleep;
        this.shallowSleep = shallowSleep;
        this.clearHead = clearHead;
        this.defaultValue = defaultValue;
        this.dayString = dayString;
        this.startSleepTime = startSleepTime;
        this.stopSleepTime = stopSleepTime;
        this.sleepStatus = sleepStatus;
        this.totalTime = totalTime;
        this.deepTime = deepTime;
        this.shallowTime = shallowTime;
        this.wakeTime = wakeTime;
    }

    public float getClearHead() {
		return clearHead;
	}
	public String getDate() {
		return date;
	}
	public float getDeepSleep() {
		return deepSleep;
	}
	public float getDefaultValue() {
		return defaultValue;
	}
	public float getShallowSleep() {
		return shallowSleep;
	}
	public void setClearHead(float clearHead) {
		this.clearHead = clearHead;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDeepSleep(float deepSleep) {
		this.deepSleep = deepSleep;
	}
	public void setDefaultValue(float defaultValue) {
		this.defaultValue = defaultValue;
	}
	public void setShallowSleep(float shallowSleep) {
		this.shallowSleep = shallowSleep;
	}
	
	
}
