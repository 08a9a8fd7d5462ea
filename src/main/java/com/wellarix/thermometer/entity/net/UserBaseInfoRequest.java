/*
 * Response holder wrapping one UserBaseInfoBean object as return_data.
 */
package com.wellarix.thermometer.entity.net;

public class UserBaseInfoRequest extends BaseResponsBean{
	public UserBaseInfoBean return_data;
}
