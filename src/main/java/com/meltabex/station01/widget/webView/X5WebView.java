/*
 * Subclasses the Tencent X5 SDK WebView. Constructors that take attributes store the context and
 * call initSettings, which sets up scripting, zoom, storage and file access and installs chrome
 * and page client wrappers. The one-argument constructor only sets a background color, so its
 * clients stay null. setWebViewSchedule passes a listener on to whichever wrappers exist, and its
 * null checks cover the instance built without them.
 */
package com.meltabex.station01.widget.webView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import modules.station.app.widget.web.WebChromeClientWrapper;
import modules.station.app.widget.web.WebViewClientWrapper;
import modules.station.app.widget.web.WebViewSchedule;

/**
 * 自定义X5WebView
 */
public class X5WebView extends WebView {

    public Context context;
    public WebViewClientWrapper webClient;
    public WebChromeClientWrapper chromeClient;

    public X5WebView(Context context) {
        super(context);
        setBackgroundColor(85621);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSettings();
    }

    public final void initSettings() {
        WebSettings webSettings = getSettings();
        // JavaScript is enabled and is allowed to open windows without a user action.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // 启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        // Together with overview mode below, pages are laid out at their own viewport width and
        // then zoomed to fit the view.
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // File and content URLs may be loaded, but file URLs may not reach other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Writes back the current mixed-content mode, so the SDK default is kept.
        webSettings.setMixedContentMode(webSettings.getMixedContentMode());
        // The wrappers are kept in fields so setWebViewSchedule can reach them after setup.
        chromeClient = new WebChromeClientWrapper();
        setWebChromeClient(chromeClient);
        webClient = new WebViewClientWrapper();
        setWebViewClient(webClient);
    }

    public void setUrlAddress(String url) {
        // A null or empty URL is ignored, so the current page stays.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }


    public void setWebViewSchedule(WebViewSchedule schedule) {
        if (null != chromeClient) {
            chromeClient.setSchedule(schedule);
        }
        if (null != webClient) {
            webClient.setSchedule(schedule);
        }
    }
}
