package media.player.ui;

import org.calnodex.activit.R;

/** Ids of the player controls' views, under the names the code uses. */
public final class PlayerIds {
    public static final int devicesButton = R.id.devicesButton;
    public static final int pauseLayout = R.id.V;
    public static final int deviceConfirm = R.id.deviceConfirm;
    public static final int deviceCancel = R.id.deviceCancel;
    public static final int errorLayout = R.id.errorLayout;
    public static final int errorImage = R.id.errorImage;
}
