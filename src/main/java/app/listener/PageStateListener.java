package app.listener;

/**
 * A fragment told when its page is selected and when the pager's scroll state changes.
 */
public interface PageStateListener {
    void onPageSelected(int position);

    void onStateChanged(boolean isScrolling, int timers);
}
