/*
 * Formats epoch milliseconds as a yyyy-MM-dd day string, using the device's default locale and
 * time zone, with a fresh formatter on each call.
 */
package com.meltabex.station01.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatHelper {
    private DateFormatHelper() {
    }

    /**
     * Epoch milliseconds as the day "yyyy-MM-dd".
     */
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }
}
