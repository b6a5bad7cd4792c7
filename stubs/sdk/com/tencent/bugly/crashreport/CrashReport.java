// Stand-in for the Tencent Bugly crash-report SDK (not served by the registry): only the members
// this app calls. Crashes are not reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
