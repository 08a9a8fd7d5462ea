/*
 * Response holder carrying a list of SearchHotWordsBean keywords in return_data.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class SearchHotWordsResBean extends BaseResponsBean {
	public List<SearchHotWordsBean> return_data;
}
