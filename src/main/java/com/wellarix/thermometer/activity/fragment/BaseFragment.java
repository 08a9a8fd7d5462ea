/*
 * Base fragment for screens hosted in HomeActivity. onAttach stores the host as a HomeActivity,
 * and the toast and launch helpers use that stored field as their Context. So they work only after
 * attachment, and attaching to any other activity type fails at the cast. onClick is an empty hook
 * that subclasses override.
 */
package com.wellarix.thermometer.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.wellarix.thermometer.activity.HomeActivity;

/**
 * @ClassName BaseFragment 
 * @Description 一些共用功能的封装
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	public HomeActivity activity;

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public void launchActivityClass(Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    public void launchIntent(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        this.activity = (HomeActivity) activity;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
	}
    
}
