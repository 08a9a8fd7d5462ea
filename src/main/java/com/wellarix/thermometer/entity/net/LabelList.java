/*
 * Label with an id, a colour, a name and a type, held in boxed fields behind accessors.
 */
package com.wellarix.thermometer.entity.net;

public class LabelList {
	/**
	 * id : 3
	 * color : #7ED321
	 * tag_name : 外阴瘙痒
	 * type : 20
	 */

	private Long id;
	private String color;
	private String tag_name;
	/**
	 * id and type are boxed, so their getters can return null, and assigning that null to a long
	 * or int unboxes it and throws NullPointerException.
	 */
	private Integer type;

	public String getColor() {
		return color;
	}

	public Long getId() {
		return id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public Integer getType() {
		return type;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
