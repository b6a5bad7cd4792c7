/*
 * Animated level meter: three green rounded bars whose tops rise and fall on a sine of a shared
 * phase. onMeasure fixes the width at five units, onSizeChanged sets the swing to three quarters
 * of the height, and onDraw paints the bars and schedules the next frame, so it keeps redrawing.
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

public final class AnchorLiveView extends View {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public float unitWidth;
    public final Paint wavePaint;

    public float phase;
    public float waveHeight;

    public AnchorLiveView(Context context) {
        this(context, null, 0, 6, null);
    }

    public AnchorLiveView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AnchorLiveView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        float density = context.getResources().getDisplayMetrics().density;
        // Two dp in pixels, e.g. 6 px at density 3.
        unitWidth = 2 * density;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        this.wavePaint = paint;
    }

    /**
     * Bit 2 of the mask drops attributeSet to null and bit 4 drops the style to 0; mask 6 applies
     * both.
     */
    public AnchorLiveView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

    public void onDraw(Canvas canvas) {
        // Different phase offsets (15, 45, 30) keep the bars out of step, and abs keeps each top
        // between 0 and waveHeight.
        canvas.drawRoundRect(0.0F, Math.abs(waveHeight * (float) Math.sin(Math.toDegrees((phase + 15.0) % 90))), unitWidth, getMeasuredHeight(), 5.0F, 5.0F, wavePaint);
        canvas.drawRoundRect(4 * unitWidth, Math.abs(waveHeight * (float) Math.sin(Math.toDegrees((phase + 45.0) % 90))), 5 * unitWidth, getMeasuredHeight(), 5.0F, 5.0F, wavePaint);
        canvas.drawRoundRect(2 * unitWidth, Math.abs(waveHeight * (float) Math.sin(Math.toDegrees((phase + 30.0) % 90))), 3 * unitWidth, getMeasuredHeight(), 5.0F, 5.0F, wavePaint);
        postInvalidateOnAnimation();
        phase += 0.5f / 1000f;
    }

    public void onMeasure(int i, int i2) {
        setMeasuredDimension((int) (5 * unitWidth + 0.5f), MeasureSpec.getSize(i2));
    }

    public void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // A height of 400 gives a waveHeight of 300.
        waveHeight = (((float) i2) / 4f) * 3;
    }

}
