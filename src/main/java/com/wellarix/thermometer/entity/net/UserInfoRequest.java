/*
 * Response holder wrapping one UserInfoBean object as return_data.
 */
package com.wellarix.thermometer.entity.net;

public class UserInfoRequest extends BaseResponsBean {
	public UserInfoBean return_data;
}
