/*
 * Turns dp into pixels for the current device by passing the value straight to DisplayUtils.dp2px.
 */
package com.common.base.util.display;

import android.content.Context;

import common.util.DisplayUtils;

public final class DpConverter {
    private DpConverter() {
    }

    /**
     * dp to px, as DisplayUtils.dp2px.
     */
    public static float toPx(Context context, float dp) {
        return DisplayUtils.Companion.dp2px(context, dp);
    }
}
