package com.floatwindow.helper;

import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;

/**
 * Closes the app's floating windows (com.yhao.floatwindow). The app shows two: the voice call
 * window under the library's default tag and the match video window "float_window_video".
 */
public final class FloatWindowHelper {

    private FloatWindowHelper() {
    }

    /** The window with this tag, or null when none is shown. */
    public static IFloatWindow find(String tag) {
        return FloatWindow.get(tag);
    }

    /** Closes the window with this tag; nothing happens when none is shown. */
    public static void dismiss(String tag) {
        FloatWindow.destroy(tag);
    }

    /** Closes every floating window the app shows. */
    public static void dismissAll() {
        FloatWindow.destroy();
        FloatWindow.destroy("float_window_video");
    }
}
