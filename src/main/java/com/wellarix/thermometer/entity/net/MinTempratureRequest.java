/*
 * Response wrapper whose payload is a list of UpLoadMinTempratureBean items.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class MinTempratureRequest extends BaseResponsBean{

	public List<UpLoadMinTempratureBean> return_data;
}
