package app.util.overlay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * Whether the app may draw over other apps. Before Android 6 no grant is needed.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
