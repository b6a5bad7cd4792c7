/*
 * Builds the row in code rather than from a layout: a title TextView that takes the spare width,
 * then a red count badge at the end that setCount fills and shows or hides.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the Contact tab's header (新的朋友, 群聊, 标签): its title, from android:text, and a
 * count badge that shows while the count is above 0 ("99+" above 99).
 */
public class LayoutFriendHeadTypeView extends LinearLayout {
    private final TextView countView;

    public LayoutFriendHeadTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // The title is read from the view's own android:text attribute, and the TypedArray is
        // recycled right after that single read; an absent attribute gives a null title, which
        // shows as empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView titleView = new TextView(context);
        titleView.setText(a.getText(0));
        a.recycle();
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setBackgroundColor(Color.parseColor("#F5222D"));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The badge starts hidden, so it stays hidden until setCount is called with a positive
        // count.
        countView.setVisibility(GONE);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCount(int count) {
        // For example, 150 shows "99+" and 7 shows "7"; 0 or a negative count still sets its text,
        // but the next line hides it.
        countView.setText(count > 99 ? "99+" : String.valueOf(count));
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
