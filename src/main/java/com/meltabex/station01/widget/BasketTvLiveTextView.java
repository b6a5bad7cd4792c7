/*
 * AppCompatTextView subclass that adds no behaviour; its constructors only chain through to the
 * three-argument super constructor.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BasketTvLiveTextView extends AppCompatTextView {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public BasketTvLiveTextView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BasketTvLiveTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BasketTvLiveTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Bit 2 of the mask replaces attributeSet with null and bit 4 replaces the style with 0. So
     * the one-argument form (mask 6) passes both defaults, and the two-argument form (mask 4)
     * keeps its attributes.
     */
    public BasketTvLiveTextView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

}
