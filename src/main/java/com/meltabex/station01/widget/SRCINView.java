/*
 * Paints the background color over the whole view, then cuts a transparent notch into the bottom
 * edge: a band 8 dp tall, inset 8 dp from each side, plus a quarter disc at each end, giving the
 * opening rounded top corners. Each cut is drawn with fillPaint into its own layer and is erased
 * from the background when that layer is restored through clearPaint's DST_OUT mode. All of this
 * happens inside one outer layer, and super.onDraw is not called, so no drawable is painted.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ColorIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SRCINView extends androidx.appcompat.widget.AppCompatImageView {

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    /**
     * How much each cut clears follows this color's alpha, since DST_OUT keeps destination × (1 −
     * source alpha).
     */
    public final Paint fillPaint;

    /**
     * Draws no shapes; saveLayer gets it so that restore composites the layer with DST_OUT,
     * erasing the background wherever the layer holds fill.
     */
    public final Paint clearPaint;

    public SRCINView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint fill = new Paint();
        int colorFill = ColorIds.colorFill;
        Context fillContext = this.getContext();
        fill.setColor(ContextCompat.getColor(fillContext, colorFill));
        fill.setDither(true);
        fill.setAntiAlias(true);
        this.fillPaint = fill;
        Paint clear = new Paint();
        clear.setDither(true);
        clear.setAntiAlias(true);
        int clearColorId = ColorIds.colorFill;
        Context clearContext = this.getContext();
        clear.setColor(ContextCompat.getColor(clearContext, clearColorId));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.clearPaint = clear;
    }

    public SRCINView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public SRCINView(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    // Fills the background, then erases a strip with rounded ends along the bottom edge.
    @Override
    public void onDraw(Canvas canvas) 
    {
        if (canvas != null) 
        {
            // Outer layer with no paint: it gathers the background and the cuts, and the final
            // restore puts it onto the view.
            canvas.saveLayer(0.0F, 0.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), (Paint) null);
        }
        if (canvas != null) 
        {
            int backgroundColorId = ColorIds.colorBackground;
            Context backgroundContext = this.getContext();
            canvas.drawColor(ContextCompat.getColor(backgroundContext, backgroundColorId));
        }
        if (canvas != null) {
            int margin = 8;
            // At density 2.625 the margin is 21 px, so on a 1080 × 200 view this band layer is
            // (21, 179, 1059, 200).
            canvas.saveLayer((float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight(), this.clearPaint);
        }
        if (canvas != null) {
            int margin = 8;
            canvas.drawRect((float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight(), this.fillPaint);
        }
        if (canvas != null) {
            canvas.restore();
        }
        if (canvas != null) {
            int margin = 8;
            canvas.saveLayer(0.0F, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight(), this.clearPaint);
        }
        if (canvas != null) {
            int margin = 8;
            // The oval is centered on (8 dp, bottom) with radius 8 dp; sweeping −180° from the top
            // covers its left half, and the layer clips that to the upper-left quarter disc.
            canvas.drawArc(0.0F, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, 2 * ((float)margin * this.getContext().getResources().getDisplayMetrics().density), (float) this.getMeasuredHeight() +(float)margin * this.getContext().getResources().getDisplayMetrics().density, -90.0F, -180.0F, true, this.fillPaint);
        }

        if (canvas != null) 
        {
            canvas.restore();
        }
        if (canvas != null) {
            int margin = 8;
            canvas.saveLayer((float) this.getMeasuredWidth() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), this.clearPaint);
        }

        if (canvas != null) 
        {
            int margin = 8;
            // Mirror of the left end: sweeping +180° from the top covers the right half, clipped
            // by the layer to the upper-right quarter.
            canvas.drawArc((float) this.getMeasuredWidth() -(float)margin * this.getContext().getResources().getDisplayMetrics().density * 2, (float) this.getMeasuredHeight() -(float)margin * this.getContext().getResources().getDisplayMetrics().density, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight() +(float)margin * this.getContext().getResources().getDisplayMetrics().density, -90.0F, 180.0F, true, this.fillPaint);
        }

        if (canvas != null) 
        {
            canvas.restore();
        }
        if (canvas != null) {
            // Four saveLayer calls need four restores; this one closes the outer layer, and
            // dropping any restore would leave a layer unrestored.
            canvas.restore();
        }

    }

    // Drawable changes do not trigger a redraw.
    @Override
    public void invalidateDrawable(Drawable who) {
    }
}
