package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.util.DisplayUtils;
import app.AppDrawables;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FrameLayout that adds a count badge after its first child. The badge stays invisible until a
 * positive count is set.
 */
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

    /**
     * Counts above 99 show "99+". Zero or negative counts hide the badge, clear its text and
     * switch to the gray background. Before the badge exists the count is only stored, and the new
     * badge starts hidden regardless of it.
     */
    public final void setBadgeCount(int count) {
        this.badgeCount = count;
        if (count > 0) {
            TextView textView2 = this.badgeView;
            if (textView2 != null) {
                textView2.setText(String.valueOf(count > 99 ? "99+" : (Object) Integer.valueOf(count)));
            }
            TextView textView3 = this.badgeView;
            if (textView3 != null) {
                textView3.setBackgroundResource(AppDrawables.badgeRed);
            }
            TextView textView4 = this.badgeView;
            if (textView4 != null) {
                // 0 is View.VISIBLE.
                textView4.setVisibility(0);
                return;
            }
            return;
        }
        TextView textView5 = this.badgeView;
        if (textView5 != null) {
            // 4 is View.INVISIBLE, so the badge keeps its layout space.
            textView5.setVisibility(4);
        }
        TextView textView6 = this.badgeView;
        if (textView6 != null) {
            textView6.setText("");
        }
        TextView textView7 = this.badgeView;
        if (textView7 != null) {
            textView7.setBackgroundResource(AppDrawables.badgeGray);
        }
    }

    /* Adds the badge view on top once the first child has been added. */
    @Override
    public void addView(View view) {
        super.addView(view);
        // The badge raises the child count to 2, so later additions never create a second badge.
        if (getChildCount() == 1) {
            this.badgeView = new TextView(getContext());
            TextView textView = this.badgeView;
            if (textView != null) {
                textView.setTextSize(9.0f);
            }
            TextView textView2 = this.badgeView;
            if (textView2 != null) {
                // This minimum width is overwritten by the 15dp value set below.
                textView2.setMinWidth((int) (getContext().getResources().getDisplayMetrics().density * 12));
            }
            TextView textView3 = this.badgeView;
            if (textView3 != null) {
                // -1 is 0xFFFFFFFF, opaque white.
                textView3.setTextColor(-1);
            }
            TextView textView4 = this.badgeView;
            if (textView4 != null) {
                textView4.setIncludeFontPadding(false);
            }
            TextView textView5 = this.badgeView;
            if (textView5 != null) {
                DisplayUtils.DpConverter fileNameUtils = DisplayUtils.FileNameUtils;
                Context context = getContext();
                textView5.setMinWidth((int) fileNameUtils.dp2px(context, 15.0f));
            }
            TextView textView6 = this.badgeView;
            if (textView6 != null) {
                DisplayUtils.DpConverter fileNameUtils2 = DisplayUtils.FileNameUtils;
                Context context2 = getContext();
                textView6.setMinHeight((int) fileNameUtils2.dp2px(context2, 15.0f));
            }
            TextView textView7 = this.badgeView;
            if (textView7 != null) {
                textView7.setBackgroundResource(AppDrawables.badgeGray);
            }
            TextView textView8 = this.badgeView;
            if (textView8 != null) {
                textView8.setVisibility(4);
            }
            TextView textView9 = this.badgeView;
            if (textView9 != null) {
                // 17 is Gravity.CENTER.
                textView9.setGravity(17);
            }
            TextView textView10 = this.badgeView;
            if (textView10 != null) {
                DisplayUtils.DpConverter fileNameUtils3 = DisplayUtils.FileNameUtils;
                Context context3 = getContext();
                int paddingLeft = (int) fileNameUtils3.dp2px(context3, 2.0f);
                Context context4 = getContext();
                int paddingTop = (int) fileNameUtils3.dp2px(context4, 1.0f);
                Context context5 = getContext();
                int paddingRight = (int) fileNameUtils3.dp2px(context5, 2.0f);
                Context context6 = getContext();
                textView10.setPadding(paddingLeft, paddingTop, paddingRight, (int) fileNameUtils3.dp2px(context6, 1.0f));
            }
            // -2 is WRAP_CONTENT.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            // 8388613 is Gravity.END. With the 5dp margins this places the badge in the top-end
            // corner.
            layoutParams.gravity = 8388613;
            DisplayUtils.DpConverter fileNameUtils4 = DisplayUtils.FileNameUtils;
            Context context7 = getContext();
            layoutParams.topMargin = (int) fileNameUtils4.dp2px(context7, 5.0f);
            Context context8 = getContext();
            layoutParams.setMarginEnd((int) fileNameUtils4.dp2px(context8, 5.0f));
            // Added at the last index so it draws above the first child.
            super.addView(this.badgeView, getChildCount(), layoutParams);
        }
    }
}
