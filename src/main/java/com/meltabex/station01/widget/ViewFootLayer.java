/*
 * Paints a thin shadow band: a 20px strip starting at the view's vertical middle, filled with a
 * vertical gradient from translucent black to fully transparent. onSizeChanged builds the gradient
 * shader for the current height, and onDraw fills the strip with it, so the two must use the same
 * band bounds.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 加在任意view 下方的一层 小阴影
 */
public final class ViewFootLayer extends View {
    @NotNull
    public Map<Integer, View> childViews;
    @NotNull
    public final Paint paint;

    public ViewFootLayer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    public ViewFootLayer(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFootLayer(@NotNull Context context) {
        this(context, null, 0);
    }

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawRect(0.0f, ((float) getMeasuredHeight()) / ((float) 2), (float) getMeasuredWidth(), (((float) getMeasuredHeight()) / ((float) 2)) + ((float) 20), this.paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both x values are 0, so the gradient varies only with y. Example with h=100: the
        // gradient runs from y=50 to y=70, matching the strip, and CLAMP holds the end colors
        // outside that range. The 20 is in raw pixels and is not scaled by density.
        this.paint.setShader(new LinearGradient(0.0f, ((float) h) / ((float) 2), (float) 0, (((float) h) / ((float) 2)) + ((float) 20), Color.parseColor("#33000000"), Color.parseColor("#00000000"), Shader.TileMode.CLAMP));
    }
}
