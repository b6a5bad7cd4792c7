package app.station.base;

import org.calnodex.activit.R;

/** Ids of the app's layout resources, under the names the code uses. */
public final class LayoutRes {
    public static final int toastLayout = R.layout.toast_layout;

    private LayoutRes() {
    }
}
