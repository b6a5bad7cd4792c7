// Stand-in for the MobPush SDK (not served by the registry): only the members this app calls.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
