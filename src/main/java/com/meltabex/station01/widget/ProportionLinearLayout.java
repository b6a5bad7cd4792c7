package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProportionLinearLayout extends LinearLayout {

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    public boolean proportionApplied;

    public ProportionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public ProportionLinearLayout(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    // Measures again with the height fixed to a ratio of the width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // This pass's result is replaced by the pass below; only the width spec's size feeds the
        // ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float factor = 0.4745098F;
        // EXACTLY, so children are measured against a fixed height. The cast truncates:
        // 1080 × 0.4745098 = 512.47 becomes 512.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)((float)MeasureSpec.getSize(widthMeasureSpec) * factor), MeasureSpec.EXACTLY));
        this.proportionApplied = true;
    }

}
