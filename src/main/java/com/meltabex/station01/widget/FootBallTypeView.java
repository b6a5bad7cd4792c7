/*
 * Shows two scores, a circular progress view and a title inside the layout named by getLayoutId.
 * The title comes from a styled attribute read once in the constructor. updateScore writes both
 * scores as text and passes the away share of the total to the progress view. Every child lookup
 * goes through findCachedView, which keeps found views in the views map.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.colorful.library.widget.BaseLayout;

import app.LayoutIds;
import app.res.values.StyleableResources;
import app.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FootBallTypeView extends BaseLayout {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public FootBallTypeView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FootBallTypeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FootBallTypeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The attribute array is recycled right after the text is read. The title view must
        // already be findable when super returns, since setText is called on the lookup result.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.viewEndLineAttrs);
        String string = obtainStyledAttributes.getString(StyleableResources.viewEndLineText);
        obtainStyledAttributes.recycle();
        ((TextView) findCachedView(ViewIds.titleText)).setText(string);
    }

    public FootBallTypeView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.footBallType;
    }

    public final void updateScore(int homeScore, int awayScore) {
        ((TextView) findCachedView(ViewIds.homeScoreText)).setText(String.valueOf(homeScore));
        ((TextView) findCachedView(ViewIds.awayScoreText)).setText(String.valueOf(awayScore));
        ((CircleProgressView) findCachedView(ViewIds.progressView)).setProgress((((float) awayScore) * 1.0f) / ((float) (homeScore + awayScore)));
    }

    /* Looks up a child view by id and caches the result. */
    public View findCachedView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = findViewById(id);
            // Only non-null results are cached, so an id that is absent is searched again on every
            // call.
            if (view != null) {
                this.views.put(id, view);
            }
        }
        return view;
    }
}
