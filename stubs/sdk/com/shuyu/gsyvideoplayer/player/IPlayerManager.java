// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// The player engines are names only here; no media is decoded.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
