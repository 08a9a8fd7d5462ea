/*
 * Holder of date, cycle and pregnancy-rate strings, plus an integer nextCycleInstance that
 * defaults to 0.
 */
package com.wellarix.thermometer.entity;

public class UserCycleInferBean {

	public String date = "";
	public String currentCycle = "";
	public String nextCycle = "";
	public String pregnancyRate = "";
	public int nextCycleInstance=0;
}
