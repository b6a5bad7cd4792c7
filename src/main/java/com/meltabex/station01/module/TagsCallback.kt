/*
 * Syncs push tags from a parsed AllTagsData response delivered through onError. Every entry's
 * values are flattened into one tag array and added, while empty data clears all tags; any
 * exception is ignored.
 */
package com.meltabex.station01.module

import app.net.ResultCallback
import com.mob.pushsdk.MobPush
import com.meltabex.station01.entity.AllTagsData

class TagsCallback : ResultCallback {
    override fun onSuccess(t: Any?) {}

    override fun onError(t: Any?) {
        val bean = t as AllTagsData
        try {
            if (bean.data.isNotEmpty()) {
                val data = bean.data.flatMap { it.value }
                if (!data.isNullOrEmpty()) MobPush.addTags(data.toTypedArray()) else MobPush.cleanTags()
            } else {
                MobPush.cleanTags()
            }
        } catch (ignored: Exception) {

        }
    }
}
