/*
 * Turns a parsed GroupListData response, delivered through onError, into list-update events when
 * its code is 200. Group ids prefixed "group-" are posted with type 2, and a null or empty list
 * also posts a null list with type 1. An empty non-null list therefore posts both events.
 */
package com.meltabex.station01.module

import app.event.UpdateListEvent
import app.net.ResultCallback
import com.meltabex.station01.entity.group.GroupListData
import org.greenrobot.eventbus.EventBus

class GroupListCallback : ResultCallback {
    override fun onSuccess(t: Any?) {}

    override fun onError(t: Any?) {
        val bean = t as GroupListData
        if (bean.code == 200) {
            bean.data?.let {
                EventBus.getDefault().post(UpdateListEvent(it.map { "group-" + it.gid }
                    .toTypedArray(), 2))
            }
            if (bean.data.isNullOrEmpty()) {
                EventBus.getDefault().post(UpdateListEvent(null, 1))
            }
        }
    }
}
