/*
 * Groups static startup entry points; each one returns immediately without doing anything.
 */
package app.support;

import android.app.Application;

public final class AppStartupKt {
    public static final void setupApp(Application context) {
    }

    public static final void finishInit() {
    }

    public static final void prepareEnv() {
    }
}
