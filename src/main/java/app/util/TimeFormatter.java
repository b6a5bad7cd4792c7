package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for match and schedule times, "last online" ages and call durations.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * A start time in epoch seconds as "MM-dd HH:mm".
     */
    public static String format(int epochSeconds) {
        return formatTime(epochSeconds);
    }

    /**
     * Seconds since the user was last online: under a minute "刚刚", then "N分钟前", "N小时前",
     * "N天前".
     */
    public static String format(long elapsedSeconds) {
        if (elapsedSeconds < 60) {
            return "刚刚";
        }
        if (elapsedSeconds < 3600) {
            return (elapsedSeconds / 60) + "分钟前";
        }
        if (elapsedSeconds < 86400) {
            return (elapsedSeconds / 3600) + "小时前";
        }
        return (elapsedSeconds / 86400) + "天前";
    }

    /**
     * Same text as {@link #format(long)}.
     */
    public static String formatElapsed(long elapsedSeconds) {
        return format(elapsedSeconds);
    }

    /**
     * A match time in epoch seconds as "MM-dd HH:mm".
     */
    public static String formatTime(int epochSeconds) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(epochSeconds * 1000L));
    }

    /**
     * A length in seconds as "mm:ss", or "H:mm:ss" from one hour on. 75 gives "01:15".
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
