/*
 * Shows the view_guide_home_friends1 guide overlay, which can only be dismissed. The overridden
 * setOnClickListener keeps the listener in a field instead of attaching it to the view. The
 * dismiss label calls that stored listener, so the caller's listener fires for dismissal and not
 * for taps on the rest of the overlay.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;

import app.res.values.AppIds;
import app.LayoutIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 引导首页好友1
 */
public final class GuideHomeFriends1 extends BaseLayout {
    /**
     * Null until setOnClickListener is called; dismiss clicks are ignored while it is null.
     */
    public View.OnClickListener clickListener;
    public Map<Integer, View> viewCache;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_guide_home_friends1;
    }

    public GuideHomeFriends1(Context context) {
        this(context, null, 0, 6, null);
    }

    public GuideHomeFriends1(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public GuideHomeFriends1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        ((TextView)this.findCachedViewById(AppIds.tvDismiss)).setOnClickListener((view) -> {
            dispatchClick(this, view);
        });
    }

    /**
     * super is not called, so this view never becomes clickable through this method.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Passes the clicked dismiss label to the listener unchanged.
     */
    public static final void dispatchClick(GuideHomeFriends1 guideView, View it) {
        View.OnClickListener listener = guideView.clickListener;
        if (listener != null) {
            listener.onClick(it);
        }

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
    public GuideHomeFriends1(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
