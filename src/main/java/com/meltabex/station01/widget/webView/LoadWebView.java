/*
 * Wraps an X5WebView and a progress overlay, both inflated from one layout, and registers itself
 * as that web view's WebViewSchedule so the web clients report loading progress back through
 * setProgress. Callers load pages with setUrlAddress, connect the close button with
 * setJieControllerStatus, and tear down with destroyWebView. After teardown webView is null, so
 * loading and cache calls do nothing.
 */
package com.meltabex.station01.widget.webView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.player.core.listener.OnControlStatusListener;

import app.LayoutIds;
import app.ViewIds;
import modules.station.app.widget.web.WebViewSchedule;

public class LoadWebView extends LinearLayout implements WebViewSchedule {

    public X5WebView webView;
    public TextView progressText;
    public LinearLayout progressLayout;
    public OnControlStatusListener jieController;

    public LoadWebView(Context context) {
        this(context, null);
    }

    public LoadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first because bindSchedule reads webView, which is null until the
        // layout is inflated.
        initViews();
        bindSchedule();
    }

    @Override
    public void setProgress(int progress) {
        // Any value except exactly 100 shows the overlay with the number; 42 gives the prefix
        // followed by "42%". Only 100 hides the overlay.
        if (progress != 100) {
            progressLayout.setVisibility(VISIBLE);
            progressText.setText("加载完成" + progress + "%");
        } else {
            progressLayout.setVisibility(GONE);
        }
    }

    public void clearWebCache(boolean includeDiskFiles) {
        if (null != webView) {
            webView.clearCache(includeDiskFiles);
        }
    }

    public void destroyWebView() {
        if (null != webView) {
            // Stops loading, removes child views and the client, detaches the view from its
            // parent, then destroys it. The field is nulled so later calls skip the web view.
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            if (null != webView.getParent()) {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    public final void initViews() {
        // The layout is inflated with no root and then added, so the web view and progress views
        // live inside this LinearLayout's single child.
        View view = inflate(getContext(), LayoutIds.loadWebLayout, null);
        progressLayout = view.findViewById(ViewIds.progressLayoutId);
        webView = view.findViewById(ViewIds.webViewId);
        progressText = view.findViewById(ViewIds.progressTextId);
        addView(view);
    }

    public final void bindSchedule() {
        webView.setWebViewSchedule(this);
    }

    public void loadBlankPage() {
        // Goes through setUrlAddress, so nothing is loaded once webView has been destroyed.
        setUrlAddress("about:blank");
    }

    public void setJieControllerStatus(OnControlStatusListener jieController) {
        this.jieController = jieController;
        // Each tap on the close view reports false to the listener that was passed in.
        findViewById(ViewIds.closeId)
                .setOnClickListener(view -> jieController.onControlStatusChanged(false));
    }

    public void setUrlAddress(String url) {
        // A null or empty URL, or a destroyed web view, leaves the current page unchanged.
        if (null != webView && !TextUtils.isEmpty(url)) {
            webView.setUrlAddress(url);
        }
    }
}
