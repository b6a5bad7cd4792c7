/*
 * Horizontal win-ratio bar: updateRate turns a win/loss count into a fraction and requests a
 * redraw. onDraw paints a full-width track, grey when there is no record and red otherwise, then
 * overlays a blue fill whose width is that fraction of the view.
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

public final class BallRateView extends View {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public BallRateView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BallRateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BallRateView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.fillPaint = paint;
        // -1 marks "no record" until updateRate is called.
        this.rate = -1.0f;
    }

    public BallRateView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

    public final Paint fillPaint;
    public float rate;

    /**
     * Both counts zero give the -1 sentinel rather than a division by zero; e.g. 3 wins and 1 loss
     * give 0.75.
     */
    public final void updateRate(int wins, int losses) {
        float rate;
        if (wins == 0 && losses == 0) {
            rate = -1.0f;
        } else {
            rate = (((float) wins) * 1.0f) / ((float) (wins + losses)) * 1.0f;
        }
        this.rate = rate;
        postInvalidateOnAnimation();
    }

    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            Paint fillPaint;
            // The single paint is recoloured before every shape, because each drawRoundRect uses
            // its current colour.
            if (this.rate == -1.0f) {
                fillPaint = this.fillPaint;
                fillPaint.setColor(Color.parseColor("#CCCCCC"));
            } else {
                fillPaint = this.fillPaint;
                fillPaint.setColor(Color.parseColor("#FF6B56"));
            }
            float density = getContext().getResources().getDisplayMetrics().density;
            float measuredWidth = (float) getMeasuredWidth();
            float measuredHeight = (float) getMeasuredHeight();
            float f = getContext().getResources().getDisplayMetrics().density;

            // Corners use a 2 dp radius.
            canvas.drawRoundRect(0.0f, 0.0f, measuredWidth, measuredHeight, f * 2.0f, f * 2.0f, fillPaint);
            // A rate of 0 shows only the red track. Here density is reused as the fill's right
            // edge and measuredWidth as its height; e.g. width 200 at rate 0.75 fills to 150.
            if (this.rate > 0.0f) {
                fillPaint.setColor(Color.parseColor("#6879E7"));
                density = this.rate * ((float) getMeasuredWidth());
                measuredWidth = (float) getMeasuredHeight();
                f = getContext().getResources().getDisplayMetrics().density;

                canvas.drawRoundRect(0.0f, 0.0f, density, measuredWidth, f * 2.0f, f * 2.0f, fillPaint);
            }
        }
    }

}
