/*
 * A RelativeLayout that hands its width spec to the standard measure pass as both dimensions, so
 * the width limit also bounds its height and that of its children.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RectRelativeView extends RelativeLayout 
{

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    public RectRelativeView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
    }

    public RectRelativeView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public RectRelativeView(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    // Square: the width spec is used for the height too.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY width of 400 px, both sides become 400 px; with AT_MOST, each side is
        // capped by that width separately.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
