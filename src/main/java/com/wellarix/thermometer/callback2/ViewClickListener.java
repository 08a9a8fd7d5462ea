/*
 * Callback for a view click, passing the view and an action code.
 */
package com.wellarix.thermometer.callback2;

import android.view.View;

/**
 * 公用view点击
 */

public interface ViewClickListener {
    void onViewClick(View v, int action);
}
