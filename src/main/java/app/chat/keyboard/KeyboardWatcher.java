package app.chat.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's root view (its decor view) for the soft keyboard opening and closing: after
 * each layout it compares the visible frame with the root's height, and the difference is taken
 * as the keyboard's height when it is more than a quarter of the root.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        /** The keyboard opened, or its height changed while open. */
        void onKeyboardShown(int keyboardHeight, boolean isFullScreen);

        void onKeyboardHidden();
    }

    private final View rootView;
    private final boolean isFullScreen;
    private final Rect visibleFrame = new Rect();
    private KeyboardListener listener;
    private boolean shown = false;
    private int lastHeight = 0;

    /**
     * @param rootView     the window's root view, e.g. activity.window.decorView
     * @param isFullScreen whether the window is shown fullscreen; handed on to onKeyboardShown
     */
    public KeyboardWatcher(View rootView, boolean isFullScreen) {
        this.rootView = rootView;
        this.isFullScreen = isFullScreen;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        int keyboardHeight = rootHeight - visibleFrame.bottom;
        if (rootHeight > 0 && keyboardHeight > rootHeight / 4) {
            // Reported when it opens and when its height changes while it stays open.
            if (!shown || keyboardHeight != lastHeight) {
                shown = true;
                lastHeight = keyboardHeight;
                if (listener != null) listener.onKeyboardShown(keyboardHeight, isFullScreen);
            }
        } else if (shown) {
            shown = false;
            lastHeight = 0;
            if (listener != null) listener.onKeyboardHidden();
        }
    }
}
