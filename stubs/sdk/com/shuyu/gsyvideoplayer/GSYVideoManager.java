// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// No media player or cache exists here: there is no full-window copy to go back from, no cache to
// clear and nothing playing to pause, resume or release.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoManager implements GSYVideoViewBridge {

    private static GSYVideoManager videoManager;
    /** The play tag of the player that started last. */
    private String playTag = "";

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Returns whether a full-window player was closed; the stand-in never opens one. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }

    public static void onPause() {
    }

    public static void onResume(boolean seek) {
    }

    public static void releaseAllVideos() {
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    /** Nothing decodes media here, so no video is ever playing. */
    public boolean isPlaying() {
        return false;
    }

    public void clearAllDefaultCache(Context context) {
    }

    @Override
    public void releaseMediaPlayer() {
    }
}
