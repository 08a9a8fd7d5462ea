package com.wellarix.thermometer.entity.net;

/**
 * All fields, state and ages included, are strings that default to empty, not null.
 */
public class UserBaseInfoBean {

	public String uid = "";   //用户ID
	public String last_menses_date = "";  //本次或上次月经起始日
	public String state = "";  //0：未怀孕 1：已怀孕
	public String height = ""; //身高
	public String menarche_age = ""; //初潮年龄
	public String menses_cycle = "";  //月经周期
	public String menses_day = "";  //月经天数
	public String ext = "";
}
