package com.meltabex.station01.impl;

/**
 * Hooks of the private chat page of the match detail screen.
 */
public interface ChatPage {
    /** code -1 when the chat page is the one shown. */
    void onMatchResult(int code);

    void onItemSelected(boolean flag, int position);
}
