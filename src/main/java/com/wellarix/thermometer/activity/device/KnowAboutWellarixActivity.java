/*
 * Shows a web page whose address arrives in the launching intent, and falls back to an error view
 * when that address is the string "failed" or loading reports an error. A ViewSwitcher holds the
 * page as child 0 and the error view as child 1. onCreate picks the child and, for a real address,
 * initWebView configures the WebView, attaches the PageClient and ChromeClient callbacks and
 * starts loading. Network images stay blocked until a page finishes, and the activity forwards its
 * own pause and resume to the WebView.
 */
package com.wellarix.thermometer.activity.device;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseViewActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 关于产品
 */
public class KnowAboutWellarixActivity extends BaseViewActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private String url;
    private ViewSwitcher viewSwitcher;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// JS定制要求
        webSettings.setJavaScriptEnabled(true);// 是否启用JS，默认是false
        webSettings.setBuiltInZoomControls(false);// 不显示缩放控件
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认编码
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setSaveFormData(true);// 支持保存数据
        webSettings.setDomStorageEnabled(true);
        // Images are held back so text appears first; PageClient.onPageFinished lifts this block.
        webSettings.setBlockNetworkImage(true);

        webView.setWebViewClient(new PageClient());// WebViewClient
        // 异常界面嘛
        webView.setWebChromeClient(new ChromeClient());// WebChromeClient
        // 解析js
        webView.requestFocus();
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.layout_health_status_fragment);
        new Bundle();
        // The extra may hold "failed" instead of an address; that value is checked below.
        url = getIntent().getExtras().getString("wellarix_wei_shop_url");
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.wb);
        titleView.setText("购买Ovila");
        if ("failed".equals(url)) {
            // Child 1 is the error view, and initWebView is skipped so nothing is loaded.
            viewSwitcher.setDisplayedChild(1);
        } else {
            viewSwitcher.setDisplayedChild(0);
            initWebView();
        }
    }

    @Override
    public void onPause() {
        // Calls WebView.onPause by reflection and only logs the four listed reflection failures,
        // so those do not stop super.onPause from running afterwards.
        try {
            Class<?> clazz = webView.getClass();
            Method pauseMethod = clazz.getMethod("onPause");
            pauseMethod.invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Mirrors onPause: resumes the WebView the same way before super.onResume.
        try {
            Class<?> clazz = webView.getClass();
            Method pauseMethod = clazz.getMethod("onResume");
            pauseMethod.invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public class PageClient extends WebViewClient {
        // 所有连接的控制，都要经过这里
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the base class, so links keep WebViewClient's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 页面完成后的处理
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Uses the activity's webView field, which is the view passed in, and lets the images
            // blocked in initWebView load now.
            webView.getSettings().setBlockNetworkImage(false);
        }

        // 加载资源
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * 返回Page错误的对应操作
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Switches to the error child and also hides the WebView itself.
            viewSwitcher.setDisplayedChild(1);
            webView.setVisibility(View.GONE);
        }
    }

    // navtive to H5的画面的更新处理
    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Resetting to 0 and then adding newProgress leaves the bar at exactly newProgress;
            // for example, 40 shows as 40.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            // Window progress runs from 0 to 10000, so newProgress 40 becomes 4000.
            KnowAboutWellarixActivity.this.setProgress(newProgress * 100);
            progressBar.incrementProgressBy(newProgress);

            // The bar is hidden once loading reports 100 and is shown again by the next progress
            // callback.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
