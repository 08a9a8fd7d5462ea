package com.wellarix.thermometer.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellarix.thermometer.activity.StreamingBaseActivity;

public abstract class BaseStreamingFragment extends Fragment {

	protected StreamingBaseActivity activity;

	protected StreamingBaseActivity getStreamingActivity() {
		return activity;
	}

	protected void leaveStreaming() {
		getStreamingActivity().navigateBack();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Host must be a StreamingBaseActivity or the cast throws.
		this.activity = (StreamingBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order is prepare, inflate, initViews, initData, onViewInflated, on recreation too.
		prepare();
		View container2 = inflater
				.inflate(getLayoutId(), container, false);
		initViews(container2, savedInstanceState);
		initData();
		onViewInflated();
		return container2;
	}

	public void onViewInflated() {

	}

	protected abstract void initViews(View container, Bundle savedInstance);

	/**
	 * @see #prepare()
	 */
	protected abstract int getLayoutId();

	/**
	 * @see #initViews(View, Bundle)
	 * @see #getLayoutId()
	 * @see #onViewInflated()
	 */
	protected abstract void initData();

	/**
	 * this method is called just before layout inflation
	 * 
	 * @see #initViews(View, Bundle)
	 * @see #getLayoutId()
	 * @see #onViewInflated()
	 * @see #initData()
	 */
	protected abstract void prepare();

	protected void showFragment(BaseStreamingFragment fragment) {
		// A null fragment is ignored.
		if (fragment != null) {
			getStreamingActivity().showFragment(fragment);
		}
	}

}
