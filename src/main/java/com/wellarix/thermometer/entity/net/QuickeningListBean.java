/*
 * Response holder exposing a list of FetalMoveBean through return_data accessors.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class QuickeningListBean extends BaseResponsBean {
	/**
	 * Stays null until assigned, so getReturn_data can return null.
	 */
	private List<FetalMoveBean> return_data;
	public List<FetalMoveBean> getReturn_data() {
		return return_data;
	}
	public void setReturn_data(List<FetalMoveBean> return_data) {
		this.return_data = return_data;
	}
	
}
