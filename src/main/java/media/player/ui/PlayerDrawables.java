package media.player.ui;

import org.calnodex.activit.R;

/** Images of the player controls, under the names the code uses. */
public final class PlayerDrawables {
    public static final int enlarge = R.drawable.player_enlarge;
    public static final int errorDefault = R.drawable.ic_default_image;
    public static final int errorAlternate = R.drawable.ic_empty;
}
