// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// Without the library's layout, the controls are plain views added by GSYVideoPlayer.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    protected View mThumbImageView;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /** Hooks of the controls' visibility and the progress; the stand-in shows no controls of its own. */
    public void hideAllWidget() {
    }

    public void changeUiToClear() {
    }

    public void changeUiToPlayingShow() {
    }

    public void setTextAndProgress(int secProgress) {
    }

    /** Shows the view as the cover, under the controls. */
    public void setThumbImageView(View view) {
        if (mThumbImageView != null) {
            removeView(mThumbImageView);
        }
        mThumbImageView = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
