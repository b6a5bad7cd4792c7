/*
 * Draws a row of 2 dp wide bars, mirrored about the view's vertical center, whose heights follow a
 * travelling sine wave scaled by an amplitude polled from the AmplitudeSource given to
 * setAmpListener. onSizeChanged fixes how many bars fit and where the row starts. onDraw renders
 * every bar from the shared fields and then calls updateAmplitude, which eases the level, advances
 * the phase and posts the next frame. When the input and the level are both 0, a highlight sweeps
 * across the bars instead.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import common.util.DisplayUtils;
import app.ColorIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecordWaveView extends View {

    public Map<Integer, View> views = (Map)(new LinkedHashMap());

    public int barCount;

    public final Paint paint;

    public RecordWaveView.AmplitudeSource ampSource;

    public final float barSpacing;
    public float startOffset;

    public float maxBarHeight;

    /**
     * Grows by speed on each updateAmplitude call; speed is 0.0005 at rest and 0.0005 + 0.0001 ×
     * level otherwise, which gives 0.0012 at the top level of 7.
     */
    public double phase;
    public double speed;

    public float barLevel;
    /**
     * Level actually drawn: it climbs 0.3 per update while below peakAmp, the target of a climb (0
     * means none), and drops 0.1 per update once above the input, so going from 0 to 5 takes 17
     * updates and falling back to 0 takes about 50.
     */
    public float smoothedAmp;
    public float peakAmp;
    public float holdTicks;

    /**
     * Bar index of the idle highlight, taken from the integer part of holdTicks; -1 hides it.
     */
    public int peakIndex;

    public RecordWaveView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        int colorWave = ColorIds.colorWave;
        Context c = this.getContext();
        paint.setColor(ContextCompat.getColor(c, colorWave));
        this.paint = paint;
        DisplayUtils.DpConverter dpConverter = DisplayUtils.INSTANCE;
        Context viewContext = this.getContext();
        this.barSpacing = dpConverter.dpToPx(viewContext, 3.0F);
        // 4 dp in pixels; the highlight stretches a bar by up to 0.8 of this at each end.
        this.maxBarHeight = (float)4 * this.getResources().getDisplayMetrics().density;
        this.peakIndex = -1;
        this.speed = 0.0005;
    }

    public RecordWaveView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }

    public RecordWaveView(Context context) 
    {
        this(context, (AttributeSet)null, 0);
    }

    private final int getAmplitude() {
        return this.ampSource == null ? 0 : ampSource.getValue();
    }

    // Eases the bar level toward the current amplitude and advances the wave phase;
    // while silent, a highlight sweeps across the bars.
    public final void updateAmplitude() {
        int value = this.getAmplitude();
        // Only the top is clamped, so any reading above 7 counts as 7.
        int amp = value > 7 ? 7 : value;
        // A climb starts only when the input exceeds the current level, and a louder reading
        // during a climb raises its target.
        if (this.peakAmp != 0.0F && amp != 0 && this.peakAmp < (float)amp) {
            this.peakAmp = (float)amp;
        } else if (this.peakAmp == 0.0F && amp != 0 && this.smoothedAmp < (float)amp) {
            this.peakAmp = (float)amp;
        }

        if (this.smoothedAmp >= this.peakAmp) {
            this.peakAmp = 0.0F;
        }

        if (this.peakAmp == 0.0F) {
            if (this.smoothedAmp != 0.0F && amp == 0) {
                this.smoothedAmp -= 0.1F;
                this.speed = this.smoothedAmp * 0.0001 + 0.0005;
                if (this.smoothedAmp < 0.0F) {
                    this.smoothedAmp = 0.0F;
                }
            } else if ((float)amp < this.smoothedAmp) {
                this.smoothedAmp -= 0.1F;
            } else {
                this.smoothedAmp = (float)amp;
                // A negative reading can set a negative level, and this check keeps speed at its
                // previous value then.
                if (this.smoothedAmp >= 0.0F) {
                    this.speed = this.smoothedAmp * 0.0001 + 0.0005;
                }
            }
        } else {
            if (this.smoothedAmp < this.peakAmp && this.peakAmp != 0.0F) {
                this.smoothedAmp += 0.3F;
                this.speed = this.smoothedAmp * 0.0001 + 0.0005;
            }

            if (this.smoothedAmp > 7.0F) {
                this.smoothedAmp = 7.0F;
            }
        }

        this.barLevel = this.smoothedAmp;
        // Fully idle: holdTicks gains 0.3 per update, so the highlight moves one bar about every
        // 3.3 frames and restarts at bar 0 once it passes barCount.
        if (this.barLevel == 0.0F && amp == 0 && this.peakAmp == 0.0F) {
            this.speed = 0.0005;
            this.holdTicks += 0.3F;
            int hold = (int)this.holdTicks;
            this.peakIndex = hold;
            if (this.peakIndex > this.barCount) {
                this.peakIndex = 0;
                this.holdTicks = 0.0F;
            }

            this.barLevel = 0.0F;
        } else {
            this.peakIndex = -1;
            this.holdTicks = 0.0F;
        }

        this.phase += this.speed;
        // Requests another frame, whose onDraw calls back here, so the view keeps animating.
        this.postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) 
    {
        int index = 0;

        for(int count = this.barCount; index < count; ++index) 
        {

            // Math.sin receives the toDegrees value, so a phase step of 0.0005 moves its argument
            // by about 0.0286.
            double m = Math.abs(Math.sin(Math.toDegrees(this.phase + (double)this.startOffset + (double)(this.barSpacing * (float)index))));
            int n = (index + 1) % 9;
            // Fixed envelope repeating every 9 bars, with multipliers 1 2 3 4 5 4 3 2 0 from index
            // 0, so at level 7 the tallest bars extend up to 35 px at each end.
            float f = (float)n <= 5.0F ? (float)n * this.barLevel : (10.0F - (float)n) * this.barLevel;
            float p = 0.0F;
            // The highlight lengthens the bar at peakIndex by 0.8 of maxBarHeight, and the bars 1,
            // 2 and 3 away by 0.6, 0.4 and 0.2.
            if (this.peakIndex != -1) 
            {
                if (index == this.peakIndex) 
                {
                    p = this.maxBarHeight * 0.8F;
                } 
                else if (this.peakIndex - 1 != index && this.peakIndex + 1 != index) 
                {
                    if (this.peakIndex - 2 != index && this.peakIndex + 2 != index) {
                        if (this.peakIndex - 3 != index) 
                        {
                            int peak = this.peakIndex;
                            int farRight = peak + 3;
                            if (farRight == index) 
                            {
                                p = this.maxBarHeight * 0.2F;
                            }
                        } 
                        else 
                        {
                            p = this.maxBarHeight * 0.2F;
                        }
                    } 
                    else 
                    {
                        p = this.maxBarHeight * 0.4F;
                    }
                } 
                else 
                {
                    p = this.maxBarHeight * 0.6F;
                }
            }

            float left = this.startOffset + this.barSpacing * (float)index;
            DisplayUtils.DpConverter dpConverter = DisplayUtils.INSTANCE;
            Context ctx = this.getContext();

            double baseY = (double)((float)(RecordWaveView.this.getMeasuredHeight() / 2.0F) - dpConverter.dpToPx(ctx, 4.0F));



            // Each bar spans the center ± 4 dp plus the wave and highlight offsets, so at level 0
            // it is an 8 dp tall stub.
            float top = (float)((double)baseY - m * (double)f - (double)p);
            ctx = this.getContext();
            float right = (this.startOffset + this.barSpacing * (float)index) + dpConverter.dpToPx(ctx, 2.0F);
            dpConverter = DisplayUtils.INSTANCE;
            ctx = this.getContext();
            float bottom = (RecordWaveView.this.getMeasuredHeight() / 2.0F + dpConverter.dpToPx(ctx, 4.0F));
            ctx = this.getContext();
            float radius = dpConverter.dpToPx(ctx, 1.0F);
            ctx = this.getContext();
            canvas.drawRoundRect(left, top, right, (float)((double)bottom + m * (double)f + (double)p), radius, dpConverter.dpToPx(ctx, 1.0F), this.paint);
        }

        this.updateAmplitude();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // If 3 dp is 9 px and w is 1080, 120 bars fit and the even count drops to 119; a width
        // under 3 dp gives 0, which becomes -1, and no bars are drawn.
        this.barCount = (int)Math.floor((double)((float)w / DisplayUtils.INSTANCE.dpToPx(this.getContext(), 3.0F)));
        // Keep an odd number of bars so the wave is centered.
        if (this.barCount % 2 != 1) 
            --this.barCount;
        // Centers the row: (1080 − 119 × 9) / 2 = 4.5 px on the left.
        this.startOffset = ((float)w - (float)this.barCount * this.barSpacing) / 2.0F;
    }

    public final void setAmpListener(AmplitudeSource listener) {
        this.ampSource = listener;
    }

    public interface AmplitudeSource {

        int getValue();
    }
}
