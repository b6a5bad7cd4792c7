/*
 * Clears the stored "is_first_next_day" flag once a day has passed since the saved first-open
 * time, then calls reset, which does nothing.
 */
package app.support;

import android.content.Context;

import app.util.SpUtils;

/* 统计第一天时间 */
public final class FirstDayTrackerKt {

    public static final void init(Context context) {
        checkFirstDay(context);
    }

    public static final void checkFirstDay(Context context) {
        // A missing time reads as 0, so 0 + 86,400,000 ms is below the current clock and a
        // still-true flag is set to false.
        long boot = SpUtils.getLong(context,"first_day_open_time", 0);

        // 首次打开已超过一天时清除标记
        if (boot + 1*24 *3600 *1000 < System.currentTimeMillis() && SpUtils.getBoolean(context, "is_first_next_day", true)) {
            SpUtils.putBoolean(context, "is_first_next_day", false);
        }

        FirstDayTrackerKt.reset(context);
    }

    public static final void clear() {
    }

    public static final void release(Context context) {
    }

    public static final void reset(Context context) {
    }

}
