/*
 * Response holder exposing a list of LockCycle through return_data accessors.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class UserLockCycleListBean extends BaseResponsBean {

	/**
	 * Null until assigned; the getter returns it unchanged.
	 */
	private List<LockCycle> return_data;
	
	public List<LockCycle> getReturn_data() {
		return return_data;
	}

	public void setReturn_data(List<LockCycle> return_data) {
		this.return_data = return_data;
	}
	
}
