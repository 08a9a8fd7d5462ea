/*
 * Plain holder that pairs an item's display text with its index; they are null and 0 until set.
 */
package com.wellarix.thermometer.view;

public class LoopItem {
	
	private String content;
	
	private int index;

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	
}
