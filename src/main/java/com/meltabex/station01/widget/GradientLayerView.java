/*
 * Draws a ring whose stroke follows a three-color sweep gradient around the view's center. The
 * constructor reads the stroke width and the three colors from styled attributes and sets up a
 * stroke paint. onSizeChanged builds the gradient shader from those colors and the new size.
 * onDraw strokes a full-circle arc, inset from the edges, with that paint.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import common.util.DisplayUtils;
import app.res.values.StyleableResources;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GradientLayerView extends View {
    public int endColor;
    public final Paint paint;
    public float strokeWidth;

    public Map<Integer, View> views = new LinkedHashMap<>();
    public int startColor;
    public int midColor;

    public GradientLayerView(Context context) {
        this(context, null, 0, 6, null);
    }

    public GradientLayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public GradientLayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.paint = new Paint();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.gradientLayerViewAttrs);
        // The current strokeWidth, still 0 here, is the attribute default, so an absent or zero
        // width falls through to the 1dp fallback below.
        this.strokeWidth = obtainStyledAttributes.getDimension(StyleableResources.gradientStrokeWidth, this.strokeWidth);
        this.startColor = obtainStyledAttributes.getColor(StyleableResources.gradientStartColor, 0);
        this.midColor = obtainStyledAttributes.getColor(StyleableResources.gradientMidColor, 0);
        this.endColor = obtainStyledAttributes.getColor(StyleableResources.gradientEndColor, 0);
        obtainStyledAttributes.recycle();
        if (this.strokeWidth == 0.0f) {
            this.strokeWidth = DisplayUtils.Companion.dp2px(context, 1.0f);
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    public GradientLayerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            float inset = (float) 3;
            // The oval is inset by a fixed 3 px, not dp, on every side. The sweep starts at 90
            // degrees, which Android draws at the bottom, and covers the full circle.
            canvas.drawArc(inset, inset, ((float) getMeasuredWidth()) - inset, ((float) getMeasuredHeight()) - inset, 90.0f, 360.0f, false, this.paint);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Passing null positions spreads the three colors evenly around the center. The shader is
        // rebuilt only here, so changes to the color fields take effect at the next size change.
        this.paint.setShader(new SweepGradient(((float) width) / 2.0f, ((float) height) / 2.0f, new int[]{this.startColor, this.midColor, this.endColor}, null));
    }
}
