/*
 * Overlay that draws rule-of-thirds lines in translucent white, switched by setShowGrid; each draw
 * also records how much taller than wide the view is.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGrid extends View {
    public Paint gridPaint;

    public CameraGrid(Context context) {
        this(context, null);
    }

    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        // Alpha is set after the colour because setColor also sets alpha; 120 of 255 is about 47%
        // opaque.
        gridPaint.setAlpha(120);
        gridPaint.setStrokeWidth(1);
    }

    public boolean showGrid = true;

    public int getTopWidth() {
        return topWidth;
    }

    /**
     * Stays 0 until a draw sees a height greater than the width, and isn't reset afterwards; e.g.
     * 1080 by 1440 gives 360.
     */
    public int topWidth = 0;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int weight = getWidth();
        int height = getHeight();
        if (weight < height) {
            topWidth = height - weight;
        }
        if (showGrid) {
            // Integer division: a width of 1000 puts the lines at x 333 and 666.
            canvas.drawLine(weight / 3, 0, weight / 3, height, gridPaint);
            canvas.drawLine(weight * 2 / 3, 0, weight * 2 / 3, height, gridPaint);
            canvas.drawLine(0, height / 3, weight, height / 3, gridPaint);
            canvas.drawLine(0, 2 * height / 3, weight, 2 * height / 3, gridPaint);
        }
    }


    /**
     * Doesn't invalidate; the change shows on the next redraw.
     */
    public void setShowGrid(boolean show) {
        showGrid = show;
    }

}
