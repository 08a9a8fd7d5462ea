/*
 * Hosts the main screen, where three bottom tabs switch between fragments created on first use,
 * and Bluetooth and sync events become health-tab updates and notice dialogs. Events arrive two
 * ways: as broadcasts handled by actionReceiver, and as callbacks from the shared BLE service
 * registered in onCreate. Both paths end at healthFragment, so onCreate shows tab 1 before either
 * can fire. Shared flags such as the sync check, sync state and found devices live in static
 * fields of the application class, and the static instance field serves the exit path.
 */
package com.wellarix.thermometer.activity;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.device.MyDeviceOtaActivity;
import com.wellarix.thermometer.activity.fragment.HealthFragment;
import com.wellarix.thermometer.activity.fragment.SettingFragment;
import com.wellarix.thermometer.activity.fragment.ToolsFragment;
import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.ble.OtaStageListener;
import com.wellarix.thermometer.ble.PrefsDeviceStore;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.calendar.HealthyDataManager;
import com.wellarix.thermometer.parser2.TipsCache;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.service.HomeService;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.DateUtils;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.PromptDialogs;
import com.wellarix.thermometer.utils.CommonUtils;

import org.litepal.LitePal;

public class HomeActivity extends BaseFragmentActivity implements
		OtaStageListener, BleDataListener {
	/**
	 * Set in onCreate and cleared in onDestroy; onBackPressed passes it to exitApp, so it is only
	 * valid while this activity is alive.
	 */
	public static HomeActivity instance;
	private HealthFragment healthFragment;
	/**
	 * Holds the tab-0 fragment, a ToolsFragment; showFragment, hideFragments and onAttachFragment
	 * keep the three fragment fields in step.
	 */
	private ToolsFragment discuzFragment;
	private SettingFragment settingFragment;
	private TextView discuzTab;
	private TextView healthTab;
	private TextView myTab;
	/**
	 * Back presses since the last reset: 0 means the next press only warns, and anything above 0
	 * means it exits.
	 */
	int exitPressCount = 0;
	private PrefsDeviceStore bleManager;

	private Handler uiHandler = new Handler();
	/**
	 * Posted 800 ms after a sync ends, so the health fragment repeats the success refresh once
	 * more after the immediate call in onSyncEnd.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			healthFragment.showSyncSucceedWithRetry();
		}
	};

	private Handler delayHandler = new Handler();
	/**
	 * Posted 500 ms after startup; it reads the stored device status and picks the health view
	 * with the same branch used for STATE_DISCONNECTED in onStatusChanged.
	 */
	private Runnable syncCheckRunnable = new Runnable() {
		@Override
		public void run() {
			bleManager = PrefsDeviceStore.getInstance(getApplicationContext());
			int status = bleManager.getStatus();
			if (status == BluetoothProfile.STATE_CONNECTED) {
				healthFragment.showDisconnected();
			} else {
				healthFragment.showUnbound();
			}
		}
	};

	/**
	 * Receives the delayed message from onBackPressed and resets the press count, which closes the
	 * exit window three seconds after each press.
	 */
	Handler exitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			exitPressCount = 0;
		}

	};

	/**
	 * Maps each broadcast action to a handler; the four battery-level actions go to onStarted,
	 * onFailed, onAbort and onDoing, in that order.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.wellarix.thermometer.ACTION_SYNC_DATA_END".equals(action)) {
				onSyncEnd();
			} else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR".equals(action)) {
				onSyncError();
			} else if ("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST".equals(action)) {
				// Opens the OTA screen only when no update is already running, carrying the
				// broadcast's extras over unchanged.
				if (!SmartPregnancyApplication.otaRunning) {
					Intent newIntent = new Intent();
					Bundle data = intent.getExtras();
					newIntent.putExtras(data);
					newIntent.setClass(HomeActivity.this,
							MyDeviceOtaActivity.class);
					startActivity(newIntent);
				}
			} else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1".equals(action)) {
				onStarted();
			} else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2".equals(action)) {
				onFailed();
			} else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3".equals(action)) {
				onAbort();
			} else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4".equals(action)) {
				onDoing();
			} else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_START".equals(action)) {
				onSyncStart();
			} else if ("com.wellarix.thermometer.ACTION_POWER_INTERRUPT".equals(action)) {
				// Shown over whichever activity is on top of the stack, not necessarily this one;
				// the battery and sync notices below do the same.
				PromptDialogs
						.showNotify(ActivityStackManager.getInstance()
								.getTopActivity(), "您的设备曾经断电",
								"断电后的数据已经丢失，但现在可以正常使用了",
								R.drawable.sync_data);
			}
		}
	};

	/**
	 * Must list every action the receiver checks; an action missing here never reaches onReceive,
	 * even if a branch exists for it.
	 */
	private static IntentFilter buildActionFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_T");
		filter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
		filter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_START");
		filter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR");
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1");
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2");
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3");
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4");
		filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL_NORMAL");
		filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST");
		filter.addAction("com.wellarix.thermometer.ACTION_POWER_INTERRUPT");
		return filter;
	}

	private void bindTabs() {
		this.discuzTab = (TextView) this.findViewById(R.id.tv_discuz);
		this.myTab = (TextView) this.findViewById(R.id.tv_my);
		this.healthTab = (TextView) this.findViewById(R.id.tv_health);
		this.discuzTab.setOnClickListener(this);
		this.myTab.setOnClickListener(this);
		this.healthTab.setOnClickListener(this);
		// The receiver is registered once here and unregistered in onDestroy, so these two calls
		// bracket the activity's lifetime.
		CommonUtils.registerReceiver(this, actionReceiver, buildActionFilter());
	}

	/**
	 * Hides every fragment that exists so that showFragment can reveal just one; null fields are
	 * skipped because fragments are only created on first use.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (this.discuzFragment != null) {
			transaction.hide(discuzFragment);
		}
		if (this.healthFragment != null) {
			transaction.hide(healthFragment);
		}
		if (this.settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	/**
	 * Sets homeVisible for the rest of the app and defers the first connection check by 500 ms, so
	 * it runs on a later pass of the main thread rather than inside onCreate.
	 */
	private void initStartupSync() {
		SmartPregnancyApplication.homeVisible = true;
		String jpushID = PreferenceStore.getString(this, "has_installed");
		if (jpushID == "") {
			PreferenceStore.putString(getApplicationContext(),
					"has_installed", "hasInstalled");

		}
		delayHandler.postDelayed(syncCheckRunnable, 500);
	}

	/**
	 * Tab index 0 is tools, 1 is health and 2 is settings. A fragment is added on its first
	 * selection and only shown afterwards, so each is created at most once per activity instance;
	 * any other index just hides everything.
	 */
	private void showFragment(int tabIndex) {
		FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		this.hideFragments(transaction);
		switch (tabIndex) {
		case 0:
			if (this.discuzFragment == null) {
				this.discuzFragment = new ToolsFragment();
				transaction.add(R.id.ll_content_home, this.discuzFragment);
			} else {
				transaction.show(this.discuzFragment);
			}
			break;
		case 1:
			if (this.healthFragment == null) {
				this.healthFragment = new HealthFragment();
				transaction.add(R.id.ll_content_home, this.healthFragment);
			} else {
				// Runs only on a return visit to the health tab; the first creation skips this
				// call.
				this.healthFragment.showThemedToast();
				transaction.show(this.healthFragment);
			}
			break;
		case 2:
			if (this.settingFragment == null) {
				this.settingFragment = new SettingFragment();
				transaction.add(R.id.ll_content_home, this.settingFragment);
			} else {
				transaction.show(this.settingFragment);
			}
			break;
		}
		// commitAllowingStateLoss lets a tab switch go through even after the activity state has
		// been saved, where commit would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Resets all three tabs to their unselected icon and gray text, then restyles only the tab
	 * whose view id is passed; an unknown id leaves all three unselected. setBounds is needed
	 * because setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private void updateTabStyles(int id) {
		Drawable discuz = getResources().getDrawable(R.drawable.icon_home_discuz);
		discuz.setBounds(0, 0, discuz.getMinimumWidth(),
				discuz.getMinimumHeight());
		discuzTab.setCompoundDrawables(null, discuz, null, null);

		Drawable health = getResources().getDrawable(
				R.drawable.icon_home_health_bottom);
		health.setBounds(0, 0, health.getMinimumWidth(),
				health.getMinimumHeight());
		healthTab.setCompoundDrawables(null, health, null, null);

		Drawable my = getResources().getDrawable(R.drawable.icon_home_my);
		my.setBounds(0, 0, my.getMinimumWidth(), my.getMinimumHeight());
		myTab.setCompoundDrawables(null, my, null, null);

		discuzTab.setTextColor(getResources().getColor(
				R.color.gray_home_bottom_text));
		healthTab.setTextColor(getResources().getColor(
				R.color.gray_home_bottom_text));
		myTab.setTextColor(getResources().getColor(R.color.gray_home_bottom_text));
		switch (id) {
		case R.id.tv_discuz:
			Drawable discuz2 = getResources().getDrawable(
					R.drawable.icon_home_discuz_selected);
			discuz2.setBounds(0, 0, discuz2.getMinimumWidth(),
					discuz2.getMinimumHeight());
			discuzTab.setCompoundDrawables(null, discuz2, null, null);
			discuzTab.setTextColor(getResources().getColor(
					R.color.red_login_btn_unpressed));
			break;
		case R.id.tv_health:
			Drawable health2 = getResources().getDrawable(
					R.drawable.icon_home_health_selected);
			health2.setBounds(0, 0, health2.getMinimumWidth(),
					health2.getMinimumHeight());
			healthTab.setCompoundDrawables(null, health2, null, null);
			healthTab.setTextColor(getResources().getColor(
					R.color.red_login_btn_unpressed));
			break;
		case R.id.tv_my:
			Drawable my2 = getResources()
					.getDrawable(R.drawable.icon_home_my_selected);
			my2.setBounds(0, 0, my2.getMinimumWidth(), my2.getMinimumHeight());
			myTab.setCompoundDrawables(null, my2, null, null);
			myTab.setTextColor(getResources().getColor(
					R.color.red_login_btn_unpressed));
			break;

		default:
			break;
		}
	}

	// 系统要用到
	@Override
	public void onAttachFragment(Fragment fragment) {
		// When the system restores fragments after the activity is recreated, they attach before
		// showFragment runs. Filling the null fields here makes showFragment show them instead of
		// adding duplicates, and a field that is already set is left alone.
		if (this.healthFragment == null && fragment instanceof HealthFragment) {
			this.healthFragment = (HealthFragment) fragment;

		} else if (this.discuzFragment == null
				&& fragment instanceof ToolsFragment) {
			this.discuzFragment = (ToolsFragment) fragment;
		} else if (this.settingFragment == null
				&& fragment instanceof SettingFragment) {
			this.settingFragment = (SettingFragment) fragment;
		}
	}

	@Override
	public void onBackPressed() {
		// Double-press exit: a first press at t=0 warns and sets the count to 1. A second press
		// before t=3s stops HomeService and exits the app. At t=3s the delayed message resets the
		// count, so any later press warns again.
		if (exitPressCount == 0) {
			showToast("再按一次退出程序");
			exitPressCount++;
		} else {
			stopService(new Intent(this, HomeService.class));
			ActivityStackManager.getInstance().exitApp((Context) instance);
		}
		// Scheduled on every press, including the one that exits.
		exitHandler.sendEmptyMessageDelayed(0, 3000);
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The status bar colour is reset for the tools and settings tabs only; the health tab
		// keeps whatever colour is current.
		switch (v.getId()) {
		case R.id.tv_discuz:
			this.showFragment(0);
			this.updateTabStyles(R.id.tv_discuz);
			StatusBarUtils.setStatusBarColor2(HomeActivity.this,
					Color.parseColor("#ff94a3"), 0);
			break;
		case R.id.tv_health:
			this.showFragment(1);
			this.updateTabStyles(R.id.tv_health);
			break;
		case R.id.tv_my:
			this.showFragment(2);
			this.updateTabStyles(R.id.tv_my);
			StatusBarUtils.setStatusBarColor2(HomeActivity.this,
					Color.parseColor("#ff94a3"), 0);
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		// Opens the LitePal database before any fragment is shown.
		LitePal.getDatabase();
		StatusBarUtils.setStatusBarColor2(HomeActivity.this,
				Color.parseColor("#ff94a3"), 0);
		instance = this;
		// 绑定控件
		bindTabs();
		// 默认显示健康页面
		this.showFragment(1);

		// The health titles and calendar tags (stage names, point colours) that a sync's BBT chart needs.
		TipsCache.fetchFromServer(this);
		// Must follow showFragment(1), because the delayed check started here dereferences
		// healthFragment.
		initStartupSync();
		// 注册回调
		SmartPregnancyApplication.bleService.addDataCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes what onCreate and initStartupSync set up: the visibility flag, the static
		// instance, the receiver and the BLE data callback.
		SmartPregnancyApplication.homeVisible = false;
		instance = null;
		HealthyDataManager.release();
		CycleCalculator2.reset();
		// 清除广播接收器
		this.unregisterReceiver(actionReceiver);
		SmartPregnancyApplication.bleService.removeDataCallback(this);
	}

	/**
	 * Third battery level: shows the notice with the bl_3 icon and puts the health tab into its
	 * low-battery state.
	 */
	@Override
	public void onAbort() {
		PromptDialogs.showBlNotify(ActivityStackManager.getInstance()
				.getTopActivity(), "设备电量不足", "请尽快充电",
				R.drawable.bl_3);
		healthFragment.showLowBattery();
	}

	/**
	 * Second battery level: shows the same notice with the bl_2 icon and sets the same low-battery
	 * state.
	 */
	@Override
	public void onFailed() {
		PromptDialogs.showBlNotify(ActivityStackManager.getInstance()
				.getTopActivity(), "设备电量不足", "请尽快充电",
				R.drawable.bl_2);
		healthFragment.showLowBattery();
	}

	/**
	 * Fourth battery level: shows a no-sync notice instead of the battery one, then sets the
	 * low-battery state as well.
	 */
	@Override
	public void onDoing() {
		PromptDialogs.showNotify(ActivityStackManager.getInstance()
				.getTopActivity(), "无法同步数据", "请尽快充电",
				R.drawable.stop_sync_data);
		healthFragment.showLowBattery();
	}

	/**
	 * Sync failure from a broadcast; status 1002 in onStatusChanged leads to the same
	 * showSyncFailed call.
	 */
	public void onSyncError() {
		healthFragment.showSyncFailed();
	}

	/**
	 * Refreshes immediately, then again after 800 ms through refreshRunnable.
	 */
	public void onSyncEnd() {
		healthFragment.showSyncSucceedWithRetry();
		uiHandler.postDelayed(refreshRunnable, 800);
	}

	@Override
	public void onDataReceived(byte[] data, byte[] config) {
	}

	/**
	 * First battery level: shows only the notice with the bl_1 icon and leaves the health tab
	 * unchanged.
	 */
	@Override
	public void onStarted() {
		PromptDialogs.showBlNotify(ActivityStackManager.getInstance()
				.getTopActivity(), "设备电量不足", "请尽快充电",
				R.drawable.bl_1);
	}

	/**
	 * Runs the work through runOnUiThread, so the fragment is only touched on the UI thread
	 * whatever thread delivers the status.
	 */
	@Override
	public void onStatusChanged(final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (status == BluetoothProfile.STATE_CONNECTED) {
					resumeSyncCheck();
				} else if (status == BluetoothProfile.STATE_DISCONNECTED) {
					// The inner status re-reads the stored device state and shadows the parameter;
					// it chooses between showDisconnected and showUnbound exactly as
					// syncCheckRunnable does.
					bleManager = PrefsDeviceStore
							.getInstance(getApplicationContext());
					int status = bleManager.getStatus();
					if (status == BluetoothProfile.STATE_CONNECTED) {
						healthFragment.showDisconnected();
					} else {
						healthFragment.showUnbound();
					}
				} else if (status == 1002) {
					try {
						PromptDialogs
								.showNotify(ActivityStackManager.getInstance()
										.getTopActivity(), "无法同步数据", "请将设备靠近手机",
										R.drawable.stop_sync_data);
						healthFragment.showSyncFailed();
					} catch (Throwable t) {
						// 提示显示失败时忽略
					}
				}
			}
		});
	}

	/**
	 * Decides on each connection whether a sync scan is needed. Once syncChecked is true, it only
	 * schedules an RSSI read, unless a sync is in progress. The first time, it compares the last
	 * sync time with now by their first 8 characters, so both formatted strings must be at least
	 * that long. A match together with the synced flag marks the check done and shows success.
	 */
	public void resumeSyncCheck() {
		if (SmartPregnancyApplication.syncChecked) {
			// 同步已检查过，再次去扫描
			if (SmartPregnancyApplication.syncState != SmartPregnancyApplication.SyncState.SYNCING) {
				SmartPregnancyApplication.bleService.scheduleRssiRead(10);
			}
		} else {
			// 检查已有同步
			boolean hasInstalled = PreferenceStore
					.isDataSynced(SmartPregnancyApplication.appContext);
			String lastTime = PreferenceStore
					.getLastSyncTime(SmartPregnancyApplication.appContext);
			String dbTime = lastTime;
			dbTime = DateUtils.formatTime(dbTime);
			String current = DateUtils.getCurrentTime();
			// 日期到天
			dbTime = dbTime.substring(0, 8);
			current = current.substring(0, 8);
			// 日期一致，则说明是今天
			boolean isToday = dbTime.equals(current) && hasInstalled;
			if (isToday) {
				SmartPregnancyApplication.syncChecked = true;
				// 已同步过, 刷新UI
				healthFragment.showSyncSucceed();
			} else {
				// 没有同步
				if (SmartPregnancyApplication.syncState != SmartPregnancyApplication.SyncState.SYNCING) {
					// While a sync is running, syncChecked stays false, so the next connection
					// repeats this whole check.
					SmartPregnancyApplication.syncChecked = true;
					SmartPregnancyApplication.bleService.scheduleRssiRead(10);
				}
			}
		}
		// Runs on every path, dropping the devices collected by earlier scans.
		SmartPregnancyApplication.foundDevices.clear();
	}

	public void onSyncStart() {
		healthFragment.showSyncingVisible();
	}
}
