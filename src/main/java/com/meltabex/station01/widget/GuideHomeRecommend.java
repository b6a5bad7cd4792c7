/*
 * Shows a recommendation guide overlay. It clears the anchor list in its layout and adds one
 * placeholder anchor showing the default avatar at a fixed slot. It also forwards dismiss-label
 * clicks to the listener stored by the overridden setOnClickListener. The placeholder's width and
 * offset are derived from the screen width, so its position scales with the device.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;

import app.res.values.AppIds;
import app.LayoutIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

import common.util.DisplayUtils;

public final class GuideHomeRecommend extends BaseLayout {
    public View.OnClickListener clickListener;
    public Map<Integer, View> viewCache;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_guide_home_recommend;
    }

    public GuideHomeRecommend(Context context) {
        this(context, null, 0, 6, null);
    }

    public GuideHomeRecommend(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public GuideHomeRecommend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap();
        ((LinearLayout)this.findCachedViewById(AppIds.llAnchorList)).removeAllViews();
        // 放置一个占位主播, 宽度为屏幕的1/5, 起始边距为三个宽度
        HomeAnchorLayout dummyInstance = new HomeAnchorLayout(context, null, 0, 6, null);
        // For example, a 1080-pixel-wide screen gives itemWidth 216 and a margin of 648, so the
        // placeholder spans 648 to 864, the fourth fifth of the row. The int cast truncates, so a
        // 1082-pixel screen gives 216.4, which becomes 216.
        int itemWidth = (int)(DisplayUtils.INSTANCE.getScreenWidth(context) / 5.0F);
        int defaultMarginStart = itemWidth * 3;
        // The height follows the anchor layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The placeholder never gets setData, so its anchor stays null and tapping it opens
        // nothing.
        dummyInstance.loadDefaultAvatar();
        // The start margin is relative to layout direction, so in right-to-left layouts the offset
        // counts from the right edge.
        params.setMarginStart(defaultMarginStart);
        ((LinearLayout)this.findCachedViewById(AppIds.llAnchorList)).addView((View)dummyInstance, (android.view.ViewGroup.LayoutParams)params);
        ((TextView)this.findCachedViewById(AppIds.tvDismiss)).setOnClickListener((view) -> {
            dispatchClick(this, view);
        });
    }

    /**
     * The listener is stored without calling super, so only the dismiss label triggers it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Hands the dismiss label to the stored listener, if there is one.
     */
    public static final void dispatchClick(GuideHomeRecommend guideView, View it) {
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
    public GuideHomeRecommend(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
