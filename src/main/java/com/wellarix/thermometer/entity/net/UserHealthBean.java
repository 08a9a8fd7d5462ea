/*
 * Response holder whose return_data is a nested numeric health record.
 */
package com.wellarix.thermometer.entity.net;

public class UserHealthBean extends BaseResponsBean {

	public Data return_data;

	/**
	 * Static, so UserHealthListBean can list it without outer instances.
	 */
	public static class Data {

		public long uid; // 用户id
		public int menses_cycle;// 月经周期
		public int menses_date; // 最近月经日期
		public int menses_day; // 月经天数
		public int symptom_id; // 月经症状
		public int float_day; // 月经波动天数
	}
}
