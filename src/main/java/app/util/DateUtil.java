/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device time zone through one shared
 * instance.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    public static final DateUtil instance = new DateUtil();

    private DateUtil() {
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public final String formatTime(long timeMillis) {
        // Each call builds its own formatter, so callers never share SimpleDateFormat state.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }
}
