/*
 * Response holder exposing UserMatchModelEntity records through return_data accessors.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class UserMatchModelBean extends BaseResponsBean{

	private List<UserMatchModelEntity> return_data; //用户模型列表
	
	/**
	 * Returns the stored list itself, so caller changes affect this bean.
	 */
	public List<UserMatchModelEntity> getReturn_data() {
		return return_data;
	}

	public void setReturn_data(List<UserMatchModelEntity> return_data) {
		this.return_data = return_data;
	}
}
