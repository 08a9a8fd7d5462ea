/*
 * Response holder whose return_data is untyped, so callers must cast it.
 */
package com.wellarix.thermometer.entity.net;

public class ResponsBean extends BaseResponsBean{
	public Object return_data;
}
