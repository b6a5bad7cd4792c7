/*
 * Wraps its content in a frame that carries a small count badge in the top-end corner. The first
 * child added through the one-argument addView triggers creation of the badge TextView. The badge
 * is appended after that child, so it draws on top. setBadgeCount stores the count and, once the
 * badge exists, updates its text, background and visibility; calls made before that first addView
 * only store the count, and addView does not reapply it.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.util.DisplayUtils;
import app.AppDrawables;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FrameViewPagerLayout extends FrameLayout {
    public int badgeCount;

    public TextView badgeView;

    public Map<Integer, View> views = new LinkedHashMap<>();

    public FrameViewPagerLayout(Context context) {
        this(context, null, 0, 6, null);
    }

    public FrameViewPagerLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FrameViewPagerLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public FrameViewPagerLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void setBadgeCount(int count) {
        this.badgeCount = count;
        TextView badge = this.badgeView;
        if (count > 0) {
            if (badge != null) {
                // Counts above 99 collapse to "99+", so 150 shows as 99+ while 42 shows as 42.
                badge.setText(count > 99 ? "99+" : String.valueOf(count));
                badge.setBackgroundResource(AppDrawables.badgeRed);
                badge.setVisibility(View.VISIBLE);
            }
            return;
        }
        // A count of zero or less hides the badge, clears its text and switches back to the gray
        // background.
        if (badge != null) {
            // INVISIBLE, so the badge keeps its layout space.
            badge.setVisibility(View.INVISIBLE);
            badge.setText("");
            badge.setBackgroundResource(AppDrawables.badgeGray);
        }
    }

    /* Adds the badge view on top once the first child has been added. */
    @Override
    public void addView(View view) {
        super.addView(view);
        // The child count is 1 here only after the first child. Once the badge is added the count
        // is 2, so later calls add no second badge. Only this overload is overridden, so the other
        // addView overloads never create the badge.
        if (getChildCount() == 1) {
            Context context = getContext();
            TextView badge = new TextView(context);
            this.badgeView = badge;
            badge.setTextSize(9.0f);
            badge.setMinWidth((int) (context.getResources().getDisplayMetrics().density * 12));
            badge.setTextColor(Color.WHITE);
            badge.setIncludeFontPadding(false);
            // This 15dp minimum replaces the 12dp minimum set above, so this later call decides
            // the width floor.
            badge.setMinWidth((int) DisplayUtils.Companion.dp2px(context, 15.0f));
            badge.setMinHeight((int) DisplayUtils.Companion.dp2px(context, 15.0f));
            badge.setBackgroundResource(AppDrawables.badgeGray);
            badge.setVisibility(View.INVISIBLE);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding((int) DisplayUtils.Companion.dp2px(context, 2.0f), (int) DisplayUtils.Companion.dp2px(context, 1.0f),
                    (int) DisplayUtils.Companion.dp2px(context, 2.0f), (int) DisplayUtils.Companion.dp2px(context, 1.0f));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // With the 5dp margins this places the badge in the top-end corner.
            layoutParams.gravity = Gravity.END;
            layoutParams.topMargin = (int) DisplayUtils.Companion.dp2px(context, 5.0f);
            layoutParams.setMarginEnd((int) DisplayUtils.Companion.dp2px(context, 5.0f));
            // Inserting at index getChildCount() places the badge last, so it is drawn above the
            // first child.
            super.addView(this.badgeView, getChildCount(), layoutParams);
        }
    }
}
