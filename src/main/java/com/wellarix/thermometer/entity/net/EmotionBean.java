package com.wellarix.thermometer.entity.net;

/**
 * Fields start as empty strings rather than null until reassigned.
 */
public class EmotionBean {

	public String id = ""; //心情情绪类型： 1 高兴 2 低落  3 敏感  4 焦虑
	public String pid = ""; //对应的心情实体
	public String title = "";// 标题
	public String brief = ""; // 简介
	public String view_url = ""; // 详情地址
}
