package com.wellarix.thermometer.entity.net;

/**
 * Mirrors SleepDataBean field for field and default for default; an edit to one does not carry
 * over to the other.
 */
public class SleepInfoBean {
	public String uid;   //用户ID
	public String device_id; //设备编号
	public int sleep_time = 0; // 睡眠时长（min）
	public String sleep_status; //睡眠情况
	public String sleep_info;    //睡眠分析数据
	public String end_time; // 睡眠结束时间
	public String start_time; //睡眠开始时间
	public String create_date;  //数据创建时间
	public String ext;   //扩展参数
	public int clear_head = 0;   // 清醒 数
	public int shallow_sleep = 0;  // 浅睡  数
	public int deep_sleep = 0;   // 深睡  数
}
