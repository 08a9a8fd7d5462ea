/*
 * Response holder listing ThirdPartyBoundStateRequest entries, each an id plus name.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class ThirdPartyBoundState extends BaseResponsBean {
	public List<ThirdPartyBoundStateRequest> return_data;
}
