/*
 * Response holder carrying a list of BBT2ServerInfo records in return_data.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class UserBBTResponse extends BaseResponsBean {
	public List<BBT2ServerInfo> return_data;
}
