/*
 * Historical temperature screen: onCreate inflates its layout into the base activity's content
 * area, then binds the date label, the search label and the record list.
 */
package com.wellarix.thermometer.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wellarix.thermometer.R;

public class HistoricalTemperatureActivity extends BaseViewActivity {
	private TextView dateText;
	private TextView searchText;
	private RecyclerView recordList;

	/**
	 * Must run after inflateContent, because findViewById returns null for views that are not yet
	 * in the hierarchy.
	 */
	private void bindViews() {
		// 日期
		dateText = (TextView) findViewById(R.id.tv_date);
		// 搜索
		searchText = (TextView) findViewById(R.id.tv_search);
		// 数据列表
		recordList = (RecyclerView) findViewById(R.id.recycler_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_historical_temperature);
		this.bindViews();
	}
}
