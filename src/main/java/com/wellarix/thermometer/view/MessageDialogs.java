/*
 * Thin wrappers over DialogUtils that fill in fixed titles and button labels and return the dialog
 * already shown.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class MessageDialogs {

    /**
     * The dialog has a single button and cannot be cancelled, so it closes only if onClickListener
     * dismisses it.
     */
    public static Dialog showMessageDialog(Activity activity, String content, View.OnClickListener onClickListener) {

        Dialog dialog = DialogUtils.showUpdateDialog(activity, "提示", content,
                "知道了", onClickListener);
        return dialog;
    }

    public static Dialog showWarmConfirmDialog(Activity activity, String content, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {

        Dialog dialog = DialogUtils.showDualButtonDialog(activity, "温馨提示", content,
                "取消", "确认", cancelOnClickListener, confirmOnClickListener);
        return dialog;
    }

    public static Dialog showTemperatureChangeDialog(Activity activity, String content, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener,
                                                     String orialTemperature) {

        // orialTemperature is joined into the title by string concatenation, so a null value
        // appears as the text null.
        Dialog dialog = DialogUtils.showDualButtonDialog(activity, "与原体温("+orialTemperature+")不同,是否修改", content,
                "取消", "确认", cancelOnClickListener, confirmOnClickListener);
        return dialog;
    }

    /**
     * Unlike showMessageDialog, the title comes from the caller, and back-press or an outside
     * touch can close the dialog.
     */
    public static Dialog showKnownDialog(Activity activity, String title, String content, View.OnClickListener onClickListener) {

        Dialog dialog = DialogUtils.showCancelableUpdateDialog(activity, title, content,
                "知道了", onClickListener);
        return dialog;
    }
}
