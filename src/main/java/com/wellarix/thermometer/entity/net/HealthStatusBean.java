package com.wellarix.thermometer.entity.net;

public class HealthStatusBean {
	/**
	 * Primitive int, so it reads 0 until set, while the Strings start empty.
	 */
	public int id; // 健康状况表的id
	public String title = ""; // 标题
	public String brief = ""; // 简介
	public String version_no = ""; // 版本号，判断是否要更新数据
	public String view_url = ""; // 健康状况详情地址
}
