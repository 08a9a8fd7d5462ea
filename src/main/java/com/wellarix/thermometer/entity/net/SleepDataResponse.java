/*
 * Response holder carrying a list of SleepDataBean records in return_data.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class SleepDataResponse extends BaseResponsBean{
	public List<SleepDataBean> return_data;
}
