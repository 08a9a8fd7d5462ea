/*
 * Serializable third-party login profile whose string fields default to empty.
 */
package com.wellarix.thermometer.entity.net;

import java.io.Serializable;

public class ThirdLoginUserInfo implements Serializable{
	/**
	 * Fixed so serialized instances stay compatible across compatible edits.
	 */
	private static final long serialVersionUID = 1L;
	public String tokenValue = "";
	public String nickName = "";
	public String imgUrl = "";
	public String loginType = "";
	public String Uid = "";
}
