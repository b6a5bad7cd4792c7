/*
 * Shows a two-step chat guide. A chat panel is visible first, and the next label swaps it for a
 * second panel. The dismiss label forwards its click to the listener stored by the overridden
 * setOnClickListener. The swap only goes one way: nothing here makes the chat panel visible again.
 * Child views are resolved through the id cache.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.colorful.library.widget.BaseLayout;

import app.res.values.AppIds;
import app.LayoutIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GuideHomeChat extends BaseLayout {
    /**
     * Receives dismiss-label clicks only. When it is null, those clicks are dropped.
     */
    public View.OnClickListener clickListener;
    public Map<Integer, View> viewCache;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_guide_home_chat;
    }

    public GuideHomeChat(Context context) {
        this(context, null, 0, 6, null);
    }

    public GuideHomeChat(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public GuideHomeChat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        ((TextView)this.findCachedViewById(AppIds.tvDismiss)).setOnClickListener((view) -> {
            dispatchClick(this, view);
        });
        ((TextView)this.findCachedViewById(AppIds.tvNext)).setOnClickListener((view) -> {
            hideChatPanel(this, view);
        });
    }

    /**
     * Stores the listener without calling super, so taps on the guide's background never call it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called with the dismiss label as it, so the listener sees that label rather than the guide.
     */
    public static final void dispatchClick(GuideHomeChat guideView, View it) {
        View.OnClickListener listener = guideView.clickListener;
        if (listener != null) {
            listener.onClick(it);
        }

    }

    /**
     * Runs on the next label. The chat panel is set to GONE so it gives up its space, and then the
     * next panel is shown. Repeated clicks only reapply the same visibility.
     */
    public static final void hideChatPanel(GuideHomeChat guideView, View it) {
        ((ConstraintLayout)guideView.findCachedViewById(AppIds.clChatPanel)).setVisibility(View.GONE);
        ((RelativeLayout)guideView.findCachedViewById(AppIds.rlNextPanel)).setVisibility(View.VISIBLE);
    }

    public View findCachedViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view == null) {
                return null;
            }

            cache.put(id, view);
        }

        return view;
    }

    // Kotlin 默认参数构造
    public GuideHomeChat(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
