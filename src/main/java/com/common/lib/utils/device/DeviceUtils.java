/*
 * Static shortcuts that forward screen width and dp conversion to DisplayUtils and the network
 * check to FileNameUtils, adding no logic of their own.
 */
package com.common.lib.utils.device;

import android.content.Context;

import com.base.util.file.FileNameUtils;

import common.util.DisplayUtils;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.Companion.getScreenWidth(context);
    }

    public static float dp2px(Context context, float dp) {
        return DisplayUtils.Companion.dp2px(context, dp);
    }

    public static boolean isNetworkAvailable(Context context) {
        // False for a null context, a missing connectivity service or no connected active network.
        return FileNameUtils.isNetworkAvailable(context);
    }
}
