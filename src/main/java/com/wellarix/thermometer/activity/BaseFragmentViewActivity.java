/*
 * Fragment-capable activity base that installs a shared title-bar layout, tints the status bar and
 * routes title-bar clicks to overridable hooks. The left button calls onBeforeBack and then closes
 * the activity through the stack manager, and either right view calls onRightClick. Subclasses put
 * their own views into the root content layout.
 */
package com.wellarix.thermometer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.StatusBarUtils;

public class BaseFragmentViewActivity extends BaseFragmentActivity {

	public LinearLayout rootLayout;
	public LinearLayout rightLayout;

	public Button backButton;
	public ImageButton rightButton;
	public TextView titleView;

	
	/**
	 * rootLayout is assigned only in onCreate, so subclasses may call addContent or inflateContent
	 * only after super.onCreate; a null view is ignored.
	 */
	protected void addContent(View content) {
		if (content != null) {
			rootLayout.addView(content);
		}
	}

	protected void inflateContent(int layoutId) {
		inflater.inflate(layoutId, rootLayout);
	}

	public void onBackClick() {
			onBeforeBack();
			ActivityStackManager.getInstance().finishActivity(this);
	}

	public void onBeforeBack() {
		return;
	}

	public void onRightClick() {
		return;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_base_title_left:
			onBackClick();
			break;
		// The right image button and its surrounding layout both map to onRightClick, so a tap on
		// either gives the same action.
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
		StatusBarUtils.setStatusBarColor2(this, Color.parseColor("#ff94a3"), 0);
		backButton = (Button) findViewById(R.id.btn_base_title_left);
		titleView = (TextView) findViewById(R.id.tv_base_title_content);
		rightButton = (ImageButton) findViewById(R.id.btn_base_title_rigth);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_content);
		rightLayout = (LinearLayout) findViewById(R.id.ll_base_title_rigth);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

}
