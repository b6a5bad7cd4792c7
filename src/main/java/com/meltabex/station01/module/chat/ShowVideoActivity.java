/*
 * Plays one video whose local path or URL arrives in the "video" intent extra, using a GSY player
 * that initView configures once. The thumbnail is a frame read from the local file or an image
 * loaded from the remote URL. OrientationUtils starts disabled and is enabled only after
 * onPrepared; after that the lock and fullscreen buttons drive it. Lifecycle callbacks pass pause,
 * resume, release and configuration changes to whichever player is current, full-window or inline,
 * and the videoStarted and paused flags decide when release and rotation handling run.
 */
package com.meltabex.station01.module.chat;

import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.meltabex.station01.core.BaseNormalActivity;
import com.meltabex.station01.core.SuperActivity;

import common.util.DisplayUtils;
import app.LayoutIds;
import app.ViewIds;
import app.net.UrlUtils;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public final class ShowVideoActivity extends BaseNormalActivity {
   /**
    * Created in initView and null before that, so every use checks it first.
    */
   public OrientationUtils orientationUtils;
   /**
    * Set in onPrepared; onDestroy releases the player and onConfigurationChanged forwards rotation
    * only when this is true.
    */
   public boolean videoStarted;
   /**
    * Follows onPause and onResume so configuration changes are ignored while the activity is in
    * the background.
    */
   public boolean paused;
   /**
    * Cache for findCachedView, keyed by view id.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   /**
    * Returns the full-window player while fullscreen is open, otherwise the inline player from the
    * layout, so lifecycle calls reach the instance that is on screen.
    */
   public final GSYVideoPlayer getCurrentPlayer() {
      int playerId = ViewIds.videoPlayer;
      GSYVideoPlayer player;
      if (((NormalGSYVideoPlayer) this.findCachedView(playerId)).getFullWindowPlayer() != null) {
         player = ((NormalGSYVideoPlayer) this.findCachedView(playerId)).getFullWindowPlayer();
      } else {
         player = (NormalGSYVideoPlayer) this.findCachedView(playerId);
      }

      return player;
   }

   @Override
   public int getLayoutResId() {
      return LayoutIds.activityShowVideo;
   }

   @Override
   public void initView() {
      try {
         // The factory setting is global and onPlayError may have switched it to Ijk, so each
         // entry puts back Exo2 unless it is already set; any exception is ignored and the current
         // engine is kept.
         if (!(com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
            com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(Exo2PlayerManager.class);
         }
      } catch (Exception ignored) {
      }

      String videoUrl = this.getIntent().getStringExtra("video");
      ImageView imageView = new ImageView(this);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Anything isWebUrl rejects is read as a local path by MediaMetadataRetriever; if reading
      // fails, the thumbnail stays empty and playback still proceeds.
      if (!UrlUtils.Companion.isWebUrl(videoUrl)) {
         // Local file: take a frame as the thumbnail
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         try {
            retriever.setDataSource(videoUrl);
            imageView.setImageBitmap(retriever.getFrameAtTime());
         } catch (Exception ignored) {
         } finally {
            try {
               // Released in finally so the retriever is freed whether or not the frame was read.
               retriever.release();
            } catch (Exception ignored) {
            }
         }
      } else {
         // Remote file: load the first frame through the server-side frame query
         com.bumptech.glide.Glide.with(this).load(videoUrl + "?vframe/jpg/offset/0").into(imageView);
      }

      int playerId = ViewIds.videoPlayer;
      ((NormalGSYVideoPlayer) this.findCachedView(playerId)).getTitleTextView().setVisibility(View.GONE);
      ((NormalGSYVideoPlayer) this.findCachedView(playerId)).getBackButton().setVisibility(View.GONE);
      this.orientationUtils = new OrientationUtils(this, (NormalGSYVideoPlayer) this.findCachedView(playerId));
      OrientationUtils utils = this.orientationUtils;
      if (utils != null) {
         // Rotation stays off until onPrepared turns it on, so the screen does not turn before the
         // video can play.
         utils.setEnable(false);
      }

      // Extra headers sent with media requests: a Referer value and allowCrossProtocolRedirects
      // set to true.
      Map map = new HashMap<>();
      map.put("referer", "https://oss-android.example");
      map.put("allowCrossProtocolRedirects", "true");
      ((NormalGSYVideoPlayer) this.findCachedView(playerId)).getBackButton().setVisibility(View.VISIBLE);
      // build() applies these options to the layout's player; automatic rotation and landscape
      // lock are off because OrientationUtils handles rotation, and setCacheWithPlay caches the
      // stream while it plays.
      new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder()
              .setThumbImageView(imageView)
              .setIsTouchWiget(true)
              .setRotateViewAuto(false)
              .setLockLand(false)
              .setAutoFullWithSize(false)
              .setShowFullAnimation(false)
              .setNeedLockFull(true)
              .setHideKey(true)
              .setUrl(videoUrl)
              .setMapHeadData(map)
              .setCacheWithPlay(true)
              .setVideoAllCallBack(new GSYSampleCallBack() {
                 @Override
                 public void onPlayError(String url, Object... objects) {
                    // On a playback error, switch the player engine and ask the user to retry
                    if (DisplayUtils.INSTANCE.isNetworkAvailable(ShowVideoActivity.this) && !(com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager() instanceof com.shuyu.gsyvideoplayer.player.IjkPlayerManager)) {
                       com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(com.shuyu.gsyvideoplayer.player.IjkPlayerManager.class);
                       SuperActivity.showToastDefault(ShowVideoActivity.this, "请重试", false, 2, null);
                    }

                 }

                 @Override
                 public void onQuitFullscreen(String url, Object... objects) {
                    super.onQuitFullscreen(url, Arrays.copyOf(objects, objects.length));
                    if (ShowVideoActivity.this.orientationUtils != null) {
                       OrientationUtils utils = ShowVideoActivity.this.orientationUtils;
                       if (utils != null) {
                          // Leaving fullscreen returns the orientation to portrait.
                          utils.backToProtVideo();
                       }
                    }

                 }

                 @Override
                 public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, Arrays.copyOf(objects, objects.length));
                    OrientationUtils utils = ShowVideoActivity.this.orientationUtils;
                    if (utils != null) {
                       // Rotation becomes possible only from here.
                       utils.setEnable(true);
                    }

                    ShowVideoActivity.this.videoStarted = true;
                 }
              }).setLockClickListener((view, lock) -> {
                 // Locking the screen stops automatic orientation changes; unlocking enables them
                 // again.
                 OrientationUtils lockUtils = this.orientationUtils;
                 if (lockUtils != null) {
                    lockUtils.setEnable(!lock);
                 }
              }).build((NormalGSYVideoPlayer) this.findCachedView(playerId));
      ((NormalGSYVideoPlayer) this.findCachedView(playerId)).getFullscreenButton().setOnClickListener(view -> {
         // Rotates by click first, then opens the full-window player with both boolean options set
         // to true.
         OrientationUtils clickUtils = this.orientationUtils;
         if (clickUtils != null) {
            clickUtils.resolveByClick();
         }

         ((NormalGSYVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).startWindowFullscreen(this, true, true);
      });
   }

   @Override
   public void initData() {
      ((NormalGSYVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).getBackButton().setOnClickListener(view -> this.finish());
   }

   @Override
   public void initParams() {
   }

   @Override
   public void onBackPressed() {
      // Portrait is restored first; if GSYVideoManager handles the press by leaving full-window
      // mode, the activity stays open, otherwise it finishes normally.
      OrientationUtils utils = this.orientationUtils;
      if (utils != null) {
         utils.backToProtVideo();
      }

      if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(this)) {
         return;
      }

      super.onBackPressed();
   }

   @Override
   public void onPause() {
      GSYVideoPlayer player = this.getCurrentPlayer();
      // The current player, full-window if one is open, pauses before the activity leaves the
      // foreground.
      player.onVideoPause();
      super.onPause();
      this.paused = true;
   }

   @Override
   public void onResume() {
      GSYVideoPlayer player = this.getCurrentPlayer();
      player.onVideoResume();
      super.onResume();
      this.paused = false;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // The player is released only if onPrepared ran.
      if (this.videoStarted) {
         GSYVideoPlayer player = this.getCurrentPlayer();
         player.release();
      }

      OrientationUtils utils = this.orientationUtils;
      if (utils != null) {
         // Drops the OrientationUtils listener so it does not outlive the activity.
         utils.releaseListener();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Forwarded only while the video is prepared and the activity is in the foreground, so
      // rotation during loading or pause is not applied to the player.
      if (this.videoStarted && !this.paused) {
         ((NormalGSYVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).onConfigurationChanged(this, newConfig, this.orientationUtils, true, true);
      }
   }

   /**
    * Caches only non-null results; an id that is not found returns null and is looked up again on
    * the next call, and every cast in this class depends on the lookup.
    */
   public View findCachedView(int viewId) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         if (view != null) {
            cache.put(viewId, view);
         }
      }

      return view;
   }
}
