/*
 * Routes log calls through a static companion object whose log and queue methods have empty
 * bodies, so LogUtil.log has no effect.
 */
package app.util;

public final class LogUtil {
    public static final LogUtilCompanion companion = new LogUtilCompanion();

    public static final void log(String tag, String text) {
        companion.log(tag, text);
    }

    public static final class LogUtilCompanion {

        public LogUtilCompanion() {
        }

        public final void log(String tag, String text) {
        }

        public final void queue(String tag, String text) {
        }
    }
}
