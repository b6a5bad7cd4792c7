package modules.station.scan.camera;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The short beep that confirms a scanned code. */
public final class FeedbackManager {

    public static void playFeedback(Activity activity, boolean playBeep) {
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    private FeedbackManager() {
    }
}
