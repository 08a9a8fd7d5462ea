/*
 * Builds dialogs from layout resources, fills their views, shows them and sizes their windows as
 * fractions of the display. Most callers of sizeDialog pass HomeActivity.instance rather than the
 * given context. Three static slots, alertDialog, noticeDialog and loadingDialog, each hold one
 * dialog, and a show call returns early while its slot's dialog is showing. Timed loading posts
 * dismissRunnable on a static Handler, and dismissTimedLoading removes it after dismissing; that
 * path depends on hostActivity, which the loading methods set. The tip dialog shares
 * webProgressBar and tipWebView with the web clients.
 */
package com.wellarix.thermometer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.entity.MeFragmentTipInfo;
import com.wellarix.thermometer.preferences.PreferencesStorage;

/**
 * Static helpers that build, show and size the app's dialogs.
 */
public class PromptDialogs {

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that first loads
	 * this class. It only ever carries dismissRunnable.
	 */
	private static Handler handler = new Handler();
	/**
	 * Written by createLoadingDialog and showLoading, and read by dismissTimedLoading before it
	 * touches loadingDialog.
	 */
	public static Activity hostActivity = null;
	/**
	 * Used only as LOADING_DURATION * 10, a delay of 15000 ms before the timed loading dialog
	 * closes.
	 */
	private final static int LOADING_DURATION = 1500;
	/**
	 * A single shared instance, so removeCallbacks in dismissTimedLoading can find and drop the
	 * post made by showTimedLoading.
	 */
	private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTimedLoading();
        }
    };

	/**
	 * alertDialog belongs to showBlNotify, noticeDialog is shared by showNotify and
	 * showDeviceGuide, and loadingDialog is shared by both loading methods. Each call overwrites
	 * its slot once the earlier dialog has stopped showing.
	 */
	public static Dialog alertDialog, loadingDialog, noticeDialog;


	/**
	 * Closes loadingDialog whichever method showed it, then cancels any pending timed dismissal so
	 * the earlier post cannot close a later loading dialog.
	 */
	public static void dismissTimedLoading() {
	    // Nothing is dismissed when hostActivity is null or destroyed, so loadingDialog can stay
	    // set to a dialog that is no longer showing.
	    if(hostActivity !=null && !hostActivity.isDestroyed()){
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                handler.removeCallbacks(dismissRunnable);
            }
        }
	}

	
	/**
	 * The button's listener reads the static field at click time, so it dismisses whatever dialog
	 * the alertDialog slot holds by then.
	 */
	public static void showBlNotify(Context context, String title,String content,int iconResId) {
		if (alertDialog!=null&&alertDialog.isShowing()) {
			return;
		}
		alertDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		alertDialog.setContentView(R.layout.custom_dialog_notify_bl);
	
		alertDialog.findViewById(R.id.img_icon).setBackgroundResource(iconResId);
		((TextView)alertDialog.findViewById(R.id.tv_title)).setText(title);
		((TextView)alertDialog.findViewById(R.id.tv_content)).setText(content);
		((Button)alertDialog.findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View event) {
                if(alertDialog !=null){
                    alertDialog.dismiss();
                }
			}
		});
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		// The context is cast to Activity. If that activity is finishing, the dialog is built but
		// never shown. alertDialog still refers to it, but since it is not showing, the next call
		// replaces it.
		if(((Activity)context).isFinishing()){
		    return;
		}
		alertDialog.show();
        // The size depends on the caller's simple class name. Those two screens get 35% width by
        // 60% height, and all others get 65% by 37%. On a 1080x1920 display that is 378x1152
        // versus 702x710.
        if("BBT_HistoryActivity".equals(context.getClass().getSimpleName()) || "BBT_SVActivity".equals(context.getClass().getSimpleName())){
            sizeDialog(HomeActivity.instance, alertDialog, 0.35, 0.60);
        }else{
            sizeDialog(HomeActivity.instance, alertDialog, 0.65, 0.37);
        }
	}

	/**
	 * Same flow as showBlNotify, with another layout and the noticeDialog slot. That slot is
	 * shared with showDeviceGuide, so while either dialog shows, the other call returns at once.
	 */
	public static void showNotify(Context context, String title,String content,int iconResId) {
		if (noticeDialog!=null&&noticeDialog.isShowing()) {
			return;
		}
		noticeDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		noticeDialog.setContentView(R.layout.custom_dialog_notify);
	
		noticeDialog.findViewById(R.id.img_icon).setBackgroundResource(iconResId);
		((TextView)noticeDialog.findViewById(R.id.tv_title)).setText(title);
		((TextView)noticeDialog.findViewById(R.id.tv_content)).setText(content);
		((Button)noticeDialog.findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View event) {
			    if(noticeDialog !=null){
	                noticeDialog.dismiss();
			    }
			}
		});
		noticeDialog.setCancelable(true);
		noticeDialog.setCanceledOnTouchOutside(true);
        if(((Activity)context).isFinishing()){
            return;
        }
		noticeDialog.show();
        // Same class-name rule and fractions as showBlNotify.
        if("BBT_HistoryActivity".equals(context.getClass().getSimpleName()) || "BBT_SVActivity".equals(context.getClass().getSimpleName())){
            sizeDialog(HomeActivity.instance, noticeDialog, 0.35, 0.60);
        }else{
            sizeDialog(HomeActivity.instance, noticeDialog, 0.65, 0.37);
        }
	}

	/**
	 * Shows the device guide in the notice dialog slot, 85% of the display width.
	 */
	public static void showDeviceGuide(Context context) {
		if (noticeDialog!=null&&noticeDialog.isShowing()) {
			return;
		}
		noticeDialog = new Dialog(context, R.style.MyDialogStyle);
		noticeDialog.setContentView(R.layout.activity_device_guide);
		((Button)noticeDialog.findViewById(R.id.btn_know)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View event) {
			    if(noticeDialog !=null){
	                noticeDialog.dismiss();
			    }
			}
		});
		noticeDialog.setCancelable(true);
		noticeDialog.setCanceledOnTouchOutside(true);
		noticeDialog.show();
		// Unlike sizeDialog, this reads the display of the passed context, cast to Activity, and
		// sets only the width, leaving the layout's height. A 1080 px wide display gives a width
		// of 918.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		Window dialogWindow = noticeDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (display.getWidth() * 0.85);
		dialogWindow.setAttributes(lp);
	}


	/**
	 * Builds, shows and sizes a two-choice dialog at 75% by 45%. No listener here dismisses it, so
	 * the caller's listeners must close the returned dialog. No slot holds it, so each call shows
	 * a new one.
	 */
	private static Dialog createChooseDialog(Context context, String title,int iconResId,
											 View.OnClickListener sureClickListener,
											 View.OnClickListener cancelClickListener) {
		Dialog chooseDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		chooseDialog.setContentView(R.layout.custom_dialog_choose);
	
		chooseDialog.findViewById(R.id.img_choose_icon).setBackgroundResource(iconResId);
		((TextView)chooseDialog.findViewById(R.id.tv_choose_title)).setText(title);
		
		((ImageView)chooseDialog.findViewById(R.id.img_choose_sure)).setOnClickListener(sureClickListener);
		((ImageView)chooseDialog.findViewById(R.id.img_choose_cancel)).setOnClickListener(cancelClickListener);
		
		chooseDialog.setCancelable(true);
		chooseDialog.setCanceledOnTouchOutside(true);
		chooseDialog.show();
		sizeDialog(HomeActivity.instance, chooseDialog, 0.75, 0.45);
		return chooseDialog;
	}
	
	/**
	 * Shown full screen. Tapping the button first stores false through
	 * PreferencesStorage.setShowStartGuide and then dismisses.
	 */
	public static Dialog showStartGuide(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_start_guide);
		
		dialog.findViewById(R.id.home_i_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesStorage.setShowStartGuide(context, false);
				dialog.dismiss();
			}
		});
		
		// With back and outside touches both disabled, the button is the only way out, so the
		// preference is written whenever the guide is closed.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
		sizeDialog(HomeActivity.instance, dialog, 1.0, 1.0);
		return dialog;
	}
	
	/**
	 * Set by showTipDialog and read by loadTipPage and ProgressChromeClient. A later tip dialog
	 * replaces them, so they point at the newest dialog's views.
	 */
	private static ProgressBar webProgressBar;
	private static WebView tipWebView;
	
	/**
	 * Requires tipWebView and webProgressBar to be set first. It turns JavaScript on and zoom off,
	 * then sets both clients after calling loadUrl.
	 */
	private static void loadTipPage(String url) {
		WebSettings settings = tipWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		tipWebView.loadUrl(url);
		tipWebView.setWebViewClient(new TipWebViewClient());
		tipWebView.setWebChromeClient(new ProgressChromeClient());
		tipWebView.requestFocus();
	}
	
	/**
	 * Keeps navigation inside the tip WebView: each requested URL is loaded into the same view,
	 * and returning true stops any other handling. The remaining overrides only call through to
	 * the superclass.
	 */
	private static class TipWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	private static class ProgressChromeClient extends WebChromeClient {
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100. The bar is reset, shown, set to newProgress * 1000
			// and then incremented by newProgress, with each step capped at the bar's maximum; for
			// 40, the requested values are 40000 and then 40 more. At 100 the bar is hidden.
			webProgressBar.setProgress(0);
			webProgressBar.setVisibility(View.VISIBLE);
			webProgressBar.setProgress(newProgress * 1000);
			webProgressBar.incrementProgressBy(newProgress);
			if (newProgress == 100)
				webProgressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	/**
	 * height:0.55/width:0.9
	 */
	public static void showTipDialog(Context context, MeFragmentTipInfo tipInfo) {
		// A null tipInfo only shows a short toast and returns before any dialog is built.
		if (tipInfo == null) {
			Toast.makeText(context, "TIP is NULL.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// No slot holds this dialog, so nothing stops a second tip dialog. The newest one takes
		// over the shared web fields.
		Dialog tipDialog = new Dialog(context, R.style.DialogNoTitle);
		tipDialog.setContentView(R.layout.custom_dialog_tip);
		
		tipDialog.setCancelable(true);
		
		TextView dateTextView = (TextView) tipDialog.findViewById(R.id.tv_date);
		TextView moodTextView = (TextView) tipDialog.findViewById(R.id.tv_mood);
		TextView suitableTextView = (TextView) tipDialog.findViewById(R.id.tv_suitable);
		TextView notSuitableTextView = (TextView) tipDialog.findViewById(R.id.tv_not_suitable);
		
		dateTextView.setText(tipInfo.date);
		moodTextView.setText(tipInfo.mood);
		suitableTextView.setText(tipInfo.suitable);
		notSuitableTextView.setText(tipInfo.notSuitable);
		
		// Both shared fields must be assigned before loadTipPage, which reads them.
		webProgressBar = (ProgressBar) tipDialog.findViewById(R.id.progressbar);
		//web page with the mood description
		tipWebView = (WebView) tipDialog.findViewById(R.id.wb);
		// The page starts loading even if the activity turns out to be finishing below, in which
		// case the dialog is not shown.
		loadTipPage(tipInfo.moodDescUrl);
		
		tipDialog.setCanceledOnTouchOutside(true);
        if(((Activity)context).isFinishing()){
            return;
        }
		tipDialog.show();
		// On a 1080x1920 display this gives 972 wide by 1056 high.
		sizeDialog(HomeActivity.instance, tipDialog, 0.9, 0.55);
	}

	/**
	 * Returns null when the activity is finishing. Otherwise it returns the shown dialog, which
	 * neither back nor outside touch can close, sized 48% by 25% of that activity's display.
	 */
	public static Dialog createLoadingDialog(Context context, String loadingText, int sleepTime) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		dialog.setContentView(R.layout.custom_dialog_loading);
		
		TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_loading_content);
		titleTextView.setText(loadingText);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Stored before the finishing check, so dismissTimedLoading later checks this activity
		// even if the dialog was not shown.
		hostActivity = (Activity) context;
		if(hostActivity.isFinishing()){
		    return null;
		}
		dialog.show();
		sizeDialog(hostActivity, dialog, 0.48, 0.25);
		return dialog;
	}
	
	/**
	 * Closing is scheduled 15000 ms later even when createLoadingDialog returned null;
	 * dismissTimedLoading then finds nothing showing. Calling dismissTimedLoading earlier closes
	 * the dialog and drops the pending post.
	 */
	public static void showTimedLoading(Context context, String loadingText, int sleepTime) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
		loadingDialog = createLoadingDialog(context, loadingText, sleepTime);
		handler.postDelayed(dismissRunnable, LOADING_DURATION * 10);
	}

	/**
	 * Same layout and 48% by 25% size as createLoadingDialog, but back can cancel it and no timer
	 * is posted. It fills loadingDialog directly, so dismissTimedLoading can also close it.
	 */
	public static void showLoading(Context context, String loadingText) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		loadingDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		loadingDialog.setContentView(R.layout.custom_dialog_loading);
		
		TextView titleTextView = (TextView) loadingDialog.findViewById(R.id.tv_loading_content);
		titleTextView.setText(loadingText);
		
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
        hostActivity = (Activity) context;
        if(hostActivity.isFinishing()){
            return;
        }
		loadingDialog.show();
		sizeDialog(hostActivity, loadingDialog, 0.48, 0.25);
	}
	
	/**
	 * Each call here runs after show(). The fractions multiply the display's pixel size and are
	 * truncated, so 0.48 and 0.25 on a 1080x1920 display give 518x480.
	 */
	private static void sizeDialog(Activity activity, Dialog dialog, double mulWidth, double mulHeight) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		Window dialogWindow = dialog.getWindow();
		//dialog window, width and height as fractions of the display
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (display.getHeight() * mulHeight);
		lp.width = (int) (display.getWidth() * mulWidth);
		dialogWindow.setAttributes(lp);
	}
	

	
	
	/**
	 * Fills the shared hint layout with a fixed icon and text, puts the caller's listener on the
	 * OK button, and sizes the dialog to 75% by 50%. The dialog is returned so the caller can
	 * dismiss it.
	 */
	public static Dialog showPerseveringHint(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_persevering_hint);
		ImageView img = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView tv = (TextView) dialog.findViewById(R.id.textview_top);
		img.setImageResource(R.drawable.icon_02);
		tv.setText("主人,我会更加努力工作的");
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		ok.setBackgroundColor(context.getResources().getColor(R.color.color_bn_persevering_bg));
		ok.setText("再接再厉哦");
		ok.setTextColor(context.getResources().getColor(R.color.black));
		ok.setOnClickListener(listener);
		// Dialog.setCanceledOnTouchOutside(true) sets cancelable back to true when it was false,
		// so after these two calls both outside touches and back cancel the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		sizeDialog(HomeActivity.instance, dialog, 0.75, 0.5);
		return dialog;
	}
	
	/**
	 * Hides button_clear in dialog_revise_hint, so only the OK button and the caller's listener
	 * remain.
	 */
	public static Dialog showReviseHint(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView img = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView tv = (TextView) dialog.findViewById(R.id.textview_top);
		TextView content = (TextView) dialog.findViewById(R.id.textview_content);
		img.setImageResource(R.drawable.icon_04);
		tv.setText("主人对不起!我不够了解你");
		content.setText("告诉我最近一次月经周期,好吗?");
		dialog.findViewById(R.id.button_clear).setVisibility(View.GONE);
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		ok.setBackgroundColor(context.getResources().getColor(R.color.color_bn_recedent_bg));
		ok.setText("下不为例哦");
		ok.setOnClickListener(listener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		sizeDialog(HomeActivity.instance, dialog, 0.75, 0.5);
		return dialog;
	}
	
	/**
	 * Same layout and single-button setup as showReviseHint, with another icon, other text and
	 * black OK text.
	 */
	public static Dialog showRememberHint(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView img = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView tv = (TextView) dialog.findViewById(R.id.textview_top);
		TextView content = (TextView) dialog.findViewById(R.id.textview_content);
		img.setImageResource(R.drawable.icon_03);
		tv.setText("主人, 我想我还不够了解你");
		content.setText("可不可以记一下这个月的月经时间");
		dialog.findViewById(R.id.button_clear).setVisibility(View.GONE);
		Button ok = (Button) dialog.findViewById(R.id.button_ok);
		ok.setBackgroundColor(context.getResources().getColor(R.color.color_bn_persevering_bg));
		ok.setText("好吧, 记住哦");
		ok.setTextColor(context.getResources().getColor(R.color.black));
		ok.setOnClickListener(listener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		sizeDialog(HomeActivity.instance, dialog, 0.75, 0.5);
		return dialog;
	}
	
	/**
	 * Keeps both buttons: listener1 goes on button_clear and listener2 on button_ok. Button text
	 * and colours come from the layout.
	 */
	public static Dialog showConfirmHint(Context context, View.OnClickListener listener1, View.OnClickListener listener2) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView img = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView tv = (TextView) dialog.findViewById(R.id.textview_top);
		TextView content = (TextView) dialog.findViewById(R.id.textview_content);
		img.setImageResource(R.drawable.icon_01);
		tv.setText("主人,这个月的月经日判断准确吗");
		content.setText("实际误差 ≤ 3天");
		dialog.findViewById(R.id.button_clear).setOnClickListener(listener1);
		dialog.findViewById(R.id.button_ok).setOnClickListener(listener2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		sizeDialog(HomeActivity.instance, dialog, 0.75, 0.5);
		return dialog;
	}
	
	/**
	 * Measures the display through the application context's WindowManager instead of an activity,
	 * giving 75% width by 25% height. Back and outside touches are both off, so only the caller's
	 * listener on button_ok can act.
	 */
	public static Dialog showNoNetwork(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.smart_dialog_baseinfo);
		dialog.setContentView(R.layout.dialog_nonetwork);
		dialog.findViewById(R.id.button_ok).setOnClickListener(listener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Display display = ((WindowManager) SmartPregnancyApplication.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		Point point = new Point();
		display.getSize(point);
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (display.getHeight() * 0.25);
		lp.width = (int) (display.getWidth() * 0.75);
		dialogWindow.setAttributes(lp);
		return dialog;
	}
	
	/**
	 * Also works with a non-Activity context. Sizing uses the application context's display at 75%
	 * width by 60% height, and the caller's listener on button_ok is the only way to react, since
	 * cancelling is off both ways.
	 */
	public static Dialog showHealthStatusHint(Context context, int resId, String title, String content, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_health_status_hint);

		ImageView img = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView textview_titel = (TextView) dialog.findViewById(R.id.textview_titel);
		TextView textview_content = (TextView) dialog.findViewById(R.id.textview_content);
		img.setImageResource(resId);
		textview_titel.setText(title);
		textview_content.setText(content);
		dialog.findViewById(R.id.button_ok).setOnClickListener(listener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Without an activity, the type is set before show() so the window is added as a system
		// alert. Showing it that way needs the system-alert-window permission.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
		Display display = ((WindowManager) SmartPregnancyApplication.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (display.getHeight() * 0.6);
		lp.width = (int) (display.getWidth() * 0.75);
		dialogWindow.setAttributes(lp);
		return dialog;
	}
}
