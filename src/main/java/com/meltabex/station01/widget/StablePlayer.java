/*
 * Video player view built on BasePlayer that adds a device-selection button, a pause overlay with
 * confirm and cancel buttons, an error overlay whose image depends on errorType, and optional
 * tracking of total watch time. UI state changes from the base class are forwarded to
 * controlStatusListener as shown or hidden, and overlay clicks go to deviceListener. When
 * AppFlags.RECORD_PLAY_DURATION is on, setUp loads the stored total from SpUtils and setStateAndUi
 * stamps a start time. Each setTextAndProgress while in state 2 then adds the elapsed time to the
 * total and writes it back.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import app.AppFlags;
import app.init.AppSdkInit;
import app.util.SpUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import media.player.ui.PlayerDrawables;
import media.player.ui.PlayerIds;
import media.player.ui.PlayerLayouts;
import media.player.core.listener.OnControlStatusListener;
import media.player.ui.listener.OnDevicesListener;

import org.gqj.player.BasePlayer;

public final class StablePlayer extends BasePlayer {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public OnControlStatusListener controlStatusListener;
    public OnDevicesListener deviceListener;
    /**
     * Accumulated watch time in milliseconds, persisted under "view_video_duration". The
     * one-argument constructor leaves it at 0 until setUp reloads it.
     */
    public long playDuration;
    /**
     * Wall-clock start of the interval not yet added to playDuration; it moves forward after every
     * save.
     */
    public long playStartTime;
    /**
     * 1 selects the default error image in showErrorLayout; any other value selects the alternate
     * one.
     */
    public int errorType = 1;

    public StablePlayer(Context context) {
        super(context);
        // A static setting on GSYVideoType, applied again by each constructor.
        GSYVideoType.setShowType(4);
    }

    public static final void onDevicesButtonClick(StablePlayer stablePlayer, View view) {
        OnDevicesListener onDevicesListener = stablePlayer.deviceListener;
        if (onDevicesListener != null) {
            onDevicesListener.onDeviceSelected();
        }
    }

    /**
     * Shared by all three pause-overlay listeners: confirm asks for a replay and cancel asks to
     * exit. A tap on the overlay itself matches neither id and does nothing, though having a
     * listener makes the overlay take the tap.
     */
    public static final void onPauseLayoutClick(StablePlayer stablePlayer, View view) {
        if (view.getId() == PlayerIds.deviceConfirm) {
            OnDevicesListener onDevicesListener = stablePlayer.deviceListener;
            if (onDevicesListener != null) {
                onDevicesListener.onReplay();
            }
        } else if (view.getId() == PlayerIds.deviceCancel) {
            OnDevicesListener onDevicesListener2 = stablePlayer.deviceListener;
            if (onDevicesListener2 != null) {
                onDevicesListener2.onExit();
            }
        }
    }

    public StablePlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        GSYVideoType.setShowType(4);
        this.playDuration = SpUtils.getLong(context, "view_video_duration", 0L);
    }

    @Override
    public int getEnlargeImageRes() {
        return PlayerDrawables.enlarge;
    }

    @Override
    public int getLayoutId() {
        return PlayerLayouts.stablePlayer;
    }

    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
        OnControlStatusListener onControlStatusListener = this.controlStatusListener;
        if (onControlStatusListener != null) {
            onControlStatusListener.onControlStatusChanged(false);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Wired after super.init. The ids must exist in the view tree, or findViewById returns
        // null and these lines throw.
        findViewById(PlayerIds.devicesButton).setOnClickListener(view -> onDevicesButtonClick(this, view));
        findViewById(PlayerIds.pauseLayout).setOnClickListener(view -> onPauseLayoutClick(this, view));
        findViewById(PlayerIds.deviceConfirm).setOnClickListener(view -> onPauseLayoutClick(this, view));
        findViewById(PlayerIds.deviceCancel).setOnClickListener(view -> onPauseLayoutClick(this, view));
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        showErrorLayout();
        findViewById(PlayerIds.errorLayout).setVisibility(View.VISIBLE);
    }

    public void onResetPlayState() {
    }

    @Override
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    @Override
    public void setOnControlStatusListener(OnControlStatusListener onControlStatusListener) {
        this.controlStatusListener = onControlStatusListener;
    }

    @Override
    public void setOnDevicesListener(OnDevicesListener onDevicesListener) {
        this.deviceListener = onDevicesListener;
    }

    @Override
    public void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (AppFlags.RECORD_PLAY_DURATION.booleanValue()) {
            // Each state change restarts the interval, so time since the last save is not counted.
            this.playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (AppFlags.RECORD_PLAY_DURATION.booleanValue()) {
            // Reloaded here so that a player made with the one-argument constructor, or one reused
            // for a new URL, continues from the stored total.
            this.playDuration = SpUtils.getLong(this.mContext, "view_video_duration", 0L);
        }
        return super.setUp(url, cacheWithPlay, cachePath, title);
    }

    /**
     * Also hides the device button, so only the error layout is offered.
     */
    public void showErrorLayout() {
        findViewById(PlayerIds.devicesButton).setVisibility(View.GONE);
        if (this.errorType == 1) {
            ((ImageView) findViewById(PlayerIds.errorImage)).setImageResource(PlayerDrawables.errorDefault);
        } else {
            ((ImageView) findViewById(PlayerIds.errorImage)).setImageResource(PlayerDrawables.errorAlternate);
        }
        findViewById(PlayerIds.errorLayout).setVisibility(View.VISIBLE);
    }

    public void showPauseLayout() {
        findViewById(PlayerIds.pauseLayout).setVisibility(View.VISIBLE);
        // Showing the overlay also pauses playback; hidePauseLayout reverses both.
        onVideoPause();
    }

    public void hidePauseLayout() {
        findViewById(PlayerIds.pauseLayout).setVisibility(View.GONE);
        onVideoResume();
    }

    @Override
    public void changeUiToClear() {
        super.changeUiToClear();
        OnControlStatusListener onControlStatusListener = this.controlStatusListener;
        if (onControlStatusListener != null) {
            onControlStatusListener.onControlStatusChanged(false);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        OnControlStatusListener onControlStatusListener = this.controlStatusListener;
        if (onControlStatusListener != null) {
            onControlStatusListener.onControlStatusChanged(true);
        }
    }

    @Override
    public void setTextAndProgress(int secProgress) {
        super.setTextAndProgress(secProgress);
        // Counting runs only in state 2, outside debug mode and with the flag on. Progress updates
        // in other states neither add time nor move the start stamp.
        if (this.mCurrentState == 2 && !AppSdkInit.INSTANCE.getDebugEnabled() && AppFlags.RECORD_PLAY_DURATION.booleanValue()) {
            // Example: a stored total of 10000 ms, a start of 1000 and a current time of 1500 give
            // 10500, which is saved. The start then becomes 1500, so the same half second is not
            // counted twice.
            this.playDuration = (this.playDuration + System.currentTimeMillis()) - this.playStartTime;
            SpUtils.putLong(this.mContext, "view_video_duration", this.playDuration);
            this.playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
        // Starting a new play removes any error overlay left from an earlier failure.
        findViewById(PlayerIds.errorLayout).setVisibility(View.GONE);
    }
}
