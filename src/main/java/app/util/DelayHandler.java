package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler. delayMillis is the delay it was made for.
 */
public class DelayHandler extends Handler {
    public final long delayMillis;
    private boolean ticking;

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

    /**
     * Ticks: an empty message every delayMillis, handed to handleMessage, until stop.
     */
    public void start() {
        ticking = true;
        removeMessages(0);
        sendEmptyMessageDelayed(0, delayMillis);
    }

    public void stop() {
        ticking = false;
        reset();
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        if (ticking && msg.getCallback() == null && msg.what == 0) {
            sendEmptyMessageDelayed(0, delayMillis);
        }
    }
}
