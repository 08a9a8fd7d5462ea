/*
 * Common activity base that, on creation, caches the application object and a layout inflater and
 * registers itself with the activity stack manager. It also offers reusable toast and timed
 * loading-dialog helpers, and a static flag records whether the most recently paused or resumed
 * activity is paused.
 */
package com.wellarix.thermometer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.widget.PromptDialogs;

public class BaseActivity extends AppCompatActivity implements
		View.OnClickListener {
	public SmartPregnancyApplication application;
	public LayoutInflater inflater;
	public boolean loading = false;
	public Toast toast = null;
	/**
	 * Static, so every activity instance shares it, and the last onPause or onResume of any
	 * subclass sets its value.
	 */
	private static boolean isPaused;

	private Handler handler = new Handler();

	private Runnable dismissLoadingTask = new Runnable() {

		@Override
		public void run() {
			PromptDialogs.dismissTimedLoading();
		}
	};
	
	public void openActivity(Class activity) {
		Intent intent=new Intent(this,activity);
		startActivity(intent);
	}

	public void showToast(String text) {
		if (toast == null) {
			// One Toast is reused per activity, so a second call while it shows replaces the text
			// instead of queuing a new toast.
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
	
	@Override
	public Resources getResources() {
		// Each call overwrites the configuration with defaults, so settings such as the system
		// font scale are replaced before any caller reads resources.
		Resources res = super.getResources();    
		Configuration config = new Configuration();    
		config.setToDefaults();    
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SmartPregnancyApplication) getApplication();
		inflater = getLayoutInflater();
		ActivityStackManager.getInstance().push(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onClick(View v) {}

	public void startIntent(Intent intent) {
		startActivity(intent);
	}
	
	public void showLoading(String msg) {
		// Removing the pending dismiss first makes each call restart the 7000 ms window: a second
		// call at 5 s keeps the dialog until 12 s.
		handler.removeCallbacks(dismissLoadingTask);
		PromptDialogs.showTimedLoading(this, msg, R.layout.custom_dialog_loading);
		handler.postDelayed(dismissLoadingTask, 7000);
	}
	
	public void showToast(int resId) {
		if (toast == null) {
			toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}
}
