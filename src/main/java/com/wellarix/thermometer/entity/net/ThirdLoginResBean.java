/*
 * Response holder wrapping a single ThirdLoginData object as return_data.
 */
package com.wellarix.thermometer.entity.net;

public class ThirdLoginResBean extends BaseResponsBean {
	public ThirdLoginData return_data;
}
