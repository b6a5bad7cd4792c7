/*
 * ImageSpan that draws its drawable vertically centred on the text and sizes the line to fit it.
 */
package app.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int id) {
        super(context, id);
    }

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // The text's midpoint is the baseline y plus (ascent+descent)/2, and half the drawable's
        // height is subtracted from it. E.g. y=100, ascent -40, descent 10 and drawable bottom 30
        // give 85-15=70, so the image spans 70 to 100.
        Drawable drawable = this.getDrawable();
        // 使图片相对文字垂直居中
        int newBottom = (((fontMetrics.descent + y) + y) + fontMetrics.ascent) / 2 -
                drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, (newBottom));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bound = this.getDrawable().getBounds();
        // The line metrics are widened around the image: a drawable 40 high and a font height of
        // 48 give 20 and 12, so top and ascent become -32 and bottom and descent become 8. The
        // width is the drawable's right bound.
        if(fm != null) {
            Paint.FontMetricsInt temp = paint.getFontMetricsInt();
            int totalPadding = temp.bottom - temp.top;
            int drawable_padding = (bound.bottom - bound.top) / 2;
            int font_padding = totalPadding / 4;
            fm.top = (-drawable_padding - font_padding);
            fm.ascent = (-drawable_padding - font_padding);
            drawable_padding -= font_padding;
            fm.bottom = drawable_padding;
            fm.descent = drawable_padding;
        }

        return bound.right;
    }
}
