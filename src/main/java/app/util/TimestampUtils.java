/*
 * Formats epoch milliseconds as a digits-only "yyyyMMddHHmmss" stamp in the device time zone;
 * Locale.US keeps the digits ASCII.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimestampUtils {
    private TimestampUtils() {
    }

    /**
     * Epoch milliseconds as "yyyyMMddHHmmss", for file names.
     */
    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeMillis));
    }
}
