package com.wellarix.thermometer.entity.net;

/**
 * cids is one comma-separated string, e.g. "1,2,3,4"; split it on commas to get each id.
 */
public class UserKnowledgeCategoryBean extends BaseResponsBean {
	public String cids; //cid 用逗号分隔 例如1,2,3,4 , 这里返回最经常看的个分类，可以直接用于get_news的cid参数
}
