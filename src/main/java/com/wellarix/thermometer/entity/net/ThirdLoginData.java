/*
 * Result of a third-party login check: user id and existence flag.
 */
package com.wellarix.thermometer.entity.net;

public class ThirdLoginData {
	public String uid; //用户id
	public String isexist; //第三方账号是否存在，0不存在，1存在
}
