/*
 * Sizes a blank view: width comes from the parent's spec, but height comes from the whole
 * display's pixel width rather than the view's own width, so the height spec and any height limit
 * from the parent are ignored.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayerBackView extends View {

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    public PlayerBackView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
    }

    public PlayerBackView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public PlayerBackView(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    // Height follows the screen width at a fixed ratio.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
        float factor = 0.5629F;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1080 × 0.5629 = 607.93
        // becomes 608.
        int height = (int)((float)this.getContext().getResources().getDisplayMetrics().widthPixels * factor + 0.5F);
        this.setMeasuredDimension(widthMeasure, height);
    }

}
