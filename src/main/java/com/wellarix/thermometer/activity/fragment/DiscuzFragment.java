/*
 * Forum screen that builds a WebView in code, puts it into a container layout, sets it up, and
 * then loads or restores a page. onCreateView creates the views through bindViews, and
 * onViewCreated then calls setupWeb, which applies the settings before restoreOrLoadPage.
 * DiscuzWebClient keeps every navigation inside the WebView. On a load error it blanks the page,
 * stores the failing URL in failedUrl and switches the ViewSwitcher to its error child. onClick
 * retries either the first load or the stored failed URL, and onDestroy detaches and destroys the
 * WebView.
 */
package com.wellarix.thermometer.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.preferences.UserInfoStore;

/**
 * @ClassName DiscuzFragment 
 * @Description 论坛页面
 */
public class DiscuzFragment extends BaseFragment {

	private LinearLayout webContainer;
	private WebView webView;
    /**
     * Page shown on first display; restoreOrLoadPage treats null or "" as nothing to load and
     * shows the reload layout instead.
     */
    private String url = "";
	private LinearLayout reloadingLayout;
	private ImageView loadingImage;
	private ImageView reloadingImage;
	private LinearLayout loadingLayout;

	private ViewSwitcher viewSwitcher;
	private Button reloadButton;
	/**
	 * Written by DiscuzWebClient.onReceivedError and read by the bn_reload click; the retry is
	 * skipped while this is null or empty.
	 */
	private String  failedUrl;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discuzfragment_layout, null);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupWeb(savedInstanceState);
     
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward state into the bundle so that restoreOrLoadPage can
        // call restoreState instead of loadUrl when the fragment is recreated.
        webView.saveState(outState);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onDestroy() {
        // Teardown order: detach the WebView from its container, stop any load, clear its
        // children, then destroy it and drop both references.
        webContainer.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webContainer = null;
        super.onDestroy();
    }

    /**
     * 控件查找
     * @param view
     */
	private void bindViews(View view) {
		// If the view is created again on the same fragment instance, the earlier WebView is
		// detached and destroyed before the new one replaces it.
		if (webView != null) {
			webContainer.removeAllViews();
			webView.stopLoading();
			webView.destroy();
		}
		webContainer = (LinearLayout) view.findViewById(R.id.ll_wb_container);
		// The WebView takes the host activity as its Context, so this needs onAttach to have run
		// first.
		webView = new WebView(activity);
		
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);

		reloadingLayout  = (LinearLayout) view.findViewById(R.id.ll_discuss_reloading);
		loadingLayout  = (LinearLayout) view.findViewById(R.id.ll_loading);
		loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
		reloadingImage = (ImageView) view.findViewById(R.id.iv_reloading);
		reloadingImage.setOnClickListener(this);


		loadingImage.setBackgroundResource(R.drawable.loading);
		// The cast assumes R.drawable.loading is an animation drawable; start() begins the spinner
		// that stays visible until restoreOrLoadPage hides loadingLayout.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.start();

		loadingLayout.setVisibility(View.VISIBLE);


		viewSwitcher =  (ViewSwitcher) view.findViewById(R.id.vs);
		// Child 0 holds the normal web content and child 1 the error view with the reload button;
		// onReceivedError and the bn_reload click switch between them.
		viewSwitcher.setDisplayedChild(0);
		reloadButton = (Button) view.findViewById(R.id.bn_reload);
		reloadButton.setOnClickListener(this);
	}

	/**
	 * webview初始化
	 * @param savedInstanceState
	 */
	private void setupWeb(Bundle savedInstanceState) {
		UserInfoStore.getLoginInfo(activity);
		initWebSettings();
		// Any exception from loading is printed and swallowed, and loadingLayout then stays
		// visible because its visibility is never changed.
		try {
			restoreOrLoadPage(savedInstanceState);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

    /**
     * 恢复或者加载页面
     * @param savedInstanceState
     */
    private boolean restoreOrLoadPage(Bundle savedInstanceState) {

        // With a non-empty url, a saved bundle restores the earlier WebView state and no bundle
        // starts a fresh load; both cases hide both overlays and return true. Otherwise only the
        // reload layout is shown and the method returns false.
        if(url !=null && !url.equals("")){
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(url);
            }
            reloadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            return true;
        }else{
            reloadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return false;
        }

    }

    /**
	 * 初始化web相关设置
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebSettings() {
		// All settings share one try block, so an exception stops the rest of them, including
		// attaching the two clients below.
		try {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);
			settings.setAppCacheEnabled(true);
			settings.setAllowFileAccess(true);//可以读取文件
			settings.setSavePassword(true);//保存密码
			settings.setSupportZoom(false);//不支持缩放
			settings.setBuiltInZoomControls(true);//内置缩放控件
			settings.setSaveFormData(true);//保存表单数据
			settings.setDefaultTextEncodingName("UTF-8");
			//API 19 以下先不自动加载图片, 页面加载完成后再开启
			if (Build.VERSION.SDK_INT >= 19) {
			    webView.getSettings().setLoadsImagesAutomatically(true);
			} else {
			    webView.getSettings().setLoadsImagesAutomatically(false);
			}
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//自适应大小
			settings.setUseWideViewPort(true);// 屏幕自适应
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格
			webView.setWebChromeClient(new DiscuzChromeClient());
			webView.setWebViewClient(new DiscuzWebClient());
			webView.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @ClassName DiscuzWebClient 
	 * @Description  WebViewClient派生类,处理页面跳转
	 */
	private class DiscuzWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true tells the system not
			// to pass the URL to another app.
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
            try {
                // Turns image loading on after the first finished page; on API 19 and above it is
                // already on, so this does nothing.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Replaces the built-in error page with an empty document, shows the reload overlay
			// and a failure toast, switches to the error child, and keeps the failing URL for the
			// bn_reload retry.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			reloadingLayout.setVisibility(View.VISIBLE);
			showToast("加载失败");
			super.onReceivedError(view, errorCode, description, failingUrl);
			viewSwitcher.setDisplayedChild(1);
            failedUrl = failingUrl;
		}
	}
	
	private class DiscuzChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(final WebView webView, int newProgress) {
		}
		
		@Override
	    public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
 	    }

    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// iv_reloading calls restoreOrLoadPage with a null bundle, which forces a fresh loadUrl of
		// url. bn_reload acts only when a failure URL is stored; it switches back to the content
		// child and loads that URL again.
		switch (v.getId()) {
		//重新加载页面用到的点击事件
		case R.id.iv_reloading:
			restoreOrLoadPage(null);
			break;
		case R.id.bn_reload:
			if (!TextUtils.isEmpty(failedUrl)) {
				viewSwitcher.setDisplayedChild(0);
				webView.loadUrl(failedUrl);
			}
			break;
		}
	}
}
