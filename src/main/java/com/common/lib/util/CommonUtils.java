package com.common.lib.util;

import android.content.Context;
import android.widget.TextView;

import common.util.DisplayUtils;

/**
 * Screen measures, dp conversion, text-field checks and count texts; see DisplayUtils.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.Companion.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.Companion.getScreenHeight(context);
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static float dpToPx(Context context, float dp) {
        return DisplayUtils.Companion.dp2px(context, dp);
    }

    /**
     * Viewer counts, see DisplayUtils.formatCount.
     */
    public static String formatCount(String count) {
        return DisplayUtils.Companion.formatCount(count);
    }

    /**
     * True when the trimmed text is shorter than minLength, e.g. minLength 11 for a phone number
     * and 1 for "not empty".
     */
    public static boolean isInvalidLength(TextView view, int minLength) {
        return view == null || view.getText().toString().trim().length() < minLength;
    }

    /**
     * True when the field holds no text to send (empty or blanks). The int argument is not used.
     */
    public static boolean validateText(TextView view, int flags) {
        return DisplayUtils.Companion.isEmpty(view, flags);
    }
}
