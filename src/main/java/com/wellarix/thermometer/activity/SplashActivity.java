/*
 * Startup screen that starts HomeService and, two seconds later, opens either the login screen or
 * HomeActivity depending on whether a stored user id exists, finishing itself in both cases.
 */
package com.wellarix.thermometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.account.UserLoginActivity;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.service.HomeService;
import com.wellarix.thermometer.utils.ActivityStackManager;

public class SplashActivity extends BaseActivity {
	/**
	 * The message's what value is ignored; any message triggers navigation.
	 */
	Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			navigateNext();
		}
	};

	private void closeActivity() {
		ActivityStackManager.getInstance().finishActivity(SplashActivity.this);
	}

	private String getStoredUserId() {
		UserLoginInfo user = UserInfoStore.getUserInfo(this);
		// Dereferences the stored user info directly; an empty or null id sends the user to login.
		return user.id;
	}

	private void navigateNext() {
		if (TextUtils.isEmpty(this.getStoredUserId())) {
			// 启用login页面
			Intent intent = new Intent(this, UserLoginActivity.class);
			this.startActivity(intent);
			this.closeActivity();
		} else {
			Intent intent = new Intent(this, HomeActivity.class);
			this.startActivity(intent);
			this.closeActivity();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, an existing task is being
		// reused, so the splash closes at once instead of starting HomeService and navigating
		// again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			this.closeActivity();
			return;
		}
		setContentView(R.layout.layout_splash);
		this.startService(new Intent(this, HomeService.class));
		this.splashHandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages stops navigateNext from running after the splash is gone,
		// where it would open another screen.
		this.splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
