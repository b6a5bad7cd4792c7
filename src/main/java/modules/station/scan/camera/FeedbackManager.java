/*
 * When playBeep is true, plays a 150 ms beep on the notification stream at volume 80, and releases
 * the generator 150 ms later.
 */
package modules.station.scan.camera;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/** The short beep that confirms a scanned code. */
public final class FeedbackManager {

    public static void playFeedback(Activity activity, boolean playBeep) {
        if (playBeep) {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // The release runs on the main thread, whichever thread made the call.
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 150);
        }
    }

    private FeedbackManager() {
    }
}
