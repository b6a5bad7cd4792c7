package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a title band (an index letter, a date, ...) above the first item of each group of a list.
 * Items of one group are next to each other and share the title that getGroupName gives for their
 * adapter position; a null or empty title means the item belongs to no group and gets no band.
 */
public abstract class LetterDecoration extends RecyclerView.ItemDecoration {
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final float density;
    private int titleHeight;

    public LetterDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** The title of the group the item at this adapter position belongs to. */
    public abstract String getGroupName(int position);

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /** The title's text size in pixels. */
    public void setTextSize(int px) {
        textPaint.setTextSize(px);
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    private boolean startsGroup(int position) {
        if (position < 0) {
            return false;
        }
        String name = getGroupName(position);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return position == 0 || !name.equals(getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsGroup(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsGroup(position)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - titleHeight;
            c.drawRect(left, top, right, bottom, backgroundPaint);
            String name = getGroupName(position);
            textPaint.getTextBounds(name, 0, name.length(), textBounds);
            float baseline = top + (titleHeight + textBounds.height()) / 2f;
            c.drawText(name, left + 15 * density, baseline, textPaint);
        }
    }
}
