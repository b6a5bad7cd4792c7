/*
 * Draws a round indicator with a thin outer ring in a color resource and a filled inner disc in a
 * color that callers set through setInternalColor. Every constructor ends in the three-argument
 * one, which turns on anti-aliasing and dithering for the single shared Paint. onDraw changes that
 * Paint's color, style and width before each circle, so the ring and the disc never share
 * settings.
 */
package com.meltabex.station01.widget.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.ColorIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BasketLightView extends View {
    public final Paint paint = new Paint();
    public int innerColor = Color.parseColor("#D9D9D9");
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public BasketLightView(Context context) {
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public BasketLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.paint.setColor(ContextCompat.getColor(this.getContext(), ColorIds.strokeColor));
        this.paint.setStyle(Paint.Style.STROKE);
        // The stroke is 1dp, converted to pixels by screen density; at density 2 it is 2px wide.
        this.paint.setStrokeWidth(1.0F * this.getContext().getResources().getDisplayMetrics().density);
        if (canvas != null) {
            // The radius is half the width less half the stroke, so the stroke stays inside the
            // view. With width 40px at density 2, the radius is 20 − 1 = 19 and the stroke covers
            // 18 to 20.
            canvas.drawCircle((float)this.getMeasuredWidth() / 2.0F, (float)this.getMeasuredHeight() / 2.0F, (float)this.getMeasuredWidth() / 2.0F - 0.5F * this.getContext().getResources().getDisplayMetrics().density, this.paint);
        }

        // The Paint is shared with the ring, so color and style must be reset here; otherwise the
        // disc would take the stroke settings.
        this.paint.setColor(this.innerColor);
        this.paint.setStyle(Paint.Style.FILL);
        if (canvas != null) {
            // The disc radius is one third of the measured width; for width 60px it is 20px.
            canvas.drawCircle((float)this.getMeasuredWidth() / 2.0F, (float)this.getMeasuredHeight() / 2.0F, (float)this.getMeasuredWidth() / 3.0F, this.paint);
        }

    }

    public final void setInternalColor(int color) {
        this.innerColor = color;
        // Schedules a redraw on the next animation frame, so onDraw picks up the new color.
        this.postInvalidateOnAnimation();
    }

    public BasketLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
    }

    // Default-argument constructor: each bit set in mask selects the default for that argument
    public BasketLightView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // The one-argument constructor passes mask 6, so attrs becomes null and defStyleAttr
        // becomes 0. The two-argument constructor passes mask 4, so only defStyleAttr falls back
        // to 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
