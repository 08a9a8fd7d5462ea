package com.wellarix.thermometer.entity.net;

/**
 * Every field, ret and vip included, is a string, so numeric codes must be compared as text, e.g.
 * "0" for success.
 */
public class TencentUserInfo {
	/**返回码 返回0表示成功，其它值表示失败
	 */
	public String ret;
	
	/**如果ret<0，会有相应的错误信息提示，返回数据全部用UTF-8编码
	 */
	public String msg;
	/**黄钻等级
	 */
	public String level;
	/**黄钻vip标记（0：非vip；1：vip）
	 */
	public String vip;
	/**用户在QQ空间的昵称
	 */
	public String  nickname;
	/**大小为30×30像素的QQ空间头像URL
	 */
	public String figureurl;
	/**大小为50×50像素的QQ空间头像URL
	 */
	public String figureurl_1;
	/**大小为100×100像素的QQ空间头像URL
	 */
	public String figureurl_2;
	/**大小为40×40像素的QQ头像URL。
	 */
	public String figureurl_qq_1;
	public String figureurl_qq_2;
	/**是否黄钻年费（0：不是；1：是）
	 */
	public String is_yellow_year_vip;
	/**性别
	 */
	public String gender;
	/**丢失了
	 */
	public String is_lost;
	/**省（直辖市）
	 */
	public String province;
	/**市（直辖市区）
	 */
	public String city;
	/**黄钻vip等级
	 */
	public String yellow_vip_level;
}
