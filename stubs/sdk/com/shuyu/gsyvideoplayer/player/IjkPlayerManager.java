// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
}
