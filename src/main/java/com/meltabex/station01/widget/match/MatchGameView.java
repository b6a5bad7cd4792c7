/*
 * A ConstraintLayout that logs a message each time it is built and then adds one TextView showing
 * the text "MatchGameView".
 */
package com.meltabex.station01.widget.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MatchGameView extends ConstraintLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    public MatchGameView(Context context) {
        this(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
    }

    public MatchGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs for every instance, whichever public constructor is used.
        LogUtil.companion.log("Nelvori", "init MatchGameView");
        TextView view = new TextView(context);
        view.setText("MatchGameView");
        this.addView((View)view);
    }

    // Default-argument constructor: each bit set in mask selects the default for that argument
    public MatchGameView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // The one-argument constructor passes mask 2, so attrs falls back to null here.
        this(context, (mask & 2) != 0 ? null : attrs);
    }
}
