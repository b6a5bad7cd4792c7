/*
 * Shows a titled web page. The "title" extra goes into the header text and the "url" extra loads
 * into a WebView. That WebView has zoom, app cache, DOM storage and HTTP caching off, and
 * JavaScript on. The back row finishes the screen, and onDestroy destroys the WebView.
 * findCachedView memoizes findViewById results in viewCache.
 */
package com.meltabex.station01.module.other;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltabex.station01.core.BaseAct;

import app.LayoutIds;
import app.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PrivacyWebAct extends BaseAct {

    /**
     * Maps a view id to its view; findCachedView is the only code here that fills it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutResId() {
        return LayoutIds.activityPrivacyWeb;
    }

    @Override
    public void initParams() {
        ((TextView) findCachedView(ViewIds.tvTitle)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        // A missing "url" extra makes the WebView load an empty string instead of null.
        String urlStr = getIntent().getStringExtra("url");
        WebSettings webSettings = ((WebView) findCachedView(ViewIds.webView)).getSettings();
        // 自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setBuiltInZoomControls(false); // 不显示缩放控件
        // With the wide viewport off, the layout width follows the WebView's own width in
        // density-independent pixels.
        webSettings.setUseWideViewPort(false);
        // 调整到适合webview大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false); // 不设置APP缓存
        webSettings.setDomStorageEnabled(false);// 不设置DOM缓存
        webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptEnabled(true);
        // Together with app cache off, every load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ((WebView) findCachedView(ViewIds.webView)).loadUrl(urlStr == null ? "" : urlStr);
    }

    @Override
    public void initData() {
        ((RelativeLayout) findCachedView(ViewIds.rlBack)).setOnClickListener(view -> finish());
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed after super.onDestroy; findCachedView still returns it from the
        // cache at this point.
        super.onDestroy();
        ((WebView) findCachedView(ViewIds.webView)).destroy();
    }

    /**
     * A view that is not found returns null and is not cached, so the next call looks it up again.
     * Found views stay cached for the activity's lifetime.
     */
    public View findCachedView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view == null)
                return null;
            viewCache.put(viewId, view);
        }
        return view;
    }
}
