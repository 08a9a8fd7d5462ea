/*
 * Shows a confirmation prompt by passing a fixed title and fixed cancel and confirm labels to
 * DialogUtils.showDualButtonDialog, then returns the dialog, which is already shown and cannot be
 * cancelled.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class ConfirmDialogs {


    public static Dialog showConfirmDialog(Activity activity, String content, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {

        Dialog dialog = DialogUtils.showDualButtonDialog(activity, "提示", content,
                "取消", "确认", cancelOnClickListener, confirmOnClickListener);
        return dialog;
    }
}
