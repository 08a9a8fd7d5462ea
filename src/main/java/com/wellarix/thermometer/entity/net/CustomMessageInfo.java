/*
 * Response wrapper whose payload is a list of CustomMessageInfoBean messages.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class CustomMessageInfo extends BaseResponsBean{


	public List<CustomMessageInfoBean> return_data;
}
