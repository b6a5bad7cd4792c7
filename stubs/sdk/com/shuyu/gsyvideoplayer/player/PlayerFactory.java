// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// It keeps which engine class is chosen and hands out a new instance of it.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }

    public static IPlayerManager getPlayManager() {
        if (playManager == null) {
            playManager = IjkPlayerManager.class;
        }
        try {
            return playManager.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
