/*
 * Titled score row for two teams, built on BaseLayout: the constructor copies the title attribute
 * into the title text, and setScores writes each team's score when one is given. findCachedView
 * memoizes child lookups by id in viewCache, so each view is searched for once. A missing view
 * returns null and is not cached, so later calls search again.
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

public final class BasketPartScoreView extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            } else {
                cache.put(id, view);
                return view;
            }
        }
        return view;
    }

    public BasketPartScoreView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BasketPartScoreView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BasketPartScoreView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        // The attributes are read into locals before recycle, because the TypedArray can't be used
        // after it.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableResources.BasketPartScoreView);
        String string = obtainStyledAttributes.getString(StyleableResources.BasketPartScoreView_title);
        obtainStyledAttributes.recycle();
        // If the title view isn't found, setText on the cast null throws and the catch drops the
        // exception, so construction still completes.
        try {
            String string2 = string;
            ((TextView) findCachedView(ViewIds.tv_part_title)).setText(string2);
        } catch (Exception exception) {
        }

    }

    public BasketPartScoreView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Bit 1 of the mask nulls the first score and bit 2 nulls the second. A null score leaves that
     * text untouched, so mask 3 changes nothing.
     */
    public static void setScores$default(BasketPartScoreView basketPartScoreView, Integer firstTeamScore, Integer secondTeamScore, int i, Object obj) {
        if ((i & 1) != 0) {
            firstTeamScore = null;
        }
        if ((i & 2) != 0) {
            secondTeamScore = null;
        }
        basketPartScoreView.setScores(firstTeamScore, secondTeamScore);
    }

    /**
     * Each branch yields the decimal text; e.g. 0 gives "0" and 87 gives "87".
     */
    public final void setScores(Integer firstTeamScore, Integer secondTeamScore) {
        String valueOf;
        Object obj = null;
        if (firstTeamScore != null) {
            int intValue = firstTeamScore.intValue();
            TextView textView = (TextView) findCachedView(ViewIds.tv_first_score);
            if (intValue == 0) {
                obj = "0";
            } else {
                obj = firstTeamScore;
            }
            valueOf = String.valueOf(obj);
            textView.setText(valueOf);
        }
        if (secondTeamScore != null) {
            int intValue = secondTeamScore.intValue();
            TextView textView = (TextView) findCachedView(ViewIds.tv_second_score);
            if (intValue == 0) {
                obj = "0";
            } else {
                obj = secondTeamScore;
            }
            valueOf = String.valueOf(obj);
            textView.setText(valueOf);
        }
    }

    /**
     * Layout resource id returned to BaseLayout.
     */
    @Override
    public int getLayoutId() {
        return LayoutIds.view_basket_part_score;
    }
}
