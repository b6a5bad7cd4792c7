/*
 * Builds a row whose icon, text and divider come from the ViewMoreGroupView attributes declared on
 * it in XML. The constructor reads all three attributes, recycles the TypedArray, and then applies
 * each value to a child found through the id cache. When the icon or text attribute is absent, the
 * layout's own icon or text stays in place.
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

import app.res.values.AppIds;
import app.LayoutIds;
import app.res.values.StyleableResources;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 更多
 */
public final class GroupUserView extends BaseLayout {
    public Map<Integer, View> viewCache;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_group_user;
    }

    public GroupUserView(Context context) {
        this(context, null, 0, 6, null);
    }

    public GroupUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public GroupUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        // With null attrs, as from the one-argument constructor, nothing is declared: the string
        // and drawable come back null and showDivider takes its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.ViewMoreGroupView);
        String moreText = typedArray.getString(StyleableResources.ViewMoreGroupView_moreText);
        Drawable moreIcon = typedArray.getDrawable(StyleableResources.ViewMoreGroupView_moreIcon);
        // The divider is shown unless the attribute is explicitly false.
        boolean showDivider = typedArray.getBoolean(StyleableResources.ViewMoreGroupView_showDivider, true);
        // The values were already copied into locals, so recycling here does not affect the steps
        // below.
        typedArray.recycle();
        if (moreIcon != null) {
            ((ImageView)this.findCachedViewById(AppIds.ivMoreIcon)).setImageDrawable(moreIcon);
        }

        // Null or empty text leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(moreText)) {
            ((TextView)this.findCachedViewById(AppIds.tvMoreText)).setText((CharSequence)moreText);
        }

        // For example, showDivider="false" gives GONE, which removes the divider from the layout's
        // space rather than just making it invisible.
        this.findCachedViewById(AppIds.viewDivider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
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
    public GroupUserView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
