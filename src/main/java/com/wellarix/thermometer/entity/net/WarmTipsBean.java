/*
 * One reminder tip: an id string and its content text.
 */
package com.wellarix.thermometer.entity.net;

public class WarmTipsBean {
	public String id; //提醒ID
	public String content;  //提醒内容
}
