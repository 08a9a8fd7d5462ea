/*
 * Single-screen activity base that inflates a fragment container layout and shows the fragment
 * returned by createFragment, skipping it when that is null.
 */
package com.wellarix.thermometer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.fragment.BaseStreamingFragment;

/**
 * 单页面
 */
public abstract class AppActivity extends StreamingBaseActivity {
	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onBackClick() {
		// A registered callback fully replaces the default back navigation; setCallback(null)
		// restores it.
		if (callback == null) {
			navigateBack();
		} else {
			callback.onFinished();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(getLayoutId());
		if (getIntent() != null) {
			// handleIntent runs before createFragment, so a subclass can read intent data that the
			// fragment needs.
			handleIntent(getIntent());	
		}
		BaseStreamingFragment fragment = createFragment();
		if (fragment != null) {
			showFragment(fragment);
		}
	}

	protected void handleIntent(Intent intent) {}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_fragment_container;
	}

	@Override
	protected int getContainerId() {
		return R.id.fragment_container;
	}

	protected abstract BaseStreamingFragment createFragment();

	public interface Callback {
		public void onFinished();
	}
}
