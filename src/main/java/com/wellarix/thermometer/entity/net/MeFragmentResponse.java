/*
 * Response wrapper whose payload stays null until set.
 */
package com.wellarix.thermometer.entity.net;

public class MeFragmentResponse extends BaseResponsBean {

	public MeFragmentDataBean return_data = null;
}
