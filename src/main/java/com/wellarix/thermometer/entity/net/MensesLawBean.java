package com.wellarix.thermometer.entity.net;

/**
 * Both fields start as empty strings. float_day is text here, while LockCycle stores it as an int.
 */
public class MensesLawBean {

	public String menses_law=""; //规律"1 规律 2 欠规律 3 不规律"
	public String float_day=""; //浮动值
}
