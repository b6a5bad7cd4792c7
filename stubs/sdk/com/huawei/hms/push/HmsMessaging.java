// Stand-in for the Huawei HMS push SDK (not served by the registry): only the members this app
// calls. No HMS push service runs, so turning push on or off does nothing.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static final HmsMessaging instance = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    public void turnOnPush() {
    }

    public void turnOffPush() {
    }
}
