package app.sports.core.util.cast;

import android.content.Context;

/**
 * Casting the match video to a screen device (DLNA) for the match detail screen. Casting is not
 * rebuilt here: this stand-in finds no device, so no cast ever succeeds and the listener is never
 * told of one; it only keeps the address that was asked for.
 */
public class ScreenDevice {

    private final Context context;
    private FullscreenListener fullscreenListener;
    private String url;

    public ScreenDevice(Context context) {
        this.context = context;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /** Casts url to the chosen device. */
    public void cast(String url) {
        this.url = url;
    }

    /** A new address while casting: it replaces the one being cast. */
    public void castQueued(String url) {
        this.url = url;
    }

    public void stopCast() {
        url = null;
    }
}
