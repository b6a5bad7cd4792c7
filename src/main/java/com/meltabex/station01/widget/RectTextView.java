/*
 * A text view measured with its width spec standing in for its height spec, so its height obeys
 * the same limit as its width.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RectTextView extends androidx.appcompat.widget.AppCompatTextView {

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    public RectTextView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
    }

    public RectTextView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public RectTextView(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    // Square: the width spec is used for the height too.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // Any height set in the layout has no effect; an EXACTLY width of 200 px gives a 200 × 200
        // px view however much text it holds.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
