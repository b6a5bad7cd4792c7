/*
 * Handles a tap on a push notification and then finishes itself. It reads the payload from the
 * intent's data URI or its "JMessageExtra" extra and keeps that payload's "n_extras" field.
 * Without a stored login token it opens login. Otherwise it passes the payload to the lock screen
 * or MainActivity, or routes it itself through handlePushData. handlePushData turns the payload
 * into a voice call, a match page, the friend request list or a chat screen. It uses the chat
 * activities' static instances and current ids, plus the shared "intent_enter_time" preference, to
 * reuse an open chat and to skip a payload whose timestamp was already handled.
 */
package com.meltabex.station01.module.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.meltabex.station01.core.App;
import com.meltabex.station01.entity.JPushData;
import com.meltabex.station01.entity.NotifyVoiceData;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.ballInfo.BallInfoActivity;
import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.chat.TeamChatActivity;
import com.meltabex.station01.module.chat.VoiceCallActivity;
import com.meltabex.station01.module.contact.NewNotifyActivity;
import com.meltabex.station01.module.login.LoginActivity;
import com.meltabex.station01.module.user.secrecy.CertActivity;

import app.util.ActivityTracker;
import app.util.LogUtil;
import app.util.SpUtils;

import com.alibaba.fastjson.JSON;
import com.meltabex.station01.event.ClearMsgEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import org.json.JSONObject;

/*
    极光推送
 */
public final class OpenClickActivity extends Activity {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log("Mozator", "1" + " OpenClickActivity  ");
        super.onCreate(savedInstanceState);
        String pushData = null;
        try {
            // The data URI wins; the "JMessageExtra" extra is read only when the URI gives an
            // empty string or nothing.
            if (this.getIntent().getData() != null) {
                pushData = this.getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(pushData) && this.getIntent().getExtras() != null) {
                pushData = this.getIntent().getExtras().getString("JMessageExtra");
            }
            if (!TextUtils.isEmpty(pushData)) {
                // The raw payload is a JSON object and only its "n_extras" entry is routed; if
                // that key is missing, getString throws and the catch below just finishes.
                pushData = new JSONObject(pushData).getString("n_extras");
            }
            // An empty or absent stored token means no logged-in session, so the payload is
            // dropped and login opens with no extras.
            String token = SpUtils.getString(this, "token", null);
            if (TextUtils.isEmpty(token)) {
                AnkoInternals.internalStartActivity(this, LoginActivity.class, new Pair[0]);
            } else {
                // With the lock's screen up, the payload waits there for the right code; with the
                // lock due (the app away), it goes through that screen as a start does. If MainActivity
                // has no live instance, the payload goes to it as the "pushData" extra. Otherwise
                // routing happens here.
                CertActivity cert = CertActivity.Companion.getInstance();
                if (cert != null && !cert.isFinishing()) {
                    cert.getIntent().putExtra("pushData", pushData);
                    cert.setTypeFilter(0);
                } else if (!ActivityTracker.isForeground && CertActivity.Companion.lockDue(this)) {
                    startActivity(new Intent(this, CertActivity.class).putExtra("pushData", pushData).putExtra("isOpen", true));
                } else if (MainActivity.Companion.getInstance() == null) {
                    AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{new Pair<String, Object>("pushData", pushData)});
                } else {
                    if (!TextUtils.isEmpty(pushData) && pushData != null) {
                        handlePushData(pushData);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or any routing failure is only logged; execution still reaches finish
            // below.
            Log.e("OpenClickActivity", "push routing failed", e);
        }
        // Reached on every path, so this screen never stays open and works purely as a
        // pass-through.
        finish();
    }

    /**
     * Dispatches on payload keys: "uid_token" is a voice call, "tournament_id" a match, anything
     * else a chat message. Exceptions are logged, and a bad payload opens nothing.
     */
    public final synchronized void handlePushData(String pushData) {
        // The method is synchronized on this activity instance, so overlapping calls on the same
        // instance run one after another.
        try {
            // Keys are checked in this order, so a payload carrying both "uid_token" and
            // "tournament_id" is treated as a voice call.
            if (new JSONObject(pushData).has("uid_token")) {
                NotifyVoiceData data = JSON.parseObject(pushData, NotifyVoiceData.class);

                // The time field is in seconds and a call stays answerable for 30 seconds after
                // it; for example time 1000 with the clock at 1020 s gives 1030 > 1020, while at
                // 1030 s the check fails and nothing opens.
                long voiceCallPushTime = data.getTime() + 30;
                long currentTIme = System.currentTimeMillis();
                if (voiceCallPushTime > (currentTIme / 1000)) {
                    String type;
                    // A channel containing "group" is a group call. Its id drops the "group-"
                    // prefix, so "group-42" becomes "42"; any other channel drops "presence-", so
                    // "presence-7" becomes "7".
                    if (data.getChannel().contains("group")) {
                        type = "group";
                    } else {
                        type = "friend";
                    }
                    // "idList" wraps the comma-joined user list in brackets, for example users 3
                    // and 5 give "[3,5]". "time" is the number of seconds left in the 30-second
                    // window, 10 in the example above.
                    startActivity(new Intent(this, VoiceCallActivity.class)
                            .putExtra("id", data.getChannel().contains("group") ? data.getChannel().replace("group-", "") : data.getChannel().replace("presence-", ""))
                            .putExtra("type", type)
                            .putExtra("callStatus", 1)
                            .putExtra("idList", "[" + TextUtils.join(",", data.getUsersList()) + "]")
                            .putExtra("token", data.getUid_token())
                            .putExtra("background", 1)
                            .putExtra("time", data.getTime() + 30 - (System.currentTimeMillis() / 1000)));

                }
            } else if (new JSONObject(pushData).has("tournament_id")) {
                // Without member_id the payload goes to MainActivity as its "pushData" extra, the
                // same as a cold start. With it, the match screen opens. A missing
                // "tournament_type" makes getString throw, and the catch leaves the match screen
                // unopened.
                if ((JSON.parseObject(pushData, JPushData.class).getMember_id()) == null) {
                    AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{new Pair<String, Object>("pushData", pushData)});
                } else {
                    Intent intent = new Intent(this, BallInfoActivity.class);
                    intent.putExtra("id", new JSONObject(pushData).getString("tournament_id"));
                    intent.putExtra("type", new JSONObject(pushData).getString("tournament_type"));
                    intent.putExtra("memberId", new JSONObject(pushData).getString("member_id"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else if (!TextUtils.isEmpty(pushData) && !"{}".equals(pushData)) {
                final MsgBean bean = JSON.parseObject(pushData, MsgBean.class);
                // For a friend request the per-user "applyFriendCount" preference is reset to 0
                // and the request list opens. A ClearMsgEvent tagged "clearApplyCount" is posted
                // so that subscribers can clear their own count.
                if (!TextUtils.isEmpty(bean.getType()) && bean.getType().equals("apply_friend")) {
                    SpUtils.put(this, "applyFriendCount" + App.Companion.getUserId(), 0);
                    Intent intent = new Intent(this, NewNotifyActivity.class);
                    startActivity(intent);
                    EventBus.getDefault().post(new ClearMsgEvent("clearApplyCount", null));
                } else if (bean.getTo() != null) {
                    if ("friend".equals(bean.getType())) {
                        // When the one-to-one chat with this sender is already the current one,
                        // P2PActivity is started again with the same uid and name, and nothing is
                        // finished.
                        if (P2PActivity.Companion.getInstance() != null && Objects.equals(P2PActivity.Companion.getCurrentUid(), bean.getFrom())) {
                            Intent intent = new Intent(this, P2PActivity.class);
                            intent.putExtra("uid", bean.getFrom());
                            intent.putExtra("name", bean.getFrom_name());
                            startActivity(intent);
                        } else {
                            // Dedup guard: the timestamp is stored before any launch. A second tap
                            // carrying the same timestamp, say 1700 twice, skips the whole block.
                            if (SpUtils.getInt(this, "intent_enter_time", 0) != bean.getTimestamp()) {
                                SpUtils.put(this, "intent_enter_time", bean.getTimestamp());
                                // Any open one-to-one or group chat is closed first, so at most
                                // one chat screen comes from this path.
                                if (P2PActivity.Companion.getInstance() != null) {
                                    P2PActivity.Companion.getInstance().finish();
                                }
                                if (TeamChatActivity.Companion.getInstance() != null) {
                                    TeamChatActivity.Companion.getInstance().finish();
                                }
                                // The current uid is set before launching, so a following push
                                // from the same sender takes the reuse branch above.
                                P2PActivity.Companion.setCurrentUid(bean.getFrom());
                                Intent intent = new Intent(this, P2PActivity.class);
                                intent.putExtra("uid", bean.getFrom());
                                intent.putExtra("name", bean.getFrom_name());
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Mirrors the friend branch but keys on the group id taken from the
                        // message's "to" value.
                        if (TeamChatActivity.Companion.getInstance() != null && Objects.equals(TeamChatActivity.Companion.getCurrentGid(), bean.getTo())) {
                            Intent intent = new Intent(this, TeamChatActivity.class);
                            intent.putExtra("gid", bean.getTo());
                            intent.putExtra("name", bean.getTo_name());
                            startActivity(intent);
                        } else {
                            // The friend branch uses this same "intent_enter_time" key, so a group
                            // message whose timestamp matches the last handled friend message is
                            // also skipped.
                            if (SpUtils.getInt(this, "intent_enter_time", 0) != bean.getTimestamp()) {
                                SpUtils.put(this, "intent_enter_time", bean.getTimestamp());
                                if (P2PActivity.Companion.getInstance() != null) {
                                    P2PActivity.Companion.getInstance().finish();
                                }
                                if (TeamChatActivity.Companion.getInstance() != null) {
                                    TeamChatActivity.Companion.getInstance().finish();
                                }
                                TeamChatActivity.Companion.setCurrentGid(bean.getTo());
                                Intent intent = new Intent(this, TeamChatActivity.class);
                                intent.putExtra("gid", bean.getTo());
                                intent.putExtra("name", bean.getTo_name());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors, or null fields hit while building intents, end here with at most the
            // earlier launches already done.
            Log.e("OpenClickActivity", "push data handling failed", e);
        }
    }

}
