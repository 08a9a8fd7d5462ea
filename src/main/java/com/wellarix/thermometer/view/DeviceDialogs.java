/*
 * Shows bottom-anchored, full-width dialogs for unbinding, connecting, binding prompts and
 * firmware upgrade, and sends the user to MyDeviceActivity while resetting the application-wide
 * binding state. Every show method replaces the single static deviceDialog, so dismissDialog,
 * disconnectDevice and the click handlers act on whichever dialog was shown last. The show methods
 * cast the context to Activity to read the display width, so they need an Activity context.
 * Unbinding runs disconnectDevice, then a half-second pause, then clearBindingAndOpen.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.device.MyDeviceActivity;
import com.wellarix.thermometer.ble.PrefsDeviceStore;

public class DeviceDialogs {
	/**
	 * Most recently shown dialog; null until a show method runs, and not reset to null after
	 * dismissal.
	 */
	private static Dialog deviceDialog;

	/**
	 * Clears the stored device first, waits 500 ms on the calling thread, then empties the scan
	 * results, disconnects the BLE service and opens the device screen. An interruption is only
	 * printed and the remaining steps still run.
	 */
	public static void unbindDevice(Context context, PrefsDeviceStore store) {
		disconnectDevice(context, store);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		clearBindingAndOpen(context);
	}

	/**
	 * Resets the bind state and opens the device screen without clearing foundDevices or
	 * disconnecting, unlike clearBindingAndOpen.
	 */
	public static void openMyDevice(Context context) {
		SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.NOT_BOUND;
		Intent intent = new Intent(context, MyDeviceActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Non-cancelable progress dialog: back presses and outside touches leave it up, so it stays
	 * until dismissDialog or disconnectDevice closes it.
	 */
	public static void showUnbindingDialog(final Context context) {
		deviceDialog = new Dialog(context, R.style.smart_dialog);
		View view = View.inflate(context, R.layout.view_dialog_device_progressbar, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText("正在取消绑定，请稍后...");
		Window win = deviceDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_style);
		deviceDialog.setContentView(view);
		deviceDialog.setCancelable(false);
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		p.width = d.getWidth();
		// Passing false keeps the setCancelable(false) above in effect.
		deviceDialog.setCanceledOnTouchOutside(false);
		deviceDialog.show();
		// The full display width is applied after show(), the same order every dialog here uses.
		win.setAttributes(p);
	}

	/**
	 * Full reset: empties the discovered-device list, marks the app unbound, disconnects the BLE
	 * service and opens the device screen.
	 */
	public static void clearBindingAndOpen(final Context context) {
		SmartPregnancyApplication.foundDevices.clear();
		SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.NOT_BOUND;
		SmartPregnancyApplication.bleService.disconnect();
		Intent intent = new Intent(context, MyDeviceActivity.class);
		context.startActivity(intent);
	}

	public static void showBoundDeviceDialog(final Context context) {
		deviceDialog = new Dialog(context, R.style.smart_dialog);
		View view = View.inflate(context, R.layout.view_dialog_bound_device, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this prompt before navigating; with devices already found it only opens
				// the device screen, otherwise it does the full reset first, the same choice
				// goToDeviceScreen makes.
				if(deviceDialog != null && deviceDialog.isShowing()){
					deviceDialog.dismiss();
				}
				if(SmartPregnancyApplication.foundDevices.size() > 0){
					openMyDevice(context);
				}else{
					clearBindingAndOpen(context);
				}
			}
		});
		tvTitle.setText("绑定设备");
		tvContent.setText("你还没有绑定Acme设备，开启蓝牙绑定。");
		Window win = deviceDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_style);
		deviceDialog.setContentView(view);
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		p.width = d.getWidth();
		deviceDialog.setCanceledOnTouchOutside(true);
		deviceDialog.show();
		win.setAttributes(p);
	}

	/**
	 * A null store skips every step; otherwise the current dialog is dismissed, the device saved
	 * through PrefsDeviceStore.getInstance(context) is cleared and the state is set to unbound.
	 */
	public static void disconnectDevice(Context context,PrefsDeviceStore store) {
		if (store != null) {
			if (deviceDialog != null && deviceDialog.isShowing()) {
				deviceDialog.dismiss();
			}
			PrefsDeviceStore.getInstance(context).clearDevice();
			SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.NOT_BOUND;
		}
	}

	public static void goToDeviceScreen(Context context) {
		// Keeps an existing scan result when there is one; with an empty list it runs the full
		// reset.
		if (SmartPregnancyApplication.foundDevices.size() > 0) {
			openMyDevice(context);
		} else {
			clearBindingAndOpen(context);
		}
	}

	/**
	 * Unlike the unbinding dialog this one stays cancelable, so a back press or outside touch
	 * closes it.
	 */
	public static void showConnectingDialog(final Context context) {
		deviceDialog = new Dialog(context, R.style.smart_dialog);
		View view = View.inflate(context, R.layout.view_dialog_device_progressbar, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText("正在连接设备，请稍后...");
		Window win = deviceDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_style);
		deviceDialog.setContentView(view);
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		p.width = d.getWidth();
		deviceDialog.setCanceledOnTouchOutside(true);
		deviceDialog.show();
		win.setAttributes(p);
	}

	public static void dismissDialog() {
		if (deviceDialog != null && deviceDialog.isShowing()) {
			deviceDialog.dismiss();
		}
	}

	public static void showFirmwareUpgradeDialog(final Context context, String version,
			String currentVersion) {
		deviceDialog = new Dialog(context, R.style.smart_dialog);
		View view = View.inflate(context, R.layout.view_dialog_device_info, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		Button btnOk = (Button) view.findViewById(R.id.btn_device_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_device_cancel);
		btnOk.setText("更新");
		btnOk.setTextColor(Color.BLACK);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.BLACK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceDialog != null && deviceDialog.isShowing()) {
					deviceDialog.dismiss();
				}
				// Closes the dialog, then sends the OTA start action as a broadcast; the upgrade
				// itself is left to whichever receiver handles that action.
				context.sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_OTA_START"));
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the static deviceDialog, which is this dialog unless another show
				// method has replaced it meanwhile.
				deviceDialog.dismiss();
			}
		});
		tvTitle.setText("固件升级");
		// With currentVersion "1.2" and version "1.3" the text becomes two lines ending in V1.2
		// and V1.3; callers pass bare numbers because the V prefix is added here.
		tvContent.setText("当前版本: V" + currentVersion + "\n" + "最新版本: V" + version);
		Window win = deviceDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_style);
		deviceDialog.setContentView(view);
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = win.getAttributes();
		p.width = d.getWidth();
		deviceDialog.setCanceledOnTouchOutside(true);
		deviceDialog.show();
		win.setAttributes(p);
	}
}
