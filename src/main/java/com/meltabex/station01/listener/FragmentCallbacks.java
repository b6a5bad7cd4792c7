package com.meltabex.station01.listener;

/**
 * Keyboard changes passed on to a fragment by its host.
 */
public interface FragmentCallbacks {
    void onKeyboardVisibilityChanged(boolean opened, int statusBarHeight);

    void onKeyboardHeightChanged(int height);
}
