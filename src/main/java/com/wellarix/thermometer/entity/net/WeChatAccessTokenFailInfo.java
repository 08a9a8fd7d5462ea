/*
 * Error reply holding an error code and message, both as strings.
 */
package com.wellarix.thermometer.entity.net;

public class WeChatAccessTokenFailInfo {
	public String errcode;
	public String errmsg;
}
