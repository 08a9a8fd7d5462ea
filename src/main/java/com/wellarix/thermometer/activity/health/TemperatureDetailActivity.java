/*
 * Lists every stored temperature reading, with its sleep and movement values, in a ListView. A
 * background AsyncTask fetches the rows from TemperatureDao into a shared field. On the main
 * thread, the adapter is attached only if rows were found, and each row view is reused through a
 * ViewHolder tag.
 */
package com.wellarix.thermometer.activity.health;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.util.List;

/**
 * 体温监测历史
 *
 */
public class TemperatureDetailActivity extends BaseViewActivity {

	private TemperatureAdapter adapter;
	private ListView listView;

	/**
	 * Written on the background thread in doInBackground, and read on the main thread only after
	 * onPostExecute, where the adapter is attached.
	 */
	private List<MTempreature> temperatureList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.temperature_detail_layout);
		listView=findViewById(R.id.lv);
		titleView.setText("体温详细");
		rightLayout.setVisibility(View.VISIBLE);
		loadTemperatures();
	}

	/**
	 * 加载所有体温
	 */
	private void loadTemperatures(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				TemperatureDao dao = TemperatureDao.getInstance(TemperatureDetailActivity.this);
				temperatureList = dao.getAllTemperaturesDesc();

				return null;
			}

			@Override
			protected void onPreExecute() {
				PromptDialogs.showTimedLoading(TemperatureDetailActivity.this, "加载中...", R.drawable.loading_dialog);
			}

			@Override
			protected void onPostExecute(Void result) {

				PromptDialogs.dismissTimedLoading();

				// A null or empty result leaves the ListView without an adapter, so the list stays
				// blank.
				if(temperatureList!=null&&temperatureList.size()>0){
					adapter=new TemperatureAdapter();
					listView.setAdapter(adapter);
				}
			}
		}.execute();
	}

	/**
	 * Serves rows straight from temperatureList. It is only created once that list is known to be
	 * non-empty.
	 */
	public class TemperatureAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return temperatureList.size();
		}

		@Override
		public Object getItem(int position) {
			return temperatureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder as the tag, so the views are looked up
			// only when a row is first inflated.
			if(convertView!=null){
				holder=(ViewHolder)convertView.getTag();
			}else{
				holder=new ViewHolder();

				convertView = View.inflate(TemperatureDetailActivity.this, R.layout.view_temperature_detail_item, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.temperatureText=(TextView)convertView.findViewById(R.id.tv_t1);
				holder.sleepText=(TextView)convertView.findViewById(R.id.tv_sleep);
				holder.stepText=(TextView)convertView.findViewById(R.id.tv_step);
				convertView.setTag(holder);
			}

			MTempreature temperature=temperatureList.get(position);

			holder.timeText.setText(temperature.date);
			// Concatenating with an empty string passes text to setText, so a numeric field is
			// shown as its value. An int passed directly would be taken as a resource id.
			holder.temperatureText.setText(""+temperature.temperature1);
			holder.sleepText.setText(""+(temperature.sleepState));
			holder.stepText.setText(""+temperature.moveTimes);

			return convertView;
		}

	}

	/**
	 * Holds one row's four TextViews so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView timeText;
		public TextView temperatureText;
		public TextView sleepText;
		public TextView stepText;

	}

}
