/*
 * Response holder listing UserHealthBean.Data records, reusing that nested type.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class UserHealthListBean extends BaseResponsBean {

	public List<UserHealthBean.Data> return_data;
}
