/*
 * Draws a vertical green connector with a line rising from the bottom centre, a small filled
 * triangle at the bottom and a dot near the top. onSizeChanged builds the shapes into the path and
 * point fields from the width, height and screen density. onDraw only paints the shapes those
 * fields hold, so nothing appears before the first size change.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * <pre>
 *     desc   : 竖直连线，底部三角箭头，顶部圆点
 * </pre>
 */
public final class ViewLiveAutoLine extends View {
    /**
     * Centre of the top dot, 21dp below the top edge, where the line ends; it is null until
     * onSizeChanged runs.
     */
    public PointF dotCenter;
    public Path linePath;
    public Path arrowPath;
    public Map<Integer, View> viewMap = new LinkedHashMap<Integer, View>();
    /**
     * One paint serves all three shapes: its stroke width is 1dp (one density unit), and onDraw
     * switches its style between stroke and fill.
     */
    public final Paint paint;

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        paint.setColor(Color.parseColor("#70A70E"));
        if (linePath != null) {
            paint.setStyle(Paint.Style.STROKE);
            if (canvas != null) {
                canvas.drawPath(linePath, paint);
            }
        }
        if (arrowPath != null) {
            paint.setColor(Color.parseColor("#70A70E"));
            paint.setStyle(Paint.Style.FILL);
            if (canvas != null) {
                canvas.drawPath(arrowPath, paint);
            }
        }
        // The triangle step has left the paint in fill style, so both circles are solid: the 6.5dp
        // outer circle first, then the 4dp circle over it.
        if (dotCenter != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            // 外圈
            paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                canvas.drawCircle(dotCenter.x, dotCenter.y, density * 6.5f, paint);
            }
            // 内圈
            paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                canvas.drawCircle(dotCenter.x, dotCenter.y, 4 * density, paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getContext().getResources().getDisplayMetrics().density;
        // 从底部中点向上画到圆点处
        linePath = new Path();
        // Example with density 2, width 40 and height 100: the line runs from (20,100) up to
        // (20,42), the triangle's base spans x 4 to 36 at y 100 with its tip at (20,84), and the
        // dot sits at (20,42).
        linePath.moveTo(w * 0.5f, h);
        linePath.lineTo(w * 0.5f, density * 21);
        // 底部三角
        arrowPath = new Path();
        arrowPath.moveTo(w * 0.5f, h);
        arrowPath.lineTo(w * 0.5f - density * 8, h);
        arrowPath.lineTo(w * 0.5f, h - density * 8);
        arrowPath.lineTo(w * 0.5f + density * 8, h);
        arrowPath.close();
        dotCenter = new PointF(w * 0.5f, density * 21);
    }

    public ViewLiveAutoLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        this.paint = paint;
    }

    public ViewLiveAutoLine(@NotNull Context context) {
        this(context, null, 0);
    }

    public ViewLiveAutoLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
