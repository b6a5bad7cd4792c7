package app.util;

public final class ClickThrottle {
    public static long lastClickTime;
    public static final ClickThrottle instance = new ClickThrottle();

    /**
     * Returns false when called again within 500 ms of the last allowed click.
     */
    public final boolean allowClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = currentTimeMillis;
        return true;
    }
}
