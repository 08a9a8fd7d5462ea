package com.wellarix.thermometer.entity.net;

/**
 * Numeric fields default to 0, so an unset temperature_value1 is sent as 0 rather than left out.
 */
public class UpLoadMinTempratureBean {
	public String uid; // 用户uid
	public String device_id; // 设备编号
	public int sleep_state = 0; // 睡眠状态 （0、错误 4、清醒 5、浅睡 6、深睡）
	public float temperature_value1 = 0; // 测量值1 一定要测量值1
	public float temperature_value2 = 0; // 测量值2
	public int move_times = 0; // 睡眠期间移动次数
	public String create_time; // 数据用于算法的时间不可以为空，若为仪器的真实测量时间
	public String ext; // 数据扩展字段
}
