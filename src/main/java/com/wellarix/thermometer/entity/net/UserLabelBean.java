/*
 * Response holder whose return_data is a Label with four tag strings and a numeric uid, read and
 * written only through accessors.
 */
package com.wellarix.thermometer.entity.net;

public class UserLabelBean extends BaseResponsBean{

	public Label return_data;
	
	/**
	 * Label is a non-static inner class, so each instance needs an enclosing UserLabelBean;
	 * creating one reflectively also requires that outer reference.
	 */
	public class Label {
		private String age_tag;
		private String life_tag;
		private String other_tag;
		private String person_tag;
		private long uid;
		public String getAge_tag() {
			return age_tag;
		}
		public String getLife_tag() {
			return life_tag;
		}
		public String getOther_tag() {
			return other_tag;
		}
		public String getPerson_tag() {
			return person_tag;
		}
		public long getUid() {
			return uid;
		}
		public void setAge_tag(String age_tag) {
			this.age_tag = age_tag;
		}
		public void setLife_tag(String life_tag) {
			this.life_tag = life_tag;
		}
		public void setOther_tag(String other_tag) {
			this.other_tag = other_tag;
		}
		public void setPerson_tag(String person_tag) {
			this.person_tag = person_tag;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}
	}
}
