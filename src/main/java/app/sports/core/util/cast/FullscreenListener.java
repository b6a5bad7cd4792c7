package app.sports.core.util.cast;

/**
 * Casting state that ScreenDevice reports to the player screen.
 */
public interface FullscreenListener {
    void onSuccess();

    void onHidePaused();
}
