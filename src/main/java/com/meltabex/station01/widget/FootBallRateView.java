/*
 * Draws a rounded horizontal bar that compares two counts. updateRate turns the pair into the
 * fraction held in rate and schedules a redraw. onDraw then paints a background across the whole
 * view and, when the fraction is positive, a second segment anchored to the right edge. The -1
 * value switches the background to #CCCCCC and skips the segment.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FootBallRateView extends View {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public final Paint paint;

    /* Share of the bar drawn from the right edge, or -1 when both values are zero. */
    public float rate;

    public FootBallRateView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FootBallRateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FootBallRateView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.paint = paint;
        this.rate = -1.0f;
    }

    /**
     * Shared delegate for the shorter constructors: bit 2 of mask swaps attributeSet for null and
     * bit 4 swaps defStyleAttr for 0, so the one-argument form passes 6 and the two-argument form
     * passes 4.
     */
    public FootBallRateView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void updateRate(int first, int second) {
        // This equals second / (first + second). With first 3 and second 1 it is 1 - 3/4 = 0.25,
        // so the right quarter gets the #FF6B56 overlay; with second 0 it is 0 and only the
        // #6879E7 background shows.
        this.rate = first == 0 && second == 0 ? -1.0f : 1.0f - (((float) first) * 1.0f) / ((float) (first + second));
        postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            float origin = 0.0f;
            if (this.rate == ((float) -1)) {
                this.paint.setColor(Color.parseColor("#CCCCCC"));
            } else {
                this.paint.setColor(Color.parseColor("#6879E7"));
            }
            // Corner radii are 2dp converted to pixels through the display density.
            canvas.drawRoundRect(origin, origin, (float) getMeasuredWidth(), (float) getMeasuredHeight(), getContext().getResources().getDisplayMetrics().density * ((float) 2), getContext().getResources().getDisplayMetrics().density * ((float) 2), this.paint);
            float currentRate = this.rate;
            if (currentRate > 0.0f) {
                this.paint.setColor(Color.parseColor("#FF6B56"));
                canvas.drawRoundRect(((float) getMeasuredWidth()) - (((float) getMeasuredWidth()) * currentRate), origin, (float) getMeasuredWidth(), (float) getMeasuredHeight(), getContext().getResources().getDisplayMetrics().density * ((float) 2), getContext().getResources().getDisplayMetrics().density * ((float) 2), this.paint);
            }
        }
    }
}
