/*
 * Text view that can paint its glyphs with a three-color diagonal gradient and can shorten text to
 * five characters. Colors come from styled attributes in the constructor. onLayout rebuilds the
 * shader from those colors and the current size on every layout pass.
 */
package com.meltabex.station01.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.values.StyleableResources;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GradientTextView extends AppCompatTextView {

    public Map<Integer, View> views = new LinkedHashMap<>();
    public int startColor;
    public int endColor;
    public int midColor;

    public GradientTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.gradientTextViewAttrs);
        this.startColor = obtainStyledAttributes.getColor(StyleableResources.gradientTextStartColor, 0);
        this.endColor = obtainStyledAttributes.getColor(StyleableResources.gradientTextEndColor, 0);
        this.midColor = obtainStyledAttributes.getColor(StyleableResources.gradientTextMidColor, 0);
        obtainStyledAttributes.recycle();
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Colors default to 0 when their attribute is absent. So unless both a start and an end
        // color are set, the shader is removed and the normal text color applies; midColor is used
        // even when it is 0.
        if (this.startColor == 0 || this.endColor == 0) {
            getPaint().setShader(null);
            return;
        }
        // The gradient runs from the top-left to the bottom-right corner of the view, and CLAMP
        // extends the edge colors beyond it.
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), new int[]{this.startColor, this.midColor, this.endColor}, null, Shader.TileMode.CLAMP);
        getPaint().setShader(linearGradient);
    }

    /* Shows at most five characters, followed by an ellipsis when the text is longer. */
    @SuppressLint({"SetTextI18n"})
    public final void setLimitText(String str) {
        int length = 0;
        if (str != null) {
            length = str.length();
        }
        // For example, "abcdefg" becomes "abcde...", a string of exactly five characters stays
        // unchanged, and null is passed to setText as is.
        if (length > 5) {
            CharSequence prefix;
            if (str != null) {
                prefix = str.subSequence(0, 5);
            } else {
                prefix = null;
            }
            setText(prefix + "...");
            return;
        }
        setText(str);
    }
}
