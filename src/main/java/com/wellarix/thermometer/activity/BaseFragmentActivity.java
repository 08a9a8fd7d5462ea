package com.wellarix.thermometer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.wellarix.thermometer.utils.ActivityStackManager;

/**
 * Base of the fragment-hosting screens (HomeActivity, BaseFragmentViewActivity); BaseActivity with a
 * support FragmentManager.
 */
public class BaseFragmentActivity extends AppCompatActivity implements
		View.OnClickListener {
	public LayoutInflater inflater;
	public FragmentManager fragmentManager;
	public Toast toast = null;

	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		fragmentManager = getSupportFragmentManager();
		ActivityStackManager.getInstance().push(this);
	}

	@Override
	public void onClick(View v) {}
}
