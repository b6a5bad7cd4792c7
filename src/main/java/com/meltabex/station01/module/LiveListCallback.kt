/*
 * Hands the match list from a parsed LiveListData response, delivered through onError, to the
 * shared SingletonLiveData; a null data field leaves it untouched.
 */
package com.meltabex.station01.module

import app.net.ResultCallback
import com.meltabex.station01.entity.live.LiveListData
import com.meltabex.station01.module.live.procotol.SingletonLiveData

class LiveListCallback : ResultCallback {
    override fun onSuccess(t: Any?) {}

    override fun onError(t: Any?) {
        val bean = t as LiveListData
        bean.data?.let {
            SingletonLiveData.getInstance().setList(it.match_list)
        }
    }
}
