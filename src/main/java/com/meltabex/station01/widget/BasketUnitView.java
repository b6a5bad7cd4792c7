/*
 * Row of up to five level tabs, inflated from view_basket_unit. showLevels reveals tabs for a
 * level value, and selectLevel marks one tab from code without notifying anyone. A click on an
 * unselected, visible tab clears the row, selects that tab and passes its 1-based number to
 * childListener. getChildShowCount reads back how far the tabs are shown. Every child is fetched
 * through findCachedView.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BasketUnitView extends LinearLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * A hit comes from the map; a miss falls back to findViewById and is cached only when found,
     * so a missing id returns null every time.
     */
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

    public BasketUnitView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BasketUnitView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public BasketUnitView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The children are inflated into this layout before any lookup, and the first tab starts
        // selected.
        LayoutInflater.from(context).inflate(LayoutIds.view_basket_unit, this);
        ((TextView) findCachedView(ViewIds.tv_first_unit)).setSelected(true);

        TextView textView = (TextView) findCachedView(ViewIds.tv_first_unit);
        // Clicking the already selected tab does nothing. Unlike the other tabs, the first tab's
        // click skips the visibility check.
        textView.setOnClickListener(view -> {
            if (!((TextView) findCachedView(ViewIds.tv_first_unit)).isSelected()) {
                clearSelection();
                ((TextView) findCachedView(ViewIds.tv_first_unit)).setSelected(true);
                // With a null listener the selection still changes, but nothing is reported.
                ChildListener mChildListener = childListener;
                if (mChildListener != null) {
                    mChildListener.onChildSelected(1);
                }
            }
        });

        ((TextView) findCachedView(ViewIds.tv_second_unit)).setOnClickListener(view -> {
            // Hidden tabs ignore clicks.
            if (!((TextView) findCachedView(ViewIds.tv_second_unit)).isSelected()
                    && ((TextView) findCachedView(ViewIds.tv_second_unit)).getVisibility() == View.VISIBLE) {
                // clearSelection runs before setSelected, so the previously selected tab is unset
                // first.
                clearSelection();
                ((TextView) findCachedView(ViewIds.tv_second_unit)).setSelected(true);
                ChildListener mChildListener = childListener;
                if (mChildListener != null) {
                    mChildListener.onChildSelected(2);
                }
            }
        });
        ((TextView) findCachedView(ViewIds.tv_third_unit)).setOnClickListener(view -> {
            if (!((TextView) findCachedView(ViewIds.tv_third_unit)).isSelected()
                    && ((TextView) findCachedView(ViewIds.tv_third_unit)).getVisibility() == View.VISIBLE) {
                clearSelection();
                ((TextView) findCachedView(ViewIds.tv_third_unit)).setSelected(true);
                ChildListener mChildListener = childListener;
                if (mChildListener != null) {
                    mChildListener.onChildSelected(3);
                }
            }
        });
        ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setOnClickListener(view -> {
            if (!((TextView) findCachedView(ViewIds.tv_fourth_unit)).isSelected()
                    && ((TextView) findCachedView(ViewIds.tv_fourth_unit)).getVisibility() == View.VISIBLE) {
                clearSelection();
                ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setSelected(true);
                ChildListener mChildListener = childListener;
                if (mChildListener != null) {
                    mChildListener.onChildSelected(4);
                }
            }
        });
        ((TextView) findCachedView(ViewIds.tv_fifth_unit)).setOnClickListener(view -> {
            if (!((TextView) findCachedView(ViewIds.tv_fifth_unit)).isSelected()
                    && ((TextView) findCachedView(ViewIds.tv_fifth_unit)).getVisibility() == View.VISIBLE) {
                clearSelection();
                ((TextView) findCachedView(ViewIds.tv_fifth_unit)).setSelected(true);
                ChildListener mChildListener = childListener;
                if (mChildListener != null) {
                    mChildListener.onChildSelected(5);
                }
            }
        });
    }

    public BasketUnitView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, ((i2 & 2) != 0 ? null : attributeSet), (i2 & 4) != 0 ? 0 : i);
    }

    /**
     * Bit 2 of the mask sets firstSelect to 0, which is non-null, so the level -1 branch of
     * showLevels still selects the first tab.
     */
    public static void showLevels$default(BasketUnitView basketUnitView, int level, Integer firstSelect, int i, Object obj) {
        if ((i & 2) != 0) {
            firstSelect = 0;
        }
        basketUnitView.showLevels(level, firstSelect);
    }

    /**
     * Set through setChildListener; it receives 1 to 5, and only from tab clicks.
     */
    public ChildListener childListener;

    public interface ChildListener {

        void onChildSelected(int level);

    }

    /**
     * 50 selects the second tab, any other value of 5 or more selects the fifth, and 0 or below
     * leaves every tab cleared; e.g. 7 selects the fifth. The listener is not called.
     */
    public final void selectLevel(int i) {
        clearSelection();
        if (i == 1) {
            ((TextView) findCachedView(ViewIds.tv_first_unit)).setSelected(true);
        } else if (i == 2) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setSelected(true);
        } else if (i == 50) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setSelected(true);
        } else if (i == 3) {
            ((TextView) findCachedView(ViewIds.tv_third_unit)).setSelected(true);
        } else if (i == 4) {
            ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setSelected(true);
        } else if (i >= 5) {
            ((TextView) findCachedView(ViewIds.tv_fifth_unit)).setSelected(true);
        }
    }

    /**
     * Returns the number of the highest visible tab, not a count of visible tabs. With the second
     * and third shown and the fourth and fifth hidden it gives 3; if none of tabs two to five is
     * visible it gives 1.
     */
    public final int getChildShowCount() {
        return ((TextView) findCachedView(ViewIds.tv_fifth_unit)).getVisibility() == View.VISIBLE ? 5 : ((TextView) findCachedView(ViewIds.tv_fourth_unit)).getVisibility() == View.VISIBLE ? 4 : ((TextView) findCachedView(ViewIds.tv_third_unit)).getVisibility() == View.VISIBLE ? 3 : ((TextView) findCachedView(ViewIds.tv_second_unit)).getVisibility() == View.VISIBLE ? 2 : 1;
    }

    /**
     * Runs before each new selection, so that only the new tab ends up selected.
     */
    public final void clearSelection() {
        ((TextView) findCachedView(ViewIds.tv_first_unit)).setSelected(false);
        ((TextView) findCachedView(ViewIds.tv_second_unit)).setSelected(false);
        ((TextView) findCachedView(ViewIds.tv_third_unit)).setSelected(false);
        ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setSelected(false);
        ((TextView) findCachedView(ViewIds.tv_fifth_unit)).setSelected(false);
    }

    /**
     * Only ever makes tabs visible, so a smaller level after a larger one leaves the extra tabs
     * shown. The 50 check comes before the > 4 check, so 50 reveals only the second tab while 6
     * reveals all five. Level 1 selects the first tab without clearing the others, -1 reveals tabs
     * two to four, and 0 or values below -1 change nothing. firstSelect matters only for -1.
     */
    public final void showLevels(int level, Integer firstSelect) {
        if (level == 1) {
            ((TextView) findCachedView(ViewIds.tv_first_unit)).setSelected(true);
        } else if (level == 2) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
        } else if (level == 3) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_third_unit)).setVisibility(View.VISIBLE);
        } else if (level == 4) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_third_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setVisibility(View.VISIBLE);
        } else if (level == 50) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
        } else if (level > 4) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_third_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_fifth_unit)).setVisibility(View.VISIBLE);
        } else if (level == -1) {
            ((TextView) findCachedView(ViewIds.tv_second_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_third_unit)).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.tv_fourth_unit)).setVisibility(View.VISIBLE);
            // Only whether firstSelect is null is checked; any value, including the default 0,
            // selects the first tab.
            TextView textView = (TextView) findCachedView(ViewIds.tv_first_unit);
            if (firstSelect != null) {
                textView.setSelected(true);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public final void setChildListener(ChildListener listener) {
        this.childListener = listener;
    }

}
