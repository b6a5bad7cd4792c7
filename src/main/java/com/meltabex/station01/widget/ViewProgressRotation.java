/*
 * Draws a ring of eight green dots that spins continuously. Each frame rotates the canvas around
 * the view centre by the current angle and draws the dots. It then adds 3 degrees and asks for
 * another frame, so the animation keeps going while the view is drawn.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewProgressRotation extends View {
    public final int ringColor=0xffED4B65;
    public Paint paint;
    public float rotationAngle;
    public ViewProgressRotation(Context context) {
        this(context,null);
    }

    public ViewProgressRotation(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ViewProgressRotation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        rotationAngle = 0f;
        // 设置画笔颜色
        paint.setColor(Color.parseColor("#70a70e"));
        // 设置抗锯齿
        paint.setAntiAlias(true);
        //防抖动
        paint.setDither(true);
        // 设置画笔样式（填充）
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // 围绕中心旋转画布
        canvas.rotate(rotationAngle % 360, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        // 将原点移到画布中心

        canvas.translate(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        // The dots sit 45 degrees apart on a circle whose radius is a third of the width. Dot i
        // has radius (1 + 0.1 i) times width/20, so with width 200 the circle is about 66.7 px and
        // the radii run from 10 px for dot 0 to 17 px for dot 7.
        float angle = 360;
        float circleCount = 8; // 球的数量
        float angleStep = angle / circleCount; // 每个球的角度间隔
        float ofOne = 1.0f;
        for (int i = 0; i < circleCount; i++) {
            // 计算每个球的位置
            double xOffset = getMeasuredWidth() / 3f * Math.cos(Math.toRadians(i * angleStep));
            double yOffset = getMeasuredWidth() / 3f * Math.sin(Math.toRadians(i * angleStep));
            float radius = ofOne + (i * 0.1f); // 半径随序号递增
            radius *= getMeasuredWidth() / 20f; // 乘以基础半径值
            // 绘制每个球
            canvas.drawCircle((float) xOffset, (float) yOffset,
                    radius, paint);
        }
        // 增加旋转角度，并触发下一次绘制
        rotationAngle += 3;
        // Schedules the next onDraw for the next display frame; the modulo above keeps the applied
        // rotation under 360 even though rotationAngle keeps growing.
        postInvalidateOnAnimation(); // 更新动画
    }
}
