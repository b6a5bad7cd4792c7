/*
 * Broadcast receiver that, on every broadcast delivered to it, posts a new NetEvent to the default
 * EventBus for its subscribers.
 */
package com.meltabex.station01.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sports.core.event.NetEvent;

import org.greenrobot.eventbus.EventBus;

public class NetBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetEvent());
    }
}
