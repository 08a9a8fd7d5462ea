/*
 * Activity base with a pink title bar: onCreate replaces the content view with the shared title
 * layout, colors the title bar and status bar, and wires the back button and right-side views to
 * this activity's click handler. Subclasses add views into the root content area and override
 * onBeforeBack or onRightClick, and the loading-dialog helpers wrap PromptDialogs.
 */
package com.wellarix.thermometer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.PromptDialogs;

public class BaseViewActivity extends BaseActivity {

	private LinearLayout rootLayout;
	protected LinearLayout titleLayout;
	protected LinearLayout rightLayout;

	protected Button backButton;
	protected ImageButton rightButton;
	protected TextView titleView;

	protected void addContent(View content) {
		if (content != null) {
			rootLayout.addView(content);
		}
	}

	/**
	 * Like addContent, this needs rootLayout, which is set only in onCreate, so call it after
	 * super.onCreate.
	 */
	protected void inflateContent(int layoutId) {
		inflater.inflate(layoutId, rootLayout);
	}
	
	public void dismissLoading() {
		PromptDialogs.dismissTimedLoading();
	}

	protected void onBackClick() {
			// onBeforeBack runs first, so a subclass can clean up before the stack manager
			// finishes this activity.
			onBeforeBack();
			ActivityStackManager.getInstance().finishActivity(this);
	}
	
	/**
	 * Unlike showLoading in BaseActivity, this posts no delayed dismiss of its own; dismissLoading
	 * closes the dialog.
	 */
	public void showWaitingDialog(){
		PromptDialogs.showTimedLoading(this, "请稍等", R.drawable.loading_dialog);
	}
	
	protected void onBeforeBack() {
		return;
	}

	protected void onRightClick() {
		return;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_base_title_left:
			onBackClick();
			break;
		case R.id.btn_base_title_rigth:
		case R.id.ll_base_title_rigth:
			onRightClick();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_view_layout);
		titleLayout = (LinearLayout) findViewById(R.id.ll_base_title);
		backButton = (Button) findViewById(R.id.btn_base_title_left);
		titleView = (TextView) findViewById(R.id.tv_base_title_content);
		rightButton = (ImageButton) findViewById(R.id.btn_base_title_rigth);
		rightLayout = (LinearLayout) findViewById(R.id.ll_base_title_rigth);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_content);
		titleLayout.setBackgroundColor(Color.parseColor("#FF94A3"));
		StatusBarUtils.setStatusBarColor2(this, Color.parseColor("#FF94A3"), 40);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	public void updateTitle(final String title) {
		// A TextView may only be changed on the main thread, so a call from a worker thread posts
		// the update with runOnUiThread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			titleView.setText(title);
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					titleView.setText(title);
				}
			});
		}
	}
}
