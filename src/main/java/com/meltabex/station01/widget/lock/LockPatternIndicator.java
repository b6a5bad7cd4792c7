/*
 * Draws nine dots in a 3 x 3 grid, blue for each index that setIndicator took from a pattern's
 * cells and light grey otherwise, and resetIndicator greys them all. The cells are kept as a set,
 * so order and repeats are not shown.
 */
package com.meltabex.station01.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A small 3 x 3 grid that shows which points a pattern holds. */
public class LockPatternIndicator extends View {
    private final Set<Integer> cells = new HashSet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<? extends LockPatternView.PatternCell> pattern) {
        cells.clear();
        for (LockPatternView.PatternCell cell : pattern) {
            cells.add(cell.getIndex());
        }
        invalidate();
    }

    public void resetIndicator() {
        cells.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(cells.contains(i) ? Color.rgb(30, 136, 229) : Color.LTGRAY);
            // Index i sits in column i % 3 and row i / 3, so index 5 is drawn at the centre of
            // column 2, row 1.
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, Math.min(w, h) / 4, paint);
        }
    }
}
