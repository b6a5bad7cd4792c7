package com.meltabex.station01.impl;

/**
 * Paging hooks of a page of the match detail screen.
 */
public interface PageHooks {
    void onPageChanged(int curIndex);

    void onVisibilityChanged(boolean visible, int curIndex);
}
