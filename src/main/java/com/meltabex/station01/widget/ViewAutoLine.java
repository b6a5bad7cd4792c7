/*
 * Draws an L-shaped route in one paint color: a stroke rises from the bottom at 52% of the width
 * to a height derived from the status bar, then turns right until 55.5dp short of the right edge.
 * A filled triangular arrowhead sits at the stroke's bottom start. onSizeChanged rebuilds both
 * paths for the new size, and onDraw draws them; before the first sizing it draws nothing.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import common.util.DisplayUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewAutoLine extends View {
    @NotNull
    public Map<Integer, View> childViews;

    @NotNull
    public final Paint paint;
    @Nullable
    public Path strokePath;
    @Nullable
    public Path fillPath;

    public ViewAutoLine(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    public ViewAutoLine(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAutoLine(@NotNull Context context) {
        this(context, null, 0);
    }

    /**
     * The shared paint keeps the color set in the constructor, and only the style is switched per
     * path. The stroke step must set STROKE each time because the previous frame left the paint on
     * FILL.
     */
    @Override
    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        Path stroke = this.strokePath;
        if (stroke != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            if (canvas != null) {
                canvas.drawPath(stroke, this.paint);
            }
        }
        Path fill = this.fillPath;
        if (fill != null) {
            this.paint.setStyle(Paint.Style.FILL);
            if (canvas != null) {
                canvas.drawPath(fill, this.paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.strokePath = new Path();
        DisplayUtils.Companion converter = DisplayUtils.Companion;
        Context context = getContext();
        // 横线位于顶部偏移加上 44dp 标题栏的中间
        float lineY = converter.statusBarHeight(context) + ((44 * getContext().getResources().getDisplayMetrics().density) / 2);
        Path stroke = this.strokePath;
        if (stroke != null) {
            // Example with w=1080, h=600, density 3 and a status-bar height of 72: x is 561.6. The
            // stroke rises from y=600 to 72+66=138, then runs right to x=1080-166.5=913.5.
            stroke.moveTo(w * 0.52f, h);
        }
        Path strokeUp = this.strokePath;
        if (strokeUp != null) {
            strokeUp.lineTo(w * 0.52f, lineY);
        }
        Path strokeRight = this.strokePath;
        if (strokeRight != null) {
            strokeRight.lineTo(w - (55.5f * getContext().getResources().getDisplayMetrics().density), lineY);
        }
        Path fill = new Path();
        this.fillPath = fill;
        // The arrow goes from the bottom center to the base's left corner, up to an apex 8dp high,
        // to the base's right corner, then closes. With density 3 the base spans 537.6 to 585.6 on
        // the bottom edge and the apex is at y=h-24.
        fill.moveTo(w * 0.52f, h);
        Path fillLeft = this.fillPath;
        fillLeft.lineTo((w * 0.52f) - (8 * getContext().getResources().getDisplayMetrics().density), h);
        Path fillTip = this.fillPath;
        fillTip.lineTo(w * 0.52f, h - (8 * getContext().getResources().getDisplayMetrics().density));
        Path fillRight = this.fillPath;
        fillRight.lineTo((w * 0.52f) + (8 * getContext().getResources().getDisplayMetrics().density), h);
        Path fillClosed = this.fillPath;
        fillClosed.close();
    }
}
