// Stand-in for the MobPush SDK (not served by the registry): only the members this app calls.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushUtils {

    /**
     * A push that opens the app through its launcher carries its extras (a JSON object) in the
     * intent's "msg" extra: the array holds them; a start without a push gives an empty array.
     */
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        JSONArray pushes = new JSONArray();
        String extras = intent.getStringExtra("msg");
        if (extras != null) {
            try {
                pushes.put(new JSONObject(extras));
            } catch (JSONException ignored) {
            }
        }
        return pushes;
    }
}
