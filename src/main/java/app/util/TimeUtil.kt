package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeUtil {
    companion object {
        /**
         * Epoch milliseconds as "yyyyMMddHHmmss", for file names.
         */
        fun formatTime(timeMillis: Long): String =
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(timeMillis))
    }
}
