/*
 * Holds a title and an array of content strings; each setter returns this, so calls chain, e.g.
 * new SelfRatingDepression().setTitle(t).setContents(c).
 */
package com.wellarix.thermometer.entity;

public class SelfRatingDepression {
	private String title;
	private String[] contents;

	public String[] getContents() {
		return contents;
	}

	public String getTitle() {
		return title;
	}

	public SelfRatingDepression setContents(String[] contents) {
		this.contents = contents;
		return this;
	}

	public SelfRatingDepression setTitle(String title) {
		this.title = title;
		return this;
	}
}
