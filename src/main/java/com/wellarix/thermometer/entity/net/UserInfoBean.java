package com.wellarix.thermometer.entity.net;

/**
 * Every field starts as an empty string, so unset values read as empty text, not null.
 */
public class UserInfoBean {

	public String uid = "";   //用户ID
	public String mobile_number = ""; //用户手机号码
	public String nick_name = ""; //用户昵称
	public String personal_image_url = ""; //用户个人头像
	public String gender = ""; //性别
	public String email = ""; //邮箱  
	public String birthday = ""; //用户生日
	public String regDate = ""; //用户注册时间
	public String status = ""; //标识
	public String ext = ""; //扩展字段
}
