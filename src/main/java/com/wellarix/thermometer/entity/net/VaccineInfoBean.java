/*
 * Response holder whose return_data is a single vaccine detail record with intro, care notes,
 * month, name, attention text and an int state, all reached through getters and setters. The
 * wrapper exposes that record only through its own return_data accessors.
 */
package com.wellarix.thermometer.entity.net;

public class VaccineInfoBean extends BaseResponsBean {

	private ReturnDataBean return_data;

	public ReturnDataBean getReturn_data() {
		return return_data;
	}

	public void setReturn_data(ReturnDataBean return_data) {
		this.return_data = return_data;
	}

	/**
	 * Static nested type, so it can be created without an outer VaccineInfoBean instance.
	 */
	public static class ReturnDataBean {
		/**
		 * intro : 这个是针对性疾病的介绍
		 * nurse : 这个是被接种儿童的注意事项
		 * state : 0
		 * attention :
		 */

		private String intro;

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		private String nurse;
		private String month;
		private String name;
		/**
		 * Stays 0 unless set, the same value the sample note above shows.
		 */
		private int state;

		public String getAttention() {
			return attention;
		}

		public void setAttention(String attention) {
			this.attention = attention;
		}

		private String attention;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getNurse() {
			return nurse;
		}

		public void setNurse(String nurse) {
			this.nurse = nurse;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
