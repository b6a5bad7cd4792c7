/*
 * Draws a vertical green connector from the top edge down to a dot at the bottom, with a filled
 * downward-pointing triangle at the top. The line sits at 68.93% of the width, not at the centre.
 * onSizeChanged computes the paths and the dot centre from the width, height and density. onDraw
 * paints only the shapes that are set, so nothing shows before the first size change.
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
 *     desc   : 竖直连线，顶部三角箭头，底部圆点
 * </pre>
 */
public final class ViewRecommendAutoLine extends View {
    /**
     * Centre of the bottom dot, 6.5dp above the bottom edge, which equals the outer circle's
     * radius, so that circle just touches the bottom edge.
     */
    public PointF dotCenter;
    public Path linePath;
    public Path arrowPath;
    public Map<Integer, View> viewMap = new LinkedHashMap<Integer, View>();
    /**
     * One paint serves all shapes: its stroke width is 1dp, and onDraw switches between stroke for
     * the line and fill for the triangle and circles.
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
        // Both circles are drawn filled, since the triangle step has left the paint in fill style:
        // the 6.5dp outer circle first, then the 4dp circle on top.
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
        // 从顶部向下画到圆点处
        linePath = new Path();
        // Example with density 2, width 100 and height 50: x is 68.93 and the line runs from y 0
        // to 37. The triangle's base spans x 52.93 to 84.93 at y 0 with its tip at (68.93, 16),
        // and the dot sits at (68.93, 37).
        linePath.moveTo(w * 0.6893f, 0.0f);
        linePath.lineTo(w * 0.6893f, h - density * 6.5f);
        // 顶部朝下的三角
        arrowPath = new Path();
        arrowPath.moveTo(w * 0.6893f - density * 8, 0.0f);
        arrowPath.lineTo(w * 0.6893f + density * 8, 0.0f);
        arrowPath.lineTo(w * 0.6893f, density * 8);
        arrowPath.close();
        dotCenter = new PointF(w * 0.6893f, h - density * 6.5f);
    }

    public ViewRecommendAutoLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        this.paint = paint;
    }

    public ViewRecommendAutoLine(@NotNull Context context) {
        this(context, null, 0);
    }

    public ViewRecommendAutoLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
