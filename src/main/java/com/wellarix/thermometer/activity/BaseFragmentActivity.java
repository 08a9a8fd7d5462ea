package com.wellarix.thermometer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Base of the fragment-hosting screens (HomeActivity, BaseFragmentViewActivity); BaseActivity with a
 * support FragmentManager.
 */
public class BaseFragmentActivity extends BaseActivity {
	public FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}
}
