/*
 * Icon-and-label item built on BaseLayout. Its constructor reads the icon and text attributes and
 * applies each one only when it was set, otherwise leaving the views as they are. findCachedView
 * memoizes child lookups by id; misses return null and aren't cached.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;

import app.LayoutIds;
import app.res.values.StyleableResources;
import app.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CallContainerView extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            } else {
                cache.put(id, view);
                return view;
            }
        }
        return view;
    }

    public CallContainerView(Context context) {
        this(context, null, 0, 6, null);
    }

    public CallContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public CallContainerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        // Both values are taken out before recycle, after which the TypedArray must not be read.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.CallContainerView);
        Drawable drawable = obtainStyledAttributes.getDrawable(StyleableResources.CallContainerView_icon);
        String string = obtainStyledAttributes.getString(StyleableResources.CallContainerView_text);
        obtainStyledAttributes.recycle();

        // Without an icon attribute the image view is left as it is.
        if (drawable != null) {
            ((ImageView) findCachedView(ViewIds.iv_call_icon)).setImageDrawable(drawable);
        }
        // Null or empty text, e.g. an unset attribute, leaves the label unchanged.
        if (!TextUtils.isEmpty(string)) {
            ((TextView) findCachedView(ViewIds.tv_call_text)).setText(string);
        }
    }

    /**
     * Mask bit 2 nulls attributeSet and bit 4 zeroes the style, as the shorter constructors use
     * it.
     */
    public CallContainerView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Layout resource id returned to BaseLayout.
     */
    @Override
    public int getLayoutId() {
        return LayoutIds.view_call_container;
    }

}
