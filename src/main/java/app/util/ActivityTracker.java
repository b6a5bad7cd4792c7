/*
 * Tracks activities through the application lifecycle callbacks. It keeps a list of live
 * activities in creation order, whose last entry is treated as the top activity. It also counts
 * started and resumed activities to tell foreground from background. When a stop finds no resumed
 * activity, it marks the app as background, records the last active time and stops the socket. The
 * next resume then may show the lock screen, restarts the socket, posts a foreground event and may
 * open a pending call. Every resume also removes certain float windows and clears notifications.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mob.pushsdk.MobPush;
import com.meltabex.station01.core.App;
import com.meltabex.station01.entity.socket.AgoreBean;
import com.meltabex.station01.entity.socket.SocketData;
import com.meltabex.station01.module.ballInfo.BallInfoActivity;
import com.meltabex.station01.module.chat.VoiceCallActivity;
import com.meltabex.station01.module.user.secrecy.CertActivity;
import com.meltabex.station01.server.SocketThread;

import app.event.AppForegroundEvent;
import app.event.PendingIntentEvent;
import com.alibaba.fastjson.JSON;
import com.yhao.floatwindow.FloatWindow;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通过application管理当前activity
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static ActivityTracker instance;
    /**
     * Static and shared by every instance; entries are added on create and removed on destroy.
     */
    public static List<Activity> activities;
    /**
     * Starts true, so the first resume after launch does not run the return-from-background path.
     */
    public static boolean isForeground = true;
    public static final Object LOCK = new Object();

    public static ActivityTracker getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ActivityTracker();
            }
            return instance;
        }
    }

    /**
     * Returns the most recently created activity that has not been destroyed, or null when none is
     * tracked or any exception occurs.
     */
    public static Activity getTopActivity() {
        try {
            if (activities == null) {
                return null;
            }
            if (activities.size() == 0) {
                return null;
            }
            return activities.get(activities.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The constructor replaces the static list, so creating a second instance drops every activity
     * tracked so far.
     */
    public ActivityTracker() {
        activities = new LinkedList<>();
    }

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        activities.add(activity);
    }

    public void finishActivitiesByName(String str) {
        try {
            for (Activity activity : activities) {
                // Only the first activity in creation order whose local class name contains the
                // text is finished; the break stops the search there.
                if (activity.getLocalClassName().contains(str)) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void finishAll() {
        try {
            // finish() does not remove entries itself; removal happens later in
            // onActivityDestroyed, so the list is unchanged while this loop runs.
            for (Activity activity : activities.subList(0, activities.size())) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0 && FloatWindow.get() != null) {
            FloatWindow.get().show();
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // isForeground is false only after a stop found no resumed activity, so this branch runs
        // once per return from the background.
        if (!isForeground) {
            // A return to the app goes through the lock's screen when it is due (a start does so from the splash).
            if (!(activity instanceof org.calnodex.activit.SplashActivity) && CertActivity.Companion.lockDue(activity)) {
                activity.startActivity(new Intent(activity, CertActivity.class).putExtra("typeFilter", 1).putExtra("isOpen", true));
            }
            SocketThread.getInstance().start(false);
            EventBus.getDefault().post(new AppForegroundEvent());
            if (!TextUtils.isEmpty(App.Companion.getAppVersion())){
                // Open a call that came in while the app was in the background, if it is at most 30 seconds old
                SocketData socketData = SocketThread.Companion.getInstance().getPendingData();
                // A pending call is opened only while no call server is already active.
                if (socketData != null && VoiceCallActivity.agoraServer == null) {
                    String str = "friend";
                    // A channel containing "group" opens a group call with the "group-" prefix
                    // stripped from the id; any other channel has "presence-" stripped and is
                    // treated as a friend call.
                    if (socketData.getChannel().contains("group")){
                        str = "group";
                    }
                    AgoreBean agoraBean = JSON.parseObject(socketData.getData(), AgoreBean.class);
                    // Time is compared in seconds: a call stamped 1000 still opens at 1029, but at
                    // 1030 the test 1030 > 1030 fails and a PendingIntentEvent is posted instead.
                    if (agoraBean.getTime() + 30 > System.currentTimeMillis() / 1000){
                        Intent intent = new Intent(activity, VoiceCallActivity.class)
                                .putExtra("id", socketData.getChannel().contains("group")?socketData.getChannel().replace("group-", ""):socketData.getChannel().replace("presence-", ""))
                                .putExtra("type", str)
                                .putExtra("callStatus", 1)
                                .putExtra("idList", JSON.toJSONString(agoraBean.getUser()))
                                .putExtra("token", agoraBean.getUid_token())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                    }else {
                        EventBus.getDefault().post(new PendingIntentEvent());
                    }
                }
            }
        }
        lastPauseTime = System.currentTimeMillis();
        isForeground = true;
        try {
            // Entering the call screen removes both the default float window and the
            // "float_window_video" one, while BallInfoActivity below removes only the video one.
            if (activity instanceof VoiceCallActivity) {
                if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
                    FloatWindow.get().hide();
                    FloatWindow.destroy();
                }
                if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                    FloatWindow.get("float_window_video").hide();
                    FloatWindow.destroy("float_window_video");
                }
            }
        } catch (Exception ex) {

        }

        try {
            if (activity instanceof BallInfoActivity) {
                if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                    FloatWindow.get("float_window_video").hide();
                    FloatWindow.destroy("float_window_video");
                }
            }
        } catch (Exception ex) {

        }

        try {
            // Push SDK notifications are cleared only when the "privacy_status" preference is
            // true, but system notifications are cancelled on every resume.
            if (SpUtils.getBoolean(activity, "privacy_status", false))
                MobPush.clearAllNotification();
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception ex) {

        }
    }

    public long lastPauseTime = 0;
    /**
     * resumedCount is static, while startedCount and lastPauseTime belong to the instance.
     */
    public static int resumedCount;
    public int startedCount = 0;

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A resumed count of zero at a stop means no activity is in front, which is taken as the
        // app going to the background.
        if (resumedCount == 0) {
            isForeground = false;
            App.Companion.setLastActiveTime(System.currentTimeMillis());
            SocketThread.getInstance().stopSocket();
        }
        // Hides the default float window once no activity remains started.
        if (startedCount == 0 && FloatWindow.get() != null && FloatWindow.get().isShowing()) {
            FloatWindow.get().hide();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing destroyed activities keeps getTopActivity from returning one that has already
        // been torn down.
        activities.remove(activity);
    }
}
