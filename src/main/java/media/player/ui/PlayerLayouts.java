package media.player.ui;

import org.calnodex.activit.R;

/** Layouts of the player controls, under the names the code uses. */
public final class PlayerLayouts {
    public static final int stablePlayer = R.layout.stable_player;
}
