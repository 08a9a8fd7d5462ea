package com.wellarix.thermometer.entity.net;

/**
 * period_rate is text, while period_area and period_day are ints that default to 0.
 */
public class PersentBean {

	public String id = "";
	public String title = "";
	public int period;				// 经期: 0 月经期(从月经到月经来) 1 排卵期
	public int period_area; 		// 推荐值
	public String period_rate = "";	// 比例
	public int period_day;			// 包含天数
}
