/*
 * Builds bottom-anchored dialogs that span the screen width, using the view_dialog_update layout.
 * Each of the three builders fills the title, content and buttons of a freshly inflated view, then
 * hands it to one of the two show methods. Those two differ only in whether back-press and outside
 * touches can close the dialog. Each dialog is shown before it is returned. Button listeners are
 * attached directly to the buttons, so a click does not dismiss anything by itself: callers must
 * close the returned dialog, and for the non-cancelable variants that is the only way it goes
 * away.
 */
package com.wellarix.thermometer.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wellarix.thermometer.R;

public class DialogUtils {
    private static Dialog dialog;

    public static Dialog showUpdateDialog(Activity activity, String title,
                                          String text, String buttonText, View.OnClickListener onClickListener) {
        View view = View.inflate(activity, R.layout.view_dialog_update, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        tvTitle.setText(title);
        tvContent.setText(text);
        // Only the right-hand button stays visible, so the dialog has a single action.
        btnCancel.setVisibility(View.GONE);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(onClickListener);

        // The dialog is non-cancelable, so the listener on the remaining button must dismiss the
        // returned dialog or it stays on screen.
        return showNonCancelableDialog(activity, view);
    }

    /**
     * Uses the same single-button view as showUpdateDialog but is shown cancelable, so back-press
     * or an outside touch also closes it.
     */
    public static Dialog showCancelableUpdateDialog(Activity activity, String title,
                                                    String text, String buttonText, View.OnClickListener onClickListener) {
        View view = View.inflate(activity, R.layout.view_dialog_update, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        tvTitle.setText(title);
        tvContent.setText(text);
        btnCancel.setVisibility(View.GONE);
        btnOk.setText(buttonText);
        btnOk.setOnClickListener(onClickListener);

        return showCancelableDialog(activity, view);
    }

    public static Dialog showDualButtonDialog(Activity activity, String title,
                                              String text, String leftButtonText, String rightButtonText,
                                              View.OnClickListener leftButtonClickListener,
                                              View.OnClickListener rightButtonClickListener) {
        View view = View.inflate(activity, R.layout.view_dialog_update, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        tvTitle.setText(title);
        tvContent.setText(text);
        // The left text and listener go to btn_cancel, and the right ones go to btn_ok.
        btnCancel.setText(leftButtonText );
        btnOk.setText(rightButtonText);
        btnCancel.setOnClickListener(leftButtonClickListener);
        btnOk.setOnClickListener(rightButtonClickListener);

        return showNonCancelableDialog(activity, view);
    }

    /**
     * Creates and shows a new Dialog on each call; this method keeps nothing between calls.
     */
    public static Dialog showCancelableDialog(Activity activity, View view) {
        Dialog mDialog = new Dialog(activity, R.style.smart_dialog);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //设置对话框位置
        window.setWindowAnimations(R.style.dialog_style);//设置窗口弹出动画
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view); //设置布局

        //获得窗口对象及布局参数
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();//得到屏幕宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        // lp is the window's own attribute object, and its width is set to the default display's
        // pixel width.
        lp.width = display.getWidth();//设置宽度为屏幕宽度

        mDialog.show();
        // setAttributes applies the edited width to the window, and here it runs after show().
        window.setAttributes(lp);

        return mDialog;
    }

    /**
     * Identical to showCancelableDialog except that both cancel flags are false, so neither
     * back-press nor a touch outside closes the dialog.
     */
    public static Dialog showNonCancelableDialog(Activity activity, View view) {
        Dialog mDialog = new Dialog(activity, R.style.smart_dialog);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //设置对话框位置
        window.setWindowAnimations(R.style.dialog_style);//设置窗口弹出动画
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view); //设置布局

        //获得窗口对象及布局参数
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();//得到屏幕宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();//设置宽度为屏幕宽度

        mDialog.show();
        window.setAttributes(lp);

        return mDialog;
    }
}
