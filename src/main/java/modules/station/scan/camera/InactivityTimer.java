/*
 * Keeps one pending activity.finish on the main looper: construction schedules it, onActivity
 * restarts the five minutes and shutdown cancels it.
 */
package modules.station.scan.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scan screen after five minutes without a scan. */
public final class InactivityTimer {
    private static final long TIMEOUT = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(Activity activity) {
        finish = activity::finish;
        onActivity();
    }

    public void onActivity() {
        // Removing before posting leaves at most one pending finish, so repeated calls only push
        // the deadline back.
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, TIMEOUT);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
