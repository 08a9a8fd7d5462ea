/*
 * Successful token reply: access and refresh tokens, lifetime, openid, scope and unionid.
 */
package com.wellarix.thermometer.entity.net;

public class WeChatAccessTokenSuccessInfo {

	public String access_token;

	public int expires_in;

	public String refresh_token;

	public String openid;

	public String scope;

	public String unionid;
}
