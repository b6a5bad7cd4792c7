package com.meltabex.station01.helper;

import android.os.Build;

public final class RecentChatHelper {
    private RecentChatHelper() {
    }

    /**
     * Whether search-result hints can use Html.FROM_HTML_MODE_LEGACY, which needs Android 7.0.
     */
    public static boolean isUserSearch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
