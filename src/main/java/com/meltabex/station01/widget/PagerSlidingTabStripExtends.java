package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip over a ViewPager: one tab per page, titled by the pager adapter's page titles,
 * following the pager and moving it when a tab is tapped.
 */
public class PagerSlidingTabStripExtends extends TabLayout {

    public PagerSlidingTabStripExtends(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        setupWithViewPager(pager);
    }
}
