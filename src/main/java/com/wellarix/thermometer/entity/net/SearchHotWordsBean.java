/*
 * Holds one search keyword string, listed by SearchHotWordsResBean.
 */
package com.wellarix.thermometer.entity.net;

public class SearchHotWordsBean {
	public String key_word; //搜索词关键字
}
