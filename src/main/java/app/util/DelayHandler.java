package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler. delayMillis is the delay it was made for.
 */
public class DelayHandler extends Handler {
    public final long delayMillis;

    public DelayHandler() {
        this(0L);
    }

    public DelayHandler(long delayMillis) {
        super(Looper.getMainLooper());
        this.delayMillis = delayMillis;
    }

    /**
     * Drops every pending callback and message.
     */
    public void reset() {
        removeCallbacksAndMessages(null);
    }
}
