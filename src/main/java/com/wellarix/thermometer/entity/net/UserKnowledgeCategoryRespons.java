/*
 * Response holder wrapping a UserKnowledgeCategoryBean, whose cids string lists categories.
 */
package com.wellarix.thermometer.entity.net;

public class UserKnowledgeCategoryRespons extends BaseResponsBean {
	public UserKnowledgeCategoryBean return_data;
}
