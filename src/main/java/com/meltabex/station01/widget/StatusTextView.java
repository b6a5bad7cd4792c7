/*
 * Text view that switches its text colour with its selected state. When selected it uses
 * selectedColor, read from the StatusTextView_selectedColor attribute and opaque black by default.
 * Otherwise it uses the colour the view had after inflation.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.values.StyleableResources;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatusTextView extends AppCompatTextView {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public int selectedColor = -16777216;
    public int normalColor = -7829368;

    public StatusTextView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public StatusTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StatusTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.StatusTextView);
        this.selectedColor = obtainStyledAttributes.getColor(StyleableResources.StatusTextView_selectedColor, this.selectedColor);
        obtainStyledAttributes.recycle();
        // Captured after super has applied the XML text colour, so the gray initial value is
        // always replaced here. A later setTextColor by a caller is lost at the next setSelected.
        this.normalColor = getTextColors().getDefaultColor();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color = this.selectedColor;
        if (!selected) {
            color = this.normalColor;
        }
        setTextColor(color);
    }
}
