/*
 * Draws a centered row of four circles that show how many characters of a PIN have been typed.
 * Typed positions are blue and filled, the rest are grey outlines, and all four turn filled red
 * while a shake is active. setInputText and shake only store state and request a redraw on the
 * next animation frame. onDraw then reads that state and recolors one shared Paint before each
 * circle. A shake lasts until a reset posted 300 ms later clears it.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

//自定义密码框view
public final class NumberCountView extends View {
    /**
     * Only its length affects drawing; null and empty both give four outlines, and characters past
     * the fourth are not shown.
     */
    public String inputText;
    /**
     * Nonzero while the red error state is shown; shake sets it to 1 and resetShake sets it to 0.
     */
    public int shaking;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public float dotRadius;
    public float dotGap;
    /**
     * One Paint shared by all four circles; onDraw resets its color and style before each circle.
     */
    public final Paint paint;

    public NumberCountView(Context context) {
        this(context, null, 0, 6, null);
    }

    public NumberCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    // Applies the default arguments selected by the mask bits
    public NumberCountView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public NumberCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#AFB3BB"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.paint=paint;
        // Sizes are given in dp and converted with the screen density; at density 2 the gap is 38
        // px, the radius 12 px and the stroke 1 px.
        this.dotGap =  19f * context.getResources().getDisplayMetrics().density;
        this.dotRadius = 6f * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(0.5f * context.getResources().getDisplayMetrics().density);
    }

    public final void setInputText(String text) {
        inputText = text;
        postInvalidateOnAnimation();
    }

    private void resetShake() {
        this.shaking = 0;
        postInvalidateOnAnimation();
    }

    public final void shake() {
        this.shaking = 1;
        postInvalidateOnAnimation();
        // Each call posts its own reset, so the red state ends when the earliest pending reset
        // runs, 300 ms after the first of several quick calls.
        postDelayed(this::resetShake, 300);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Left edge that centers the row: the row is four diameters plus three gaps wide, and half
        // of that is two diameters plus 1.5 gaps. With width 400, radius 12 and gap 38 this gives
        // 200 - 48 - 57 = 95.
        float measuredWidth = ((((float) getMeasuredWidth()) / 2.0f) - (2.0f * (2.0f * this.dotRadius))) - (1.5f * this.dotGap);
        for (int index = 0; index < 4; index++) {
            // The shake state overrides the typed count for every circle.
            if (shaking == 0) {
                if (!TextUtils.isEmpty(this.inputText)) {
                    String text = this.inputText;
                    Intrinsics.checkNotNull(text);
                    if (text.length() > index) {
                        Paint paint = this.paint;
                        paint.setColor(Color.parseColor("#4398FF"));
                        paint.setStyle(Paint.Style.FILL);
                    } else {
                        Paint emptyPaint = this.paint;
                        emptyPaint.setColor(Color.parseColor("#AFB3BB"));
                        emptyPaint.setStyle(Paint.Style.STROKE);
                    }
                } else {
                    Paint emptyPaint = this.paint;
                    emptyPaint.setColor(Color.parseColor("#AFB3BB"));
                    emptyPaint.setStyle(Paint.Style.STROKE);
                }
            } else {
                Paint errorPaint = this.paint;
                errorPaint.setColor(Color.parseColor("#ED4B65"));
                errorPaint.setStyle(Paint.Style.FILL);
            }
            // Each circle's center moves one diameter plus one gap per index; with the numbers
            // above, circle 0 sits at 107 and circle 1 at 169. The y is one dp above the vertical
            // middle.
            canvas.drawCircle((2.0f * this.dotRadius * ((float) index)) + measuredWidth + this.dotRadius + (((float) index) * this.dotGap), (((float) getMeasuredHeight()) / 2.0f) - getContext().getResources().getDisplayMetrics().density, this.dotRadius, this.paint);
        }
    }
}
