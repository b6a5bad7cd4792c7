// Stand-in for the MobPush SDK (not served by the registry): only the members this app calls.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;

public class MobPushUtils {

    /** No push is ever delivered here, so a launch intent carries no push payload. */
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        return new JSONArray();
    }
}
