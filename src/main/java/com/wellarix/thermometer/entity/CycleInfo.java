/*
 * Serializable holder of integer cycle counters, ovulation and health-model strings that default
 * to "--", and start and end date strings with long day values.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class CycleInfo implements Serializable {

	private static final long serialVersionUID = 7L;
	public int cycle_day;
	public int menstrual_period;
	public int front_ovulatory_period;
	public int later_ovulatory_period;
	public int metoarion_cycle;
	public int foliiculi_cycle;
	public String ovulation_data="--" ;
	public int ovulation_day;
	public String health_model="--";
	public long menstrual_day;

    public String start_date;
    public String end_date;
    public long end_day;
}
