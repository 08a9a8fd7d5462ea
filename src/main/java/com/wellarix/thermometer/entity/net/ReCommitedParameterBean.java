/*
 * One key-value string pair, used in ReCommitedBean's parameters list.
 */
package com.wellarix.thermometer.entity.net;

public class ReCommitedParameterBean {
	public String key;
	public String value;
}
