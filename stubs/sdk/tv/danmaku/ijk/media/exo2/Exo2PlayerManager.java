// Stand-in for GSYVideoPlayer's ExoPlayer engine module (not served by the registry): only the
// members this app calls.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
