/*
 * Shows the "title" and "url" extras in an X5WebView with a TransLayout around it. When the page
 * finishes, or when either kind of load error arrives, the layout's showContent is called. The
 * back row finishes the screen, and onDestroy destroys the web view. findCachedView memoizes
 * findViewById in viewCache.
 */
package com.meltabex.station01.module.other;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.colorful.library.widget.TransLayout;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.widget.webView.X5WebView;

import app.LayoutIds;
import app.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebActivity extends BaseAct {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutResId() {
        return LayoutIds.activityWeb;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initView() {
        ((TextView) findCachedView(ViewIds.tvTitle)).setText(getIntent().getStringExtra("title"));

        ((X5WebView) findCachedView(ViewIds.webView)).loadUrl(getIntent().getStringExtra("url"));
        ((X5WebView) findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                ((TransLayout) findCachedView(ViewIds.transLayout)).showContent();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                ((TransLayout) findCachedView(ViewIds.transLayout)).showContent();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                ((TransLayout) findCachedView(ViewIds.transLayout)).showContent();
            }
        });
    }

    @Override
    public void initData() {
        ((RelativeLayout) findCachedView(ViewIds.rlBack)).setOnClickListener(view -> finish());
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed after super.onDestroy and is still reachable through the
        // cache.
        super.onDestroy();
        ((X5WebView) findCachedView(ViewIds.webView)).destroy();
    }

    /**
     * Misses return null and are not stored; found views stay cached for the activity's lifetime.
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
