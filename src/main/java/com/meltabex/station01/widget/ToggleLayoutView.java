package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row with an on/off switch at its end: the row's selected state is the switch's state,
 * and callers flip it themselves from their click listener. The row's android:text is shown as
 * its label; any child views of the layout come before the switch.
 */
public class ToggleLayoutView extends LinearLayout {
    private final SwitchView switchView;

    public ToggleLayoutView(Context context) {
        this(context, null);
    }

    public ToggleLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.parseColor("#333333"));
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        float density = context.getResources().getDisplayMetrics().density;
        switchView = new SwitchView(context);
        addView(switchView, new LayoutParams((int) (44 * density), (int) (24 * density)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The switch stays the last child, after the views the layout put in the row.
        if (indexOfChild(switchView) != getChildCount() - 1) {
            LayoutParams params = (LayoutParams) switchView.getLayoutParams();
            removeView(switchView);
            addView(switchView, params);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        switchView.invalidate();
    }

    /**
     * Draws a rounded track, green when the row is selected and grey otherwise, with a white knob
     * at the matching end.
     */
    private static final class SwitchView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        SwitchView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float r = h / 2f;
            boolean on = isSelected();
            paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#E5E5E5"));
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, r, r, paint);
            paint.setColor(Color.WHITE);
            float inset = h * 0.08f;
            canvas.drawCircle(on ? w - r : r, r, r - inset, paint);
        }
    }
}
