package media.player.core.listener;

/**
 * The player's controls were shown (true) or hidden (false).
 */
public interface OnControlStatusListener {
    void onControlStatusChanged(boolean show);
}
