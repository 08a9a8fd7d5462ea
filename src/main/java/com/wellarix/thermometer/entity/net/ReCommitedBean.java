/*
 * Groups a url and key with a list of key-value parameters.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class ReCommitedBean {
	public String url;
	public String key;
	public List<ReCommitedParameterBean> parameters;
}
