package com.wellarix.thermometer.entity.net;

/**
 * Flag fields such as ishow_title and istop are Strings, so they are compared as text, not as
 * booleans.
 */
public class CustomMessageInfoBean {

	public String id;//动态消息 id
	public String type;//消息类型 0 系统 1 提醒 2 公告
	public String form;//0 文本 1图文
	public String create_time;//"2015-10-10 10:10:10"
	public String ishow_title;//是否显示标题
	public String title;//标题
	public String ishow_brief;//是否显示摘要
	public String brief;//摘要
	public String ishow_image;//是否显示图片，路径在 display_image
	public String display_image;//图片 显示的地址 字符串
	public String open_url;//打开的url
	public String istop;//"0,1是否前置显示"
}
