package media.player.ui.listener;

/**
 * Screen casting requests from a player's controls.
 */
public interface OnDevicesListener {
    /** The user asked to cast the video to a device. */
    void onDeviceSelected();

    /** The user asked to cast the video again to the device already chosen. */
    void onReplay();

    /** The user asked to stop casting. */
    void onExit();
}
