/*
 * Draws a route that runs the full height of the view at 27% of the width: a stroke from the
 * bottom edge to the top, a filled downward-pointing arrowhead hanging from the top edge, and two
 * concentric dots 3dp above the bottom. The stroke and arrow come from paths built in
 * onSizeChanged. The dots are computed in onDraw from the measured size on every draw, so they
 * appear even before the paths exist. One Paint is shared by every step.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewAutoLineUser extends View {
    @NotNull
    public Map<Integer, View> childViews;

    @NotNull
    public final Paint paint;

    @Nullable
    public Path linePath;

    @Nullable
    public Path arrowPath;

    public ViewAutoLineUser(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap<>();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#70A70E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        this.paint = paint;
    }

    public ViewAutoLineUser(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewAutoLineUser(@NotNull Context context) {
        this(context, null, 0);
    }

    /**
     * Resetting the style to STROKE first matters because the previous frame ends with the paint
     * on FILL. The dots set only the color, so they are filled when the arrow path exists and
     * stroked otherwise.
     */
    @Override
    public void onDraw(@Nullable Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        Path line = this.linePath;
        if (line != null) {
            this.paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                canvas.drawPath(line, this.paint);
            }
        }
        Path arrow = this.arrowPath;
        if (arrow != null) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.parseColor("#70A70E"));
            if (canvas != null) {
                canvas.drawPath(arrow, this.paint);
            }
        }
        this.paint.setColor(Color.parseColor("#70A70E"));
        if (canvas != null) {
            // The dots are centered 3dp above the measured bottom with radii of 6dp and 3dp. With
            // density 2 and a 300px-tall view, the center y is 294 and the radii are 12px and 6px.
            canvas.drawCircle(getMeasuredWidth() * 0.27f, getMeasuredHeight() - (3 * getContext().getResources().getDisplayMetrics().density), 6 * getContext().getResources().getDisplayMetrics().density, this.paint);
        }
        this.paint.setColor(Color.parseColor("#70A70E"));
        if (canvas != null) {
            canvas.drawCircle(getMeasuredWidth() * 0.27f, getMeasuredHeight() - (3 * getContext().getResources().getDisplayMetrics().density), 3 * getContext().getResources().getDisplayMetrics().density, this.paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Path line = new Path();
        this.linePath = line;
        if (line != null) {
            // Example with w=400 and density 2: the stroke sits at x=108 and runs from y=h to y=0.
            line.moveTo(w * 0.27f, h);
        }
        Path lineEnd = this.linePath;
        if (lineEnd != null) {
            lineEnd.lineTo(w * 0.27f, 0.0f);
        }
        Path arrow = new Path();
        this.arrowPath = arrow;
        // The arrowhead's base lies on the top edge, from 8dp left to 8dp right of the line, and
        // its apex is 8dp down. With density 2 that gives (92,0), (124,0) and (108,16). Instead of
        // close(), the last lineTo returns to the first corner, which gives the fill the same
        // triangle.
        if (arrow != null) {
            arrow.moveTo((w * 0.27f) - (8 * getContext().getResources().getDisplayMetrics().density), 0.0f);
        }
        Path arrowRight = this.arrowPath;
        if (arrowRight != null) {
            arrowRight.lineTo((w * 0.27f) + (8 * getContext().getResources().getDisplayMetrics().density), 0.0f);
        }
        Path arrowTip = this.arrowPath;
        if (arrowTip != null) {
            arrowTip.lineTo(w * 0.27f, 8 * getContext().getResources().getDisplayMetrics().density);
        }
        Path arrowBack = this.arrowPath;
        if (arrowBack != null) {
            arrowBack.lineTo((w * 0.27f) - (8 * getContext().getResources().getDisplayMetrics().density), 0.0f);
        }
    }
}
