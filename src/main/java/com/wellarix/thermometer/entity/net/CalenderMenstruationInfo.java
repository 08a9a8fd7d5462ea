package com.wellarix.thermometer.entity.net;

/**
 * Codes are Strings. status and mense_state use 1 and 2 rather than 0 and 1.
 */
public class CalenderMenstruationInfo {

	public String uid;//	用户id
	public String create_date;//	"2015-10-10 10:10:10"
	public String flow;//	经期流量 1 很少 2 稍多  3 很多
	public String status;//	是否应用 1 是  2 否
	public String mense_state;//	1来 2 未来
	public String pain_level;//	经痛等级 1 舒适 2 轻微 3 疼 4 剧痛
	public String ext;//	附加的json数据
	public String device_id;//	每个设备的唯一标识码

}
