/*
 * Hosts streaming fragments in one container and routes the back key through the fragment back
 * stack. Each shown fragment adds one entry, and the screen finishes once only the first entry is
 * left.
 */
package com.wellarix.thermometer.activity;

import android.view.View;

import com.wellarix.thermometer.activity.fragment.BaseStreamingFragment;
import com.wellarix.thermometer.utils.ActivityStackManager;

public abstract class StreamingBaseActivity extends BaseFragmentViewActivity
		implements  View.OnClickListener {

	protected abstract int getLayoutId();
	protected abstract int getContainerId();

	public void showFragment(BaseStreamingFragment fragment) {
		// Both the tag and the back stack name are the fragment class's simple name. Showing the
		// same instance already held under that tag does nothing, but a different instance of the
		// same class is stacked again.
		if (getFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) != fragment) {
			getFragmentManager().beginTransaction().replace(getContainerId(), fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
		}
	}

	public void navigateBack() {
		if (getFragmentManager().getBackStackEntryCount() > 1) {
			getFragmentManager().popBackStack();
		} else {
			ActivityStackManager.getInstance().finishTopActivity();
		}
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}
}
