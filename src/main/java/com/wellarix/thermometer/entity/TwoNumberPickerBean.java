/*
 * Holds a value string plus two position strings, position_l and position_s.
 */
package com.wellarix.thermometer.entity;

public class TwoNumberPickerBean {

	public String value;

	public String position_l;
	public String position_s;
}
