/*
 * View that draws a white 1 dp outline around its measured bounds. In squareMode 1, the default,
 * it measures its height from the width spec so the box is square.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.res.values.StyleableResources;
import common.util.DisplayUtils;

public class StokeView extends View {
    public Paint paint;

    //是否设置正方形模式
    public int squareMode = 1;
    public Context context;

    public StokeView(Context context) {
        this(context, null);
    }

    public StokeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableResources.StokeView);
        squareMode = t.getInt(StyleableResources.StokeView_squareMode, 1);
        t.recycle();
        // Stored before initPaint, which reads this field to convert the stroke width from dp.
        this.context = context;
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE); //设置画空心笔
        paint.setStrokeWidth(DisplayUtils.Companion.dp2px(context, 1.0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareMode == 1) {
            // Passing the width spec twice makes the height follow the width. For example, an
            // exact 200 px width gives a 200 × 200 view whatever height the layout asked for.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
