/*
 * Mutable year, month and day triple, all zero until assigned.
 */
package com.wellarix.thermometer.entity;

public class DateBean {
	
	public int years =0;
	public int monthOfYears =0;
	public int dayOfMonths =0;
}
