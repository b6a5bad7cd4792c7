/*
 * Draws a 1dp-wide vertical bar down the right edge, from a configurable top offset to the bottom,
 * and optionally a text label near the top right. Both the offset and the label are read from
 * styleable attributes in the constructor. Within each onDraw the single Paint switches color
 * between the bar and the label.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltabex.station01.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewEndLine extends View {
    @NotNull
    public Map<Integer, View> childViews;

    @NotNull
    public final Paint paint;
    /**
     * The display density, used as 1dp in pixels for the bar width and to scale the text size and
     * the label position.
     */
    public float density;
    public float barTop;
    @Nullable
    public String text;

    public ViewEndLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap<>();
        paint = new Paint();
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#19dadada"));
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewEndLine);
        // A missing attribute gives a top of 0, so the bar spans the full height. A missing label
        // gives null, so only the bar is drawn.
        barTop = array.getDimension(R.styleable.ViewEndLine_top, 0.0f);
        text = array.getString(R.styleable.ViewEndLine_text);
        array.recycle();
        paint.setTextSize(density * 11.0f);
    }

    public ViewEndLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewEndLine(@NotNull Context context) {
        this(context, null, 0);
    }

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        this.paint.setColor(Color.parseColor("#19dadada"));
        if (canvas != null) {
            canvas.drawRect(((float) getMeasuredWidth()) - this.density, this.barTop, (float) getMeasuredWidth(), (float) getMeasuredHeight(), this.paint);
        }
        this.paint.setColor(Color.parseColor("#555555"));
        String label = this.text;
        if (label != null) {
            float measureText = this.paint.measureText(label);
            if (canvas != null) {
                String currentLabel = this.text;
                // The baseline is 10dp minus half of ascent plus descent, which puts the text's
                // vertical middle at 10dp. The x start is the right edge minus half the measured
                // label width; for example, a 40px label starts 20px left of the edge.
                canvas.drawText(currentLabel, ((float) getMeasuredWidth()) - (measureText / 2.0f), (this.density * 10) - ((this.paint.ascent() + this.paint.descent()) / 2.0f), this.paint);
            }
        }
    }
}
