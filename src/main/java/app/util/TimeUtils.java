package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date headers and the "is this time label needed" checks of message lists. Times are epoch
 * milliseconds.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * True when the two times are less than a minute apart, so the later row needs no time label
     * of its own.
     */
    public static boolean isMinuteChanged(long time, long otherTime) {
        return Math.abs(time - otherTime) < 60 * 1000L;
    }

    /**
     * True when the two times are less than five minutes apart, so they share one time label.
     */
    public static boolean isCloseTime(long time, long otherTime) {
        return Math.abs(time - otherTime) < 5 * 60 * 1000L;
    }

    /**
     * The day as "yyyy-MM-dd".
     */
    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * True when both times fall on the same calendar day of the device's time zone.
     */
    public static boolean isSameDay(long time, long otherTime) {
        return format(time).equals(format(otherTime));
    }
}
