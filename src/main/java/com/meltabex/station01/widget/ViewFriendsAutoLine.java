/*
 * Draws a route in one paint color: a stroke rises from the bottom at 73% of the width to 21.5dp
 * below the top, then turns right to end at the center of two concentric dots. A filled triangular
 * arrowhead sits at the bottom start of the stroke. onSizeChanged computes both paths and the dot
 * center from the new size. onDraw replays them in line, arrow, dot order and draws nothing before
 * the first sizing. All steps share one Paint.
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
 * 自动导航路线：底部三角箭头，竖线折向右侧圆点
 */
public final class ViewFriendsAutoLine extends View {
    @NotNull
    public Map<Integer, View> childViews;
    @Nullable
    public Path linePath;

    @Nullable
    public Path arrowPath;
    @NotNull
    public final Paint paint;
    /**
     * Set in onSizeChanged to the stroke's end point; it stays null before sizing, and then no
     * dots are drawn.
     */
    @Nullable
    public PointF center;

    public ViewFriendsAutoLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap<>();
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        this.paint = paint;
    }

    public ViewFriendsAutoLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFriendsAutoLine(@NotNull Context context) {
        this(context, null, 0);
    }

    /**
     * The color is reset on each draw, but the style is set per step. The dots set no style and
     * therefore inherit FILL from the arrow step.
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
        Path line = new Path();
        this.linePath = line;
        if (line != null) {
            // Example with w=1000, h=400 and density 2: the stroke starts at (730,400), rises to
            // y=43, then runs right to x=845-13=832.
            line.moveTo(w * 0.73f, h);
        }
        Path lineUp = this.linePath;
        if (lineUp != null) {
            lineUp.lineTo(w * 0.73f, 21.5f * getContext().getResources().getDisplayMetrics().density);
        }
        Path lineRight = this.linePath;
        if (lineRight != null) {
            lineRight.lineTo((0.845f * ((float) w)) - (6.5f * getContext().getResources().getDisplayMetrics().density), 21.5f * getContext().getResources().getDisplayMetrics().density);
        }
        Path arrow = new Path();
        this.arrowPath = arrow;
        if (arrow != null) {
            // The arrowhead starts at the line's foot, goes 8dp left along the bottom, up to an
            // apex 8dp above the edge, down to 8dp right of the foot, then closes. With density 2
            // the corners are (714,400), (730,384) and (746,400).
            arrow.moveTo(w * 0.73f, h);
        }
        Path arrowLeft = this.arrowPath;
        if (arrowLeft != null) {
            arrowLeft.lineTo((w * 0.73f) - (8 * getContext().getResources().getDisplayMetrics().density), h);
        }
        Path arrowTip = this.arrowPath;
        if (arrowTip != null) {
            arrowTip.lineTo(w * 0.73f, h - (8 * getContext().getResources().getDisplayMetrics().density));
        }
        Path arrowRight = this.arrowPath;
        if (arrowRight != null) {
            arrowRight.lineTo((w * 0.73f) + (8 * getContext().getResources().getDisplayMetrics().density), h);
        }
        Path arrowClosed = this.arrowPath;
        if (arrowClosed != null) {
            arrowClosed.close();
        }
        // The center uses the same x and y as the stroke's end. With the example numbers the dots
        // are centered at (832,43) with radii of 13px and 8px, as drawn in onDraw.
        this.center = new PointF((0.845f * ((float) w)) - (6.5f * getContext().getResources().getDisplayMetrics().density), 21.5f * getContext().getResources().getDisplayMetrics().density);
    }
}
