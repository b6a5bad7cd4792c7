package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Check box drawn by an image: the selected state is the checked state, so the image given as
 * android:src should be a selector on state_selected (and on state_enabled="false" for the locked
 * look of setUnCheckState(1)).
 * <p>
 * A tap flips the state by itself until the caller sets its own click listener, which then decides.
 * A layout that sets android:clickable="false" gets no tap handling at all (its parent handles
 * taps).
 */
public class CustomCheckImageView extends AppCompatImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public CustomCheckImageView(Context context) {
        this(context, null);
    }

    public CustomCheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        boolean clickable = attrs == null || attrs.getAttributeBooleanValue(ANDROID_NS, "clickable", true);
        if (clickable) {
            setOnClickListener(v -> {
                if (v.isEnabled()) {
                    v.setSelected(!v.isSelected());
                }
            });
        }
    }

    /**
     * 1 locks the box in its current state with the disabled look, so taps no longer change it;
     * 0 makes it a normal box again.
     */
    public void setUnCheckState(int state) {
        setEnabled(state != 1);
    }
}
