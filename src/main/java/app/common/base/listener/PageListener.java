package app.common.base.listener;

/**
 * A fragment told when its page is selected.
 */
public interface PageListener {
    void onPageSelected(int position);
}
