/*
 * Builds the chat bubble for a voice message and drives its playback through a shared AudioPlayer.
 * The constructor mirrors the bubble to the left or right side from the message orientation, shows
 * the playing or stopped state from msgBean.isPlay(), and wires click and long-click handlers. A
 * click on an unheard incoming message first marks it played in the database and in the
 * recent-chat list. It then either toggles the player's current message or switches the player
 * over to this one. showPlaying, showStopped, startAnimation and updateAnimation only flip the
 * play icons and the wave view; the player itself is driven solely from the click handler.
 */
package com.meltabex.station01.msgType;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.colorful.library.widget.BaseLayout;
import com.meltabex.station01.core.App;
import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.db.RecentChatListTable;
import com.meltabex.station01.entity.AdminBean;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.entity.msg.RecentChatBean;
import com.meltabex.station01.module.chat.GroupExtKt;
import com.meltabex.station01.widget.PlayVoiceWaveView;
import com.meltabex.station01.widget.chatPop.PopType;

import app.res.values.AppIds;
import app.ColorIds;
import app.DrawableRes;
import app.LayoutIds;
import app.chat.core.callback.ChatActionCallback;
import app.event.OperatorEvent;
import app.net.UrlUtils;
import app.support.ChatMessageKt;
import app.util.AudioPlayer;
import app.util.SpUtils;
import app.chat.core.widget.pop.PopActionListener;
import app.chat.core.widget.pop.PopItem;
import app.chat.core.widget.pop.PopMenuBuilder;

import common.util.DisplayUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Every view lookup in the constructor goes through findCachedView. A null clickDisabled counts as
 * enabled, since only Boolean.TRUE blocks the handlers.
 */
@SuppressLint("SetTextI18n")
public final class MsgAudio extends BaseLayout {

    /**
     * Cache of child-view lookups. As a field initializer it is assigned after the super
     * constructor returns and before the constructor body runs, so it is ready for the lookups
     * below.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final MsgBean msgBean;
    public final int maxDuration;

    public MsgAudio(Context context, MsgBean msgBean, AudioPlayer player, boolean isSelf, AdminBean admin, Boolean clickDisabled) {
        super(context);
        this.msgBean = msgBean;
        this.maxDuration = 60;

        // Orientation 0 is the left-hand bubble. Each branch also sets the mirrored counterpart of
        // every view it touches, so the left and right background, corner, play icon and duration
        // label stay mutually exclusive.
        if (msgBean.getOrientation() == 0) {
            // These lookups need the layout's children to exist once the super constructor
            // returns. A missing id makes findCachedView return null, and the chained call then
            // throws.
            findCachedView(AppIds.ll_container).setBackgroundResource(DrawableRes.bg_chat_left);
            ((PlayVoiceWaveView) findCachedView(AppIds.play_voice_view)).setColor(ContextCompat.getColor(context, ColorIds.msg_audio_text));
            findCachedView(AppIds.iv_left_corner).setVisibility(View.VISIBLE);
            findCachedView(AppIds.iv_right_corner).setVisibility(View.GONE);
            // The unread dot stays visible on a left bubble until getIsVoicePlay() turns true;
            // right bubbles never show it.
            findCachedView(AppIds.iv_dot).setVisibility(msgBean.getIsVoicePlay() ? View.GONE : View.VISIBLE);
            findCachedView(AppIds.iv_left_play).setVisibility(View.VISIBLE);
            findCachedView(AppIds.iv_right_play).setVisibility(View.GONE);

            findCachedView(AppIds.tv_right_duration).setVisibility(View.GONE);
            findCachedView(AppIds.tv_left_duration).setVisibility(View.VISIBLE);
        } else {
            findCachedView(AppIds.iv_left_play).setVisibility(View.GONE);
            findCachedView(AppIds.iv_right_play).setVisibility(View.VISIBLE);

            findCachedView(AppIds.tv_right_duration).setVisibility(View.VISIBLE);
            findCachedView(AppIds.tv_left_duration).setVisibility(View.GONE);

            ((PlayVoiceWaveView) findCachedView(AppIds.play_voice_view)).setColor(Color.WHITE);
            findCachedView(AppIds.iv_dot).setVisibility(View.GONE);
            findCachedView(AppIds.ll_container).setBackgroundResource(DrawableRes.bg_chat_right);
            findCachedView(AppIds.iv_left_corner).setVisibility(View.GONE);
            findCachedView(AppIds.iv_right_corner).setVisibility(View.VISIBLE);
        }

        // A message already flagged as playing starts with its icons selected and the wave
        // running. Otherwise the icons are deselected and the wave is stopped.
        if (msgBean.isPlay()) {
            showPlaying();
            startAnimation();
        } else {
            showStopped();
        }
        // The remark is shown as the duration on both labels, followed by a space and a double
        // quote. A null remark reads as 1, so a remark of "7" displays as 7 followed by a space
        // and a double quote.
        try {
            ((TextView) findCachedView(AppIds.tv_left_duration)).setText((msgBean.getRemark() == null ? "1" : msgBean.getRemark()) + " \"");
            ((TextView) findCachedView(AppIds.tv_right_duration)).setText((msgBean.getRemark() == null ? "1" : msgBean.getRemark()) + " \"");
        } catch (Exception e) {
        }
        findCachedView(AppIds.ll_container).setOnClickListener(view -> {
            // While clicks are disabled the tap is ignored entirely, so neither the read state nor
            // the player changes.
            if (Boolean.TRUE.equals(clickDisabled)) {
                return;
            }

            // On the first tap on an unheard left-side message, this block hides the dot, flags
            // the message as played, persists the bean and syncs the recent-chat entry. Later taps
            // skip all of this.
            if (msgBean.getOrientation() == 0 && !msgBean.getIsVoicePlay()) {
                findCachedView(AppIds.iv_dot).setVisibility(View.GONE);

                msgBean.setIsVoicePlay(true);

                DbDao.Companion daoCompanion = DbDao.Companion;
                // Each DbDao lookup is null-checked separately. A null instance only skips that
                // one write; it does not stop playback.
                DbDao dbDao = daoCompanion.getInstance(context.getApplicationContext());
                if (dbDao != null) {
                    dbDao.updateMsg(msgBean);
                }
                DbDao recentDao = daoCompanion.getInstance(context.getApplicationContext());
                if (recentDao != null) {
                    // The recent-chat key is a prefix plus the peer id. A friend message from 42
                    // looks up friend42; any other type uses group plus the recipient, for example
                    // group7.
                    RecentChatListTable recentChatList = recentDao.getRecentChat("friend".equals(msgBean.getType())
                            ? "friend" + msgBean.getFrom() : "group" + msgBean.getTo());
                    if (recentChatList != null) {
                        RecentChatBean latestBean = recentChatList.getBean();
                        // Only the recent chat entry whose latest message is this one is updated
                        if (Objects.equals(getMsgBean().getMid(), latestBean == null ? null : latestBean.getMid())) {
                            RecentChatBean recentBean = recentChatList.getBean();
                            if (recentBean != null) {
                                recentBean.setReadAudio(false);
                            }
                            DbDao updateDao = daoCompanion.getInstance(context.getApplicationContext());
                            if (updateDao != null) {
                                updateDao.updateRecentChat(recentChatList);
                            }

                            // The event key is the message type followed by the same peer id used
                            // for the recent-chat key, and the message id is attached. For a
                            // friend message from 42 the key is friend42.
                            EventBus.getDefault().post(new OperatorEvent(15,
                                    getMsgBean().getType() + ("friend".equals(getMsgBean().getType())
                                            ? getMsgBean().getFrom() : getMsgBean().getTo()),
                                    null, getMsgBean().getMid()));
                        }
                    }
                }
            }

            // If the player already holds this message, the tap toggles it: it stops and resets
            // the icons when playing, or re-prepares the message when not. A null player never
            // matches, and the return keeps the switching path below from running.
            if (Objects.equals(msgBean, player != null ? player.getCurrentMsg() : null)) {
                if (msgBean.isPlay()) {
                    player.stop();
                    resetPlayback();
                } else {
                    player.prepare(msgBean);
                    String dataSource;
                    // Sources are tried in this order: an existing local file, then a web URL
                    // mapped through getVoicePath, then the raw content as is. An empty or deleted
                    // local path falls through to the next option.
                    if (!TextUtils.isEmpty(msgBean.getLocalAudioPath())
                            && new File(msgBean.getLocalAudioPath()).exists()) {
                        dataSource = msgBean.getLocalAudioPath();
                    } else if (UrlUtils.Companion.isWebUrl(msgBean.getContent())) {
                        dataSource = GroupExtKt.getVoicePath(msgBean.getContent());
                    } else {
                        dataSource = msgBean.getContent();
                    }
                    player.setDataSource(dataSource);

                    // The per-user preference key modelEar plus the user id selects the voice-call
                    // stream instead of the music stream. Music is the default.
                    if (SpUtils.getBoolean(context, "modelEar" + App.Companion.getUserId(), false)) {
                        player.setStreamType(AudioManager.STREAM_VOICE_CALL);
                    } else {
                        player.setStreamType(AudioManager.STREAM_MUSIC);
                    }
                    // This only selects the play icons. The wave is left to startAnimation or
                    // updateAnimation.
                    showPlaying();
                }
                return;
            }
            // When switching from another message, the old message's play flag is cleared before
            // this one is prepared. The source and stream are then chosen exactly as in the toggle
            // branch.
            if (player != null) {
                MsgBean currentMsg = player.getCurrentMsg();
                if (currentMsg != null) {
                    currentMsg.setPlay(false);
                }
            }
            if (player != null) {
                player.prepare(msgBean);
            }
            if (player != null) {
                String dataSource;
                if (!TextUtils.isEmpty(msgBean.getLocalAudioPath())
                        && new File(msgBean.getLocalAudioPath()).exists()) {
                    dataSource = msgBean.getLocalAudioPath();
                } else if (UrlUtils.Companion.isWebUrl(msgBean.getContent())) {
                    dataSource = GroupExtKt.getVoicePath(msgBean.getContent());
                } else {
                    dataSource = msgBean.getContent();
                }
                player.setDataSource(dataSource);
            }

            if (SpUtils.getBoolean(context, "modelEar" + App.Companion.getUserId(), false)) {
                if (player != null) {
                    player.setStreamType(AudioManager.STREAM_VOICE_CALL);
                }
            } else if (player != null) {
                player.setStreamType(AudioManager.STREAM_MUSIC);
            }
            showPlaying();
        });
        // A long press is consumed even when clicks are disabled, because returning true stops a
        // click from following. Otherwise it opens the message menu, passing whether the admin
        // bean marks an admin (a null bean means not).
        findCachedView(AppIds.ll_container).setOnLongClickListener(view -> {
            if (Boolean.TRUE.equals(clickDisabled)) {
                return true;
            }
            new PopMenuBuilder(context)
                    .setItems(ChatMessageKt.buildPopMenu(context, msgBean, admin == null ? false : admin.isAdmin()))
                    .setListener(new PopActionListener() {
                        @Override
                        public void onItemSelected(PopItem pop) {
                            PopType type = pop.getType();
                            // Every handled item calls back into the hosting context, which must
                            // implement ChatActionCallback or the cast throws. Item types not
                            // listed here do nothing.
                            switch (type) {
                                case Delete:
                                    ((ChatActionCallback) context).onDelete(getMsgBean());
                                    break;
                                case DeleteAll:
                                    ((ChatActionCallback) context).onDeleteFromOtherDevices(getMsgBean());
                                    break;
                                case WithDraw:
                                    ((ChatActionCallback) context).onRevoke(getMsgBean());
                                    break;
                                case Forward:
                                    ((ChatActionCallback) context).onForward(getMsgBean());
                                    break;
                                case Collection:
                                    ((ChatActionCallback) context).onCollect(getMsgBean());
                                    break;
                                case Quote:
                                    ((ChatActionCallback) context).onQuote(getMsgBean());
                                    break;
                                case MultipleSelect:
                                    // The bean is marked checked before onMultiSelect, so the host
                                    // already sees this message as selected when it enters
                                    // multi-select mode.
                                    getMsgBean().setChecked(true);
                                    ((ChatActionCallback) context).onMultiSelect();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .show(this, isSelf, msgBean.getOrientation());

            return true;
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.msg_audio;
    }

    public final MsgBean getMsgBean() {
        return msgBean;
    }

    /**
     * Maximum bubble width: 60 percent of the screen width, truncated. A 1080 px screen gives 648.
     */
    private final int getAudioMaxEdge() {
        return (int) (DisplayUtils.Companion.getScreenWidth(getContext()) * 0.6F);
    }

    /**
     * Minimum bubble width: 18.75 percent of the screen width, truncated toward zero. A 1080 px
     * screen gives 202.5, which is stored as 202.
     */
    private final int getAudioMinEdge() {
        return (int) (DisplayUtils.Companion.getScreenWidth(getContext()) * 0.1875F);
    }

    /**
     * Puts the view in the fully idle state: both play icons deselected and the wave stopped.
     */
    public final void showStopped() {
        findCachedView(AppIds.iv_left_play).setSelected(false);
        findCachedView(AppIds.iv_right_play).setSelected(false);
        PlayVoiceWaveView playVoiceView = (PlayVoiceWaveView) findCachedView(AppIds.play_voice_view);
        playVoiceView.setWaveState(false);
    }

    /**
     * Selects both play icons but leaves the wave state untouched, unlike startAnimation.
     */
    public final void showPlaying() {
        findCachedView(AppIds.iv_left_play).setSelected(true);
        findCachedView(AppIds.iv_right_play).setSelected(true);
    }

    public final void startAnimation() {
        findCachedView(AppIds.iv_left_play).setSelected(true);
        findCachedView(AppIds.iv_right_play).setSelected(true);
        PlayVoiceWaveView playVoiceView = (PlayVoiceWaveView) findCachedView(AppIds.play_voice_view);
        playVoiceView.setWaveState(true);
    }

    /**
     * Brings the view in line with msgBean.isPlay(). It also hides the unread dot whenever
     * playback is running.
     */
    public final void updateAnimation() {
        if (this.msgBean.isPlay()) {
            this.startAnimation();
            View dot = findCachedView(AppIds.iv_dot);
            if (dot.getVisibility() != View.GONE) {
                dot.setVisibility(View.GONE);
            }
        } else {
            this.resetPlayback();
        }
    }

    /**
     * Delegates to showStopped; the stop path in the click handler goes through here.
     */
    public final void resetPlayback() {
        this.showStopped();
    }

    // Looks up a child view by id and caches it
    public View findCachedView(int id) {
        // A miss is not stored, so a missing id is searched again on every call and returns null
        // each time. The first hit for an id is reused afterwards.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
