package com.wellarix.thermometer.entity.net;

/**
 * mense_state here uses 0 and 1, unlike the 1 and 2 in CalenderMenstruationInfo.
 */
public class CalenderRequest {


	public String uid;			//用户id
	public String create_date;		//创建日期
	public String mense_state;		//大姨妈状态 0 未来  1来
	public String white_color;	//白带颜色
	public String white_status;	//"0 (不显示 根据本地判断是否上传) 有白带 1 有白带 2 白带异常"
	public String same_room;		//"0 未同房 1 有同房"
	public String ext;			//附加的json数据 比如天气，城市等信息
	public String device_id;	//每个设备的唯一标识码

}
