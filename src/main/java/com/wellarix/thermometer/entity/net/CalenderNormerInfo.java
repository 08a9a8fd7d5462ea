package com.wellarix.thermometer.entity.net;

/**
 * Every field is a String, including weight, so numbers need parsing.
 */
public class CalenderNormerInfo {


	public String uid;//用户id
	public String create_date;//创建日期
	public String same_room;//"0 未同房 1 有同房"
	public String mood;
	public String weight;//	体重
	public String ext;
	public String whites;//;白带
	public String device_id;//用户设备识别码
	public String body_feel;//     身体感受
}
