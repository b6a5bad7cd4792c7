package com.meltabex.station01.listener;

/**
 * Playback state of AudioPlayer. When playback is stopped the player calls both onStop and
 * onStopped; a listener overrides the one it uses.
 */
public interface AudioPlayListener {
    void onPrepared();

    void onCompletion();

    default void onStop() {
    }

    default void onStopped() {
    }

    /** Listeners that show no error ignore it. */
    default void onError(String msg) {
    }
}
