/*
 * Lists basal body temperatures, one row per day from today back to the earliest date from
 * CycleCalculator2, showing the stored value or "--". Tapping a row opens a two-wheel temperature
 * picker. Confirming saves to TemperatureDao, updates the in-memory row, clears the cached
 * "key_bbt" chart data, queues the record in changedRecords and broadcasts refreshBbtAction with
 * the date. onPause uploads the queued records when the network is up and otherwise sets a
 * preference flag. A hint bar stays visible until it is closed once, which is remembered under
 * "addBbtHintKey".
 */
package com.wellarix.thermometer.activity.health;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.DateBean;
import com.wellarix.thermometer.entity.TwoNumberPickerBean;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.NetworkUtils;
import com.wellarix.thermometer.view.PickerDialogs;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BBTListActivity extends BaseViewActivity implements AdapterView.OnItemClickListener {

	public static final int RESULT_REFRESH = 1;
	public static final int RESULT_UNCHANGED = 0;

	/**
	 * Action of the broadcast sent by saveRecord, which carries the saved date under
	 * "REFRESH_BBT_DATE".
	 */
	public static String refreshBbtAction = "com.wellarix.activity.health.BBTListActivity.REFRESH_BBT";

	private ListView listView;
	private BbtAdapter adapter;
	private List<BbtRecord> records;
	/**
	 * Null until the first save; it collects records saved since the last upload, and onPause
	 * sends them and sets it back to null.
	 */
	private List<BbtRecord> changedRecords = null;

	private ImageButton closeButton;
	private TemperatureDao database;
	private LinearLayout hintLayout;

	public DateBean selectedDate;
	private TwoNumberPickerBean pickerBean;
	private Dialog pickerDialog;
	private Dialog temperatureDialog;

	/**
	 * 加载数据列表
	 */

	private void loadRecords() {
		// Runs off the main thread because it does one database lookup for each day in the range.
		new AsyncTask<Void, Void, List<BbtRecord>>() {

			@Override
			protected List<BbtRecord> doInBackground(Void... params) {
				List<BbtRecord> records = new ArrayList<BbtRecord>();
				String today = DateUtils2.getCurrentDateString();
				BbtRecord record;
				Calendar calendar = Calendar.getInstance();
				// The loop runs range + 1 times, so both ends are included: with range 3 it builds
				// four rows, today and the three days before it, newest first.
				int range = DateUtils2.daysBetween(CycleCalculator2.getInstance(BBTListActivity.this).getEarliestDate(BBTListActivity.this), today);
				calendar.setTime(DateUtils2.getNowDate());
				calendar.add(Calendar.DAY_OF_MONTH, 1); // 循环中每次先减一天，所以先加一天
				for (int i = 0; i <= range; i++) {
					record = new BbtRecord();
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					String date = DateUtils2.formatDate(calendar.getTime());
					BbtRecord bbt = database.getBbtByDate(date);
					// Days with a stored row use the DAO's object. Other days get a placeholder
					// with bbt 0, which getView shows as "--" and showPicker opens at 36.50.
					if (bbt != null) {
						record = bbt;
					} else {

						record.date = date;
						record.bbt = 0;
					}
					records.add(record);
				}
				return records;
			}

			@Override
			protected void onPreExecute() {
				PromptDialogs.showTimedLoading(BBTListActivity.this, "正在加载....", R.drawable.loading_dialog);
			}

			@Override
			protected void onPostExecute(List<BbtRecord> data) {
				PromptDialogs.dismissTimedLoading();
				if (data != null && data.size() > 0) {
					// An empty or null result leaves the previous list and adapter untouched.
					records = data;
					// The adapter is created on the first load; later loads only notify it,
					// because it reads the records field directly.
					if (adapter == null) {
						adapter = new BbtAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}.execute();
	}

	/**
	 * 返回键点击事件
	 *
	 */
	@Override
	protected void onBeforeBack() {
		setResult(RESULT_UNCHANGED);
	}

	/**
	 * 右键点击事件
	 */
	@Override
	protected void onRightClick() {
		super.onRightClick();
	}

	@Override
	public void onClick(View textView) {
		super.onClick(textView);

		switch (textView.getId()) {
			case R.id.imagebutton_close:
				hintLayout.setVisibility(View.GONE);
				// Any non-zero value hides the hint in onCreate, so closing it once hides it on
				// later visits.
				PreferenceStore.putInt(BBTListActivity.this, "addBbtHintKey", 1);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.bbt_list_layout);
		titleView.setText("体温列表");
		rightLayout.setVisibility(View.INVISIBLE);
		hintLayout = (LinearLayout) findViewById(R.id.linearlayout);
		closeButton = (ImageButton) findViewById(R.id.imagebutton_close);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(this);
		database = TemperatureDao.getInstance(this);
		if (PreferenceStore.getInt(BBTListActivity.this, "addBbtHintKey") != 0) {
			hintLayout.setVisibility(View.GONE);
		} else {
			hintLayout.setVisibility(View.VISIBLE);
		}
		//添加提示框关闭按钮点击事件
		closeButton.setOnClickListener(this);
		loadRecords();

	}

	/**
	 * 列表点击事件
	 *
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		final BbtRecord record = (BbtRecord) listView
				.getItemAtPosition(position);
		// String.valueOf of a float such as 36.5 gives "36.5", split into "36" and "5". A
		// one-digit fraction is padded to "50" so the second wheel gets two digits. An empty day
		// gives "0" and "00", and showPicker replaces that with 36.50.
		String[] dArrays1 = String.valueOf(record.bbt).split("\\.");
		final TwoNumberPickerBean numberPickerBeans = new TwoNumberPickerBean();
		numberPickerBeans.position_l = dArrays1[0];
		if (dArrays1[1].length() == 1) {
			numberPickerBeans.position_s = dArrays1[1] + "0";
		} else {
			numberPickerBeans.position_s = dArrays1[1];
		}
		// From a row tap isAdd is always true, so changing an existing value asks for confirmation
		// first.
		showPicker(record.date, numberPickerBeans, true);
	}

	/**
	 * 列表的适配器
	 *
	 */

	public class BbtAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(BBTListActivity.this,
						R.layout.view_bbt_item, null);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_key);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.tv_value);
				convertView.setTag(holder);
			}
			BbtRecord rd = records.get(position);
			String date = DateUtils2.formatDateString(rd.date,
					"yyyyMMdd");
			holder.dateView.setText(date);
			String bbt = "--";
			// A bbt of 0 marks a day with no reading, so "--" is shown instead of "0.0".
			if (rd.bbt != 0) {
				bbt = String.valueOf(rd.bbt);
			}
			// Appends a space, the degree sign (U+00B0) and "C" to the value.
			holder.valueView.setText(bbt + " " + (char) 0x00B0 + "C");
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView dateView;
		public TextView valueView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending edits are uploaded when the screen is left. When offline, or when the upload
		// fails, the "save_bbtedata_key" flag is set to "1" instead.
		if (changedRecords != null && changedRecords.size() > 0) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(BBTListActivity.this);
			try {
				if (isNetworkAvailable) {
					TempratureParser.uploadBbtData(this, changedRecords);
					// Cleared only if the upload call returns without throwing, so after a failure
					// the same records are still queued for the next onPause.
					changedRecords = null;
				} else {
					showToast("网络连接不可用");
					PreferenceStore.putString(BBTListActivity.this, "save_bbtedata_key", "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				PreferenceStore.putString(BBTListActivity.this, "save_bbtedata_key", "1");
			}
		}
	}

	/**
	 * 加载体温滑轮
	 *
	 */
	private void showPicker(String date, TwoNumberPickerBean bean, final boolean isAdd) {
		// A null bean, or an integer part of "0" (a day with no reading), opens the wheels at
		// 36.50.
		if (bean == null || "0".equals(bean.position_l)) {
			this.pickerBean = new TwoNumberPickerBean();
			pickerBean.position_l = "36";
			pickerBean.position_s = "50";
		} else {
			pickerBean = bean;
		}
		// Captured before the dialog opens; the confirm handler rebuilds the string from
		// pickerBean and compares the two to see whether the value changed.
		final String originalValue = pickerBean.position_l + "." + pickerBean.position_s;
		final String date_time;
		// A second tap while the picker is already showing is ignored.
		if (pickerDialog != null && pickerDialog.isShowing()) {
			return;
		} else {
			// The date is read as month at characters 4–5 and day at 6–7, giving a title such as
			// "03月15日".
			date_time = date.substring(4, 6) + "月" + date.substring(6, 8) + "日";
		}
		pickerDialog = PickerDialogs.showBasalTemperatureDialog(
				BBTListActivity.this, pickerBean, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickerDialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String afterValue = pickerBean.position_l + "." + pickerBean.position_s;
						// With an existing reading and isAdd, a changed value goes to the
						// confirmation dialog and an unchanged one is saved directly with 0. A day
						// with no reading is saved directly with 1.
						if (bean != null && !"0".equals(bean.position_l)) {
							if (isAdd) {
								if (!afterValue.equals(originalValue)) {
									showTemperatureEditor(date, originalValue, afterValue);
								} else {
									saveRecord(date, Float.parseFloat(afterValue), 0);
								}
							} else {
								saveRecord(date, Float.parseFloat(afterValue), 0);
							}
						} else {
							saveRecord(date, Float.parseFloat(afterValue), 1);
						}
						// The picker closes right after confirming; the confirmation dialog, if
						// any, is a separate dialog that stays open.
						pickerDialog.dismiss();
					}
				}, date_time);

	}

	/**
	 * 加载修改体温窗口
	 */
	private void showTemperatureEditor(final String date, String originValue, final String afterValue) {
		// Shows the old and new values with ℃; only the confirm button saves, and cancel just
		// closes the dialog.
		temperatureDialog = PickerDialogs.showBbtHintDialog(this,
				originValue + "℃", afterValue + "℃", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						temperatureDialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveRecord(date, Float.parseFloat(afterValue), 0);
						temperatureDialog.dismiss();
					}
				}
		);
	}

	/**
	 * 保存数据
	 */
	private void saveRecord(String date, float value, int delete) {
		// A fresh record with method "2" is handed to saveBbt rather than editing the row object
		// shown in the list.
		BbtRecord record = new BbtRecord();
		record.date = date;
		record.bbt = value;
		record.method = "2";
		database.saveBbt(record);
		if (records != null) {
			// Updates every in-memory row with the same date, so the list shows the new value
			// without reloading from the database.
			for (BbtRecord rec : records) {
				if (rec.date.equals(date)) {
					rec.bbt = value;
				}
			}
		}
		adapter.notifyDataSetChanged();
		// Dropping the cached "key_bbt" list makes BBT_HistoryActivity rebuild its chart data from
		// the database on its next start.
		if (JsonCache.getInstance().loadList(this, "key_bbt", BBTData.class) != null) {
			JsonCache.getInstance().remove(this, "key_bbt");
		}
		// The result stays RESULT_UNCHANGED even after a save.
		setResult(RESULT_UNCHANGED);
		// 记录保存在changedRecords变量中，准备同步
		if (changedRecords == null) {
			changedRecords = new ArrayList<BbtRecord>();
		}
		changedRecords.add(record);
		// 发送通知
		Intent intent = new Intent();
		intent.putExtra("REFRESH_BBT_DATE", date);
		intent.setAction(refreshBbtAction);
		// Sent with sendBroadcast, not LocalBroadcastManager, so only receivers registered for
		// this action through the Context receive it.
		sendBroadcast(intent);

	}

}
