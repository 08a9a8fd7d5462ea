package com.wellarix.thermometer.entity.net;

/**
 * Every field is a String, even numeric codes such as type, which its own comment calls Int.
 */
public class BBT2ServerInfo {
	public String uid;			// 用户id
	public String create_date;	// 体温测量时间"2015-10-10 10:10:10"
	public String temperature_value;		// 基础体温数据
	public String ext;			// 附加的json数据 比如天气，城市等信息
	public String type;			// 0 正常 1 补测 Int 类型
	public String bbt_range;	// 0 手动 1 蓝牙 2 采集仪
	public String device_id;	// 体温提交的设备唯一标识码
	public String time_range;	// 0 未知  1 9 点后  2 五点半到九点期间
	public String is_adorn;		// 0 未包裹 1 有包裹
	public String is_fever;		// 0 未发热 1 有发热
}
