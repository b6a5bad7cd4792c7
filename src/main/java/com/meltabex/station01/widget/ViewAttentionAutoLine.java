/*
 * Draws a fixed route graphic in a single paint color: a vertical stroke from the bottom center up
 * to 33dp below the top, a filled triangular arrowhead on the bottom edge, and two concentric dots
 * at the stroke's upper end. onSizeChanged builds both paths and the dot center from the new size,
 * and onDraw only replays them, so nothing is drawn until the first size change has run. All three
 * drawing steps share one Paint, and each step may change its style.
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
 * 自动导航路线：底部三角箭头，竖线连到顶部圆点
 */
public final class ViewAttentionAutoLine extends View {
    @NotNull
    public Map<Integer, View> childViews;
    /**
     * Built in onSizeChanged. It stays null until the view has been sized, and in that case onDraw
     * skips it, like the arrow path and center.
     */
    @Nullable
    public Path linePath;
    @Nullable
    public Path arrowPath;

    @NotNull
    public final Paint paint;
    @Nullable
    public PointF center;

    public ViewAttentionAutoLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap();
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        this.paint = paint;
    }

    public ViewAttentionAutoLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAttentionAutoLine(@NotNull Context context) {
        this(context, null, 0);
    }

    /**
     * Draws the line, then the arrow, then the dots. The dots set no style, so they inherit FILL
     * from the arrow step; without an arrow path they would use whatever style the paint last had.
     */
    @Override
    public void onDraw(@Nullable Canvas canvas) {
        this.paint.setColor(Color.parseColor("#70A70E"));
        Path line = this.linePath;
        if (line != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            if (canvas != null) {
                canvas.drawPath(line, this.paint);
            }
        }
        Path arrow = this.arrowPath;
        if (arrow != null) {
            this.paint.setColor(Color.parseColor("#70A70E"));
            this.paint.setStyle(Paint.Style.FILL);
            if (canvas != null) {
                canvas.drawPath(arrow, this.paint);
            }
        }
        PointF pointF = this.center;
        if (pointF != null) {
            this.paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                // The radii are 6.5dp and 4dp, so with density 2 the dots measure 13px and 8px
                // around the same center.
                canvas.drawCircle(pointF.x, pointF.y, 6.5f * getContext().getResources().getDisplayMetrics().density, this.paint);
            }
            this.paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                canvas.drawCircle(pointF.x, pointF.y, 4 * getContext().getResources().getDisplayMetrics().density, this.paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example with w=400, h=300 and density 2: the stroke runs from (200,300) up to (200,66).
        Path line = new Path();
        this.linePath = line;
        if (line != null) {
            line.moveTo(w * 0.5f, h);
        }
        Path lineEnd = this.linePath;
        if (lineEnd != null) {
            lineEnd.lineTo(w * 0.5f, 33 * getContext().getResources().getDisplayMetrics().density);
        }
        // The arrow's base spans 8dp either side of center on the bottom edge, and its apex sits
        // 8dp above that edge. With density 2 the corners are (184,300), (216,300) and (200,284),
        // and close() joins the apex back to the first corner.
        Path arrow = new Path();
        this.arrowPath = arrow;
        if (arrow != null) {
            arrow.moveTo((w * 0.5f) - (8 * getContext().getResources().getDisplayMetrics().density), h);
        }
        Path arrowRight = this.arrowPath;
        if (arrowRight != null) {
            arrowRight.lineTo((w * 0.5f) + (8 * getContext().getResources().getDisplayMetrics().density), h);
        }
        Path arrowTip = this.arrowPath;
        if (arrowTip != null) {
            arrowTip.lineTo(w * 0.5f, h - (8 * getContext().getResources().getDisplayMetrics().density));
        }
        Path arrowClosed = this.arrowPath;
        if (arrowClosed != null) {
            arrowClosed.close();
        }
        // The dot center matches the stroke's upper end, so the dots cap the line.
        this.center = new PointF(w * 0.5f, 33 * getContext().getResources().getDisplayMetrics().density);
    }
}
