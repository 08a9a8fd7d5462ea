/*
 * Login state holder whose public fields default to empty strings and false; four string constants
 * name the login types. CalendarInfoManager treats an empty id as not logged in and skips its
 * request.
 */
package com.wellarix.thermometer.entity;

public class UserLoginInfo {

    public static final String LOCAL = "local";
    public static final String QQ = "QQ";
    public static final String WECHAT = "WeChat";
    public static final String WeiBo = "WeiBo";

    public String id = "";
    public String userName = "";
    public String passWord = "";
    public String authToken = "";
    public String loginType = "";
    public boolean isLogin = false;
}
