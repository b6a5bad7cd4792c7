// Stand-in for the MobPush SDK (not served by the registry): only the members this app calls.
// No push service runs: alias and tag calls are no-ops; the registration id and the stopped flag
// are kept in memory.
package com.mob.pushsdk;

import java.util.UUID;

public class MobPush {

    private static final String registrationId = UUID.randomUUID().toString().replace("-", "");
    private static boolean stopped;

    public static void setShowBadge(boolean show) {
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (callback != null) {
            callback.onCallback(registrationId);
        }
    }

    public static void setAlias(String alias) {
    }

    public static void deleteAlias() {
    }

    public static void addTags(String[] tags) {
    }

    public static void deleteTags(String[] tags) {
    }

    public static void cleanTags() {
    }

    public static void clearAllNotification() {
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static boolean isPushStopped() {
        return stopped;
    }
}
