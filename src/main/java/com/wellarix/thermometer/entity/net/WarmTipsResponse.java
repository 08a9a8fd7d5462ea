/*
 * Response holder listing WarmTipsBean tips in return_data.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class WarmTipsResponse extends BaseResponsBean {
	public List<WarmTipsBean> return_data;
}
