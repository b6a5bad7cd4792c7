/*
 * Offers one static context-preparation hook whose body does nothing.
 */
package app.support;

import android.content.Context;

public final class ContextSetupKt {
    public static final void prepareContext(Context context) {
    }
}
