// Stand-in for the MobSDK core (not served by the registry): only the members this app calls.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
    }

    public static void init(Context context) {
    }
}
