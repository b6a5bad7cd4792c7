/*
 * Draws a self-animating three-dot loading indicator. Each onDraw paints three dots around the
 * view's center in white at three alpha levels, schedules the next redraw 200ms later while the
 * view is visible, and advances the frame counter. The dot size comes from the styleable radius
 * attribute, read once in the constructor. The frame counter is the state carried from one draw to
 * the next.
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

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewCallLoading extends View {
    @NotNull
    public Map<Integer, View> childViews;

    @NotNull
    public final Paint paint;
    /**
     * Read from the radius attribute. It defaults to 0 when the attribute is absent, which makes
     * every dot zero-sized.
     */
    public float dotRadius;

    /**
     * The frame counter; frame % 3 decides which alpha each dot gets.
     */
    public int frame;

    public ViewCallLoading(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childViews = new LinkedHashMap<>();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.paint = paint;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewCallLoading);
        dotRadius = array.getDimension(R.styleable.ViewCallLoading_radius, 0.0f);
        array.recycle();
    }

    public ViewCallLoading(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCallLoading(@NotNull Context context) {
        this(context, null, 0);
    }

    @Override
    public void onDraw(@Nullable Canvas canvas) {
        if (canvas != null) {
            // Translating to the center makes the dot coordinates relative to it, and all three
            // dots use y=-r/2. Example with r=4px: the centers are at x=-16, -2 and 12, so
            // neighbouring centers are 14px apart with a 6px gap between the dots.
            canvas.translate(((float) getMeasuredWidth()) / 2.0f, ((float) getMeasuredHeight()) / 2.0f);
        }
        // 三个圆点的颜色随帧数轮换
        Iterator it = new IntRange(0, 2).iterator();
        while (it.hasNext()) {
            int index = ((IntIterator) it).nextInt();
            // Each dot maps frame % 3 to a different alpha. For remainder 0 the left, middle and
            // right dots get 40, a6 and 73; for 1 they get 73, 40 and a6; for 2 they get a6, 73
            // and 40. Every frame therefore shows all three alphas, and the brightest one moves
            // one dot to the right per frame, wrapping around.
            if (index != 0) {
                if (index != 1) {
                    if (index == 2) {
                        this.paint.setColor(this.frame % 3 != 0 ? this.frame % 3 != 1 ? this.frame % 3 != 2 ? Color.parseColor("#a6ffffff") : Color.parseColor("#40ffffff") : Color.parseColor("#a6ffffff") : Color.parseColor("#73ffffff"));
                        if (canvas != null) {
                            canvas.drawCircle(3 * this.dotRadius, -this.dotRadius / ((float) 2), this.dotRadius, this.paint);
                        }
                    }
                } else {
                    this.paint.setColor(this.frame % 3 != 0 ? this.frame % 3 != 1 ? this.frame % 3 != 2 ? Color.parseColor("#73ffffff") : Color.parseColor("#73ffffff") : Color.parseColor("#40ffffff") : Color.parseColor("#a6ffffff"));
                    if (canvas != null) {
                        canvas.drawCircle(-this.dotRadius / ((float) 2), -this.dotRadius / ((float) 2), this.dotRadius, this.paint);
                    }
                }
            } else {
                this.paint.setColor(this.frame % 3 != 0 ? this.frame % 3 != 1 ? this.frame % 3 != 2 ? Color.parseColor("#40ffffff") : Color.parseColor("#a6ffffff") : Color.parseColor("#73ffffff") : Color.parseColor("#40ffffff"));
                if (canvas != null) {
                    canvas.drawCircle(-this.dotRadius * 4.0f, -this.dotRadius / ((float) 2), this.dotRadius, this.paint);
                }
            }
        }
        // The loop only reschedules while visible and resumes when the view is next drawn.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(200);
        }
        // The counter is incremented after drawing, so the first draw uses frame 0.
        this.frame++;
    }
}
