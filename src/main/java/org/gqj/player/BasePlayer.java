package org.gqj.player;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import media.player.core.listener.OnControlStatusListener;
import media.player.ui.listener.OnDevicesListener;

/**
 * The app's base video player: the standard player with the hooks that its screens call for
 * casting (the cast layer shows while a device plays the video), the error kind and the controls'
 * visibility.
 */
public abstract class BasePlayer extends StandardGSYVideoPlayer {

    public BasePlayer(Context context) {
        super(context);
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setErrorType(int errorType);

    public abstract void setOnControlStatusListener(OnControlStatusListener listener);

    public abstract void setOnDevicesListener(OnDevicesListener listener);

    /** Called by the screen once the video is prepared. */
    public void afterPrepared() {
    }

    public void showPauseLayout() {
    }

    public void hidePauseLayout() {
    }

    /** A device plays the video: the local one pauses under the cast layer. */
    public void showCastState() {
        showPauseLayout();
    }

    public void hideCastState() {
        hidePauseLayout();
    }
}
