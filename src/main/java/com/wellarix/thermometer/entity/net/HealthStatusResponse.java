/*
 * Response wrapper for health status items; the list starts null until set.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class HealthStatusResponse extends BaseResponsBean {

	public List<HealthStatusBean> return_data = null;
}
