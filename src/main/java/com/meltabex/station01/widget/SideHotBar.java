/*
 * Draws a vertical index bar of "#" and A–Z, giving each entry an equal slice of the view height,
 * and reports which entry a finger is over. dispatchTouchEvent maps the touch y to an index,
 * stores it in selectedIndex and invalidates the view. onDraw reads that index and draws the
 * current letter in bold black. The listener hears onLetterTouched whenever the index changes
 * during a touch, and onLetterReleased on up or cancel. The "#" entry is painted from a bitmap
 * decoded once in the constructor.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.DrawableRes;
import common.util.DisplayUtils;

public class SideHotBar extends View {

    //触摸事件
    public interface OnLetterTouchListener {
        void onLetterTouched(String letter);

        void onLetterReleased(String letter);
    }

    // # 和26个字母
    public static String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Set through setOnTouchingLetterChangedListener and may stay null, in which case touches only
     * redraw the bar.
     */
    public OnLetterTouchListener listener;

    /**
     * -1 means nothing is highlighted; it returns to -1 on release, so the bar then draws every
     * letter grey again.
     */
    public int selectedIndex = -1;
    public final Paint paint = new Paint();
    public Bitmap hashIcon;

    public SideHotBar(Context context) {
        this(context, null);
    }

    public SideHotBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideHotBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hashIcon = BitmapFactory.decodeResource(context.getResources(), DrawableRes.sideHash);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY(); // 点击y坐标
        final int oldSelectedIndex = selectedIndex;
        final OnLetterTouchListener listener = this.listener;
        // Casting truncates toward zero. With a height of 540, a touch at y = 100 gives 100 / 540
        // * 27 = 5.0, which is index 5, "E". A touch a few pixels above the top still gives 0,
        // while a touch below the bottom gives 27 or more.
        final int newSelectedIndex = (int) (y / getHeight() * letters.length); //点击y坐标所占总高度的比例 * 子列表个数--->当前触摸字母的索引
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                selectedIndex = -1;
                invalidate();
                if (listener != null) {
                    try {
                        // When the finger is lifted outside the bar, the index is out of range and
                        // the array access throws; the catch then drops the release callback.
                        listener.onLetterReleased(letters[newSelectedIndex]);
                    } catch (Exception ignored) {

                    }
                }
                break;
            }
            default: {
                // Only a change of index fires onLetterTouched, so sliding within one letter's
                // slice sends a single callback, and out-of-range positions leave the previous
                // selection in place.
                if (oldSelectedIndex != newSelectedIndex) {
                    if (newSelectedIndex >= 0 && newSelectedIndex < letters.length) {
                        if (listener != null) {
                            try {
                                listener.onLetterTouched(letters[newSelectedIndex]);
                            } catch (Exception ignored) {

                            }
                        }
                        selectedIndex = newSelectedIndex;
                        invalidate();
                    }
                }
                break;
            }
        }
        // Returning true claims the whole gesture, so move and up events keep arriving here even
        // after the finger leaves the bar.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();    //获取对应高度
        final int width = getWidth();    //获取对应宽度
        // This is integer division: a 540 px view gives 20 px per entry. The baseline of entry i
        // sits at the bottom of its slice, so "A" (i = 1) is drawn at y = 40.
        final int singleHeight = height / letters.length;    //获取每一个字母的高度
        for (int i = 0; i < letters.length; i++) {
            // The text size is set at the top of every pass because paint.reset() at the end of
            // each letter clears it, and measureText below needs it to centre the entry.
            paint.setTextSize(DisplayUtils.sp2px(getContext(), 12.0f));
            float x = width / 2.0f - paint.measureText(letters[i]) / 2;
            float y = singleHeight * i + singleHeight;
            if ("#".equals(letters[i])) {
                int hashHeight = hashIcon.getHeight();
                // The hash bitmap is centred vertically on the slice's baseline and shares the
                // left x that came from measuring "#" as text.
                canvas.drawBitmap(hashIcon, x, y - hashHeight / 2.0f, null);
            } else {
                paint.setColor(Color.rgb(33, 65, 98));
                paint.setColor(0xff8b8b8b);
                paint.setAntiAlias(true);
                paint.setTextSize(DisplayUtils.sp2px(getContext(), 12.0f));
                // 选中的状态
                if (i == selectedIndex) {
                    paint.setColor(Color.BLACK);
                    paint.setFakeBoldText(true);
                }
                // x坐标等于中间-字符串宽度的一半.
                canvas.drawText(letters[i], x, y, paint);
                // Resetting drops the bold and the colour of a selected letter so they do not
                // carry over to the next one.
                paint.reset();// 重置画笔
            }
        }
    }

    public void setOnTouchingLetterChangedListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }
}
