/*
 * Lets the user draw an unlock pattern across nine points and hands it to an OnPatternListener. A
 * touch down clears the previous pattern and reports the start. Each touch over a point not yet in
 * the pattern appends it, and lifting the finger passes a copy of the cells in the order drawn.
 * The pattern stays on screen until setPattern(DEFAULT) clears it, either when called directly or
 * through the runnable that clearPatternDelayed posts.
 */
package com.meltabex.station01.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of points; a finger drawn across them makes a pattern of their indexes (0 at the
 * top left, row by row). The listener hears the start and, on lifting the finger, the cells.
 */
public class LockPatternView extends View {

    public enum DisplayMode { DEFAULT, ERROR }

    /** One point of the grid. */
    public static final class PatternCell {
        private final int index;

        PatternCell(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Cells are equal by index, which lets pattern.contains use a fresh PatternCell to check
         * whether a point is already taken.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof PatternCell && ((PatternCell) other).index == index;
        }

        @Override
        public int hashCode() {
            return index;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<PatternCell> cells);
    }

    private final List<PatternCell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One runnable instance, so removeCallbacks in clearPatternDelayed and cancelClearPattern can
     * find and drop the one already posted.
     */
    private final Runnable clear = () -> setPattern(DisplayMode.DEFAULT);
    private DisplayMode mode = DisplayMode.DEFAULT;
    private OnPatternListener listener;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** DEFAULT clears the drawn pattern; ERROR shows it in the error colour. */
    public void setPattern(DisplayMode mode) {
        this.mode = mode;
        if (mode == DisplayMode.DEFAULT) {
            pattern.clear();
        }
        invalidate();
    }

    public void clearPatternDelayed(long millis) {
        removeCallbacks(clear);
        postDelayed(clear, millis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clear);
    }

    /** The cell under (x, y), within a third of a cell's size of its centre, or -1. */
    private int cellAt(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        int col = (int) (x / w);
        int row = (int) (y / h);
        if (col < 0 || col > 2 || row < 0 || row > 2) return -1;
        float dx = x - (col + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        // A point counts only within a third of the smaller cell side from its centre, compared
        // squared. In a 300 x 300 view, (160, 40) is about 14 px from the centre of cell 1 and
        // hits it; (190, 40) is about 41 px away, past 33.3, and gives -1.
        return dx * dx + dy * dy <= Math.min(w, h) * Math.min(w, h) / 9 ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = cellAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                mode = DisplayMode.DEFAULT;
                if (listener != null) listener.onPatternStart();
            // ACTION_DOWN has no break and falls through here, so the point under the first touch
            // is added too.
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && !pattern.contains(new PatternCell(index))) pattern.add(new PatternCell(index));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A copy, so clearing the pattern later does not change the list the listener
                // holds; nothing is redrawn here, so the drawn pattern stays visible.
                if (listener != null) listener.onPatternComplete(new ArrayList<>(pattern));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) / 6;
        int on = mode == DisplayMode.ERROR ? Color.rgb(229, 57, 53) : Color.rgb(30, 136, 229);
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.contains(new PatternCell(i)) ? on : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, radius, paint);
        }
        paint.setColor(on);
        // Lines join the cells in the order they were drawn, using the 6 px stroke width set in
        // the constructor.
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1).getIndex();
            int b = pattern.get(i).getIndex();
            canvas.drawLine((a % 3 + 0.5f) * w, (a / 3 + 0.5f) * h, (b % 3 + 0.5f) * w, (b / 3 + 0.5f) * h, paint);
        }
    }
}
