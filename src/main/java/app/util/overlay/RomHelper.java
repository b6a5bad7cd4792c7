package app.util.overlay;

import android.os.Build;

public final class RomHelper {
    private RomHelper() {
    }

    /**
     * ROMs that guard the floating-window permission themselves even before Android 7.1:
     * Xiaomi, Meizu, Huawei, OPPO, vivo and 360.
     */
    public static boolean isRestrictedRom() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String[] roms = {"xiaomi", "meizu", "huawei", "oppo", "vivo", "qiku", "360"};
        for (String rom : roms) {
            if (manufacturer.contains(rom)) {
                return true;
            }
        }
        return false;
    }
}
