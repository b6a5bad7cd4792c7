// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// It keeps how the picture is fitted into the player; no picture is drawn here.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    private static int showType;

    public static void setShowType(int type) {
        showType = type;
    }
}
