package app.sports.core.util.cast;

import android.content.Context;

import java.util.List;

import cast.CastRenderer;

/**
 * Casting the match video to a screen device (DLNA) for the match detail screen: the first
 * renderer that discovery finds (the stand-in device, stubs/sdk/cast) is sent the address and
 * told to play; the listener hears of the cast.
 */
public class ScreenDevice {

    private final Context context;
    private FullscreenListener fullscreenListener;
    private String url;
    private CastRenderer device;

    public ScreenDevice(Context context) {
        this.context = context;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /** Casts url to the chosen device. */
    public void cast(String url) {
        this.url = url;
        List<CastRenderer> found = CastRenderer.discover();
        if (url == null || found.isEmpty()) return;
        device = found.get(0);
        device.play(url);
        if (fullscreenListener != null) fullscreenListener.onSuccess();
    }

    /** A new address while casting: it replaces the one being cast. */
    public void castQueued(String url) {
        this.url = url;
        if (device != null) device.play(url);
    }

    public void stopCast() {
        url = null;
        if (device != null) device.stop();
        device = null;
        if (fullscreenListener != null) fullscreenListener.onHidePaused();
    }
}
