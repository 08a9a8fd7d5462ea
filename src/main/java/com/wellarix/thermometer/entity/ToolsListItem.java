/*
 * List item with an icon id, a name and an integer type, built by chaining setters that each
 * return this.
 */
package com.wellarix.thermometer.entity;

import a.b.a.p;

public class ToolsListItem {
	@p
	private int icon;
	private String name;
	private int type;

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public ToolsListItem setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public ToolsListItem setName(String name) {
		this.name = name;
		return this;
	}

	public ToolsListItem setType(int type) {
		this.type = type;
		return this;
	}
}
