package app.station.base;

import org.calnodex.activit.R;

/** Ids of the app's layout resources, under the names the code uses. */
public final class LayoutRes {
    public static final int toastLayout = R.layout.toast_layout;
    public static final int activity_secrecy = R.layout.activity_secrecy;
    public static final int activity_verify_code = R.layout.activity_verify_code;

    private LayoutRes() {
    }
}
