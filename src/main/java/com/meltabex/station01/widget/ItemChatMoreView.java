package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One entry of the chat input's "more" panel (camera, album, file ...): its icon, given as
 * android:drawableTop, centred above its label.
 */
public class ItemChatMoreView extends AppCompatTextView {

    public ItemChatMoreView(Context context) {
        this(context, null);
    }

    public ItemChatMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ItemChatMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
