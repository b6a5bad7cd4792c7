// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
// A FrameLayout with the player's controls and its state; no media is decoded, so starting
// playback only moves the player to the preparing state. There is no separate full-window copy.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Map;

/**
 * Unlike GSYVideoPlayer, this stub never calls the VideoAllCallBack or LockClickListener it is
 * given, since no media is prepared, played or fails, and it never locks the screen; a state only
 * changes through setUp, a click on start, onError, onVideoReset or release.
 */
public abstract class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected Context mContext;
    protected View mStartButton;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mFullscreenButton;
    protected String mUrl;
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;
    protected String mPlayTag = "";

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /**
     * Inflates the layout and finds the controls by the library's view ids (start, back, title,
     * fullscreen); a control the layout lacks is added as a plain view.
     */
    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mStartButton = findControl("start");
        if (mStartButton == null) {
            mStartButton = addControl(new ImageView(context), Gravity.CENTER);
        }
        mBackButton = findControl("back");
        if (mBackButton == null) {
            mBackButton = addControl(new ImageView(context), Gravity.TOP | Gravity.START);
        }
        mTitleTextView = findControl("title");
        if (mTitleTextView == null) {
            mTitleTextView = addControl(new TextView(context), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        mFullscreenButton = findControl("fullscreen");
        if (mFullscreenButton == null) {
            mFullscreenButton = addControl(new ImageView(context), Gravity.BOTTOM | Gravity.END);
        }
        if (getEnlargeImageRes() != 0) {
            mFullscreenButton.setImageResource(getEnlargeImageRes());
        }
        mStartButton.setOnClickListener(v -> {
            if (isInPlayingState()) {
                return;
            }
            if (isShowNetConfirm()) {
                showWifiDialog();
                return;
            }
            startPlayLogic();
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findControl(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    private <T extends View> T addControl(T view, int gravity) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        setUp(url, cacheWithPlay, cachePath, title);
        mMapHeadData = mapHeadData;
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        if (title != null) {
            mTitleTextView.setText(title);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** The fullscreen button's image; 0 leaves it plain. */
    public int getEnlargeImageRes() {
        return 0;
    }

    /** The media player failed. */
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    /** Names the player, so that a screen can tell whether the video playing is its own. */
    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    protected void prepareVideo() {
        GSYVideoManager.instance().setPlayTag(mPlayTag);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        resolveUIState(state);
    }

    protected void resolveUIState(int state) {
        updateStartImage();
    }

    protected void updateStartImage() {
    }

    /**
     * Always false in this stub, so a click on start goes straight to startPlayLogic;
     * GSYVideoPlayer asks first when the video would load over a network other than Wi-Fi.
     */
    protected boolean isShowNetConfirm() {
        return false;
    }

    protected void showWifiDialog() {
    }

    protected void releaseNetWorkState() {
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    /**
     * Empty in this stub; in GSYVideoPlayer this pauses the media player that is playing.
     */
    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void onVideoReset() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** The stand-in keeps playing in place: it makes no full-window copy. */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return this;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    /**
     * Empty in this stub, so turning the screen opens or closes no full-window player;
     * GSYVideoPlayer switches to or from full window here as the orientation changes.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
    }
}
