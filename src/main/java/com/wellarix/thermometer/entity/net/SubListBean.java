/*
 * Bundles period, reminder and emotion data objects; each may be null.
 */
package com.wellarix.thermometer.entity.net;

public class SubListBean {
	public PersentBean period_data;
	public RemindBean remind_data;
	public EmotionBean emotion_data;
}
