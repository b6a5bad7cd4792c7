package app.util;

import android.os.Build;

/**
 * Phone-brand checks, read from Build.MANUFACTURER and Build.BRAND.
 */
public final class DeviceBrand {
    private DeviceBrand() {
    }

    private static boolean isBrand(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            if (manufacturer.equalsIgnoreCase(name) || brand.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiuiDevice() {
        return isBrand("Xiaomi", "Redmi");
    }

    public static boolean isVivoDevice() {
        return isBrand("vivo");
    }

    public static boolean isOppoDevice() {
        return isBrand("OPPO", "realme", "OnePlus");
    }

    public static boolean isMeizuDevice() {
        return isBrand("Meizu");
    }

    /**
     * The "force_fsg_nav_bar" full-screen gesture setting exists on MIUI.
     */
    public static boolean hasFullScreenGestureSetting() {
        return isMiuiDevice();
    }

    /**
     * Huawei Mobile Services push is available on Huawei and Honor phones.
     */
    public static boolean isHmsAvailable() {
        return isBrand("HUAWEI", "HONOR");
    }
}
