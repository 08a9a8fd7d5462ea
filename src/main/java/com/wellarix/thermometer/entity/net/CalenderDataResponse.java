/*
 * Response wrapper whose payload is a list of CalenderRequest day records.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class CalenderDataResponse extends BaseResponsBean{


	public List<CalenderRequest> return_data;
}
