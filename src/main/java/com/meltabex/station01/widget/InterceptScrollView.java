/*
 * Provides a horizontal scroll view whose onTouchEvent never consumes a touch. It also records its
 * parent as a ViewGroup once inflation finishes. Everything else is inherited from
 * HorizontalScrollView unchanged.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拦截滚动
 */
public final class InterceptScrollView extends HorizontalScrollView {
    public Map<Integer, View> viewCache;
    public ViewGroup parentGroup;

    public InterceptScrollView(Context context) {
        this(context, null, 0, 6, null);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate. If no parent is attached at this point, the field
        // holds null; a parent that is not a ViewGroup would make the cast throw
        // ClassCastException.
        this.parentGroup = (ViewGroup)this.getParent();
    }

    // 不消费触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN means this view takes no part in the rest of that
        // gesture, and the touch is offered to its parent's handling instead.
        return false;
    }

    // Kotlin 默认参数构造
    public InterceptScrollView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
