/*
 * Shows centered custom toasts through two static Toast objects: one for plain messages and one
 * for a loading message with a fixed icon. Each call reuses the existing Toast object but inflates
 * a fresh view with the new text and sets it before showing.
 */
package com.wellarix.thermometer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.thermometer.R;

public class ToastUtils {
	public static Toast toast;
	public static Toast loadingToast;

	/**
	 * 显示提示信息
	 */
	public static void showToast(Context context, String content) {
		// The application context is used because the Toast, kept in a static field, holds the
		// context it was created with beyond any single caller.
		context = context.getApplicationContext();
		if (null == toast) {

			// The Toast is created on the first call only. Later calls take the else branch, which
			// sets a new view and the same gravity on the existing Toast.
			toast = new Toast(context);

			View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
					null);
			TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			tvText.setText(content);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
					null);
			TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			tvText.setText(content);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	public static void showLoadingToast(Context context, String content) {
		context = context.getApplicationContext();
		if (null == loadingToast) {

			loadingToast = new Toast(context);

			View view = LayoutInflater.from(context).inflate(
					R.layout.view_toast1, null);
			TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			// The icon is always the same; only the text changes between calls.
			ivIcon.setImageResource(R.drawable.icon_loading1);
			tvText.setText(content);
			loadingToast.setView(view);
			loadingToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_toast1, null);
			TextView tvText = (TextView) view.findViewById(R.id.tv_text);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			ivIcon.setImageResource(R.drawable.icon_loading1);
			tvText.setText(content);
			loadingToast.setView(view);
			loadingToast.setGravity(Gravity.CENTER, 0, 0);
		}
		loadingToast.show();
	}
}
