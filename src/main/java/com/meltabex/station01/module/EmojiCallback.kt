/*
 * Stores the emoji list from a parsed ImgEmojiData response, which arrives through onError; only a
 * code of 200 replaces the stored emojis.
 */
package com.meltabex.station01.module

import app.init.AppSdkInit
import app.net.ResultCallback
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.ImgEmojiData

class EmojiCallback : ResultCallback {
    override fun onSuccess(t: Any?) {}
    override fun onError(t: Any?) {
        val bean = t as ImgEmojiData
        if (bean.code == 200) {
            DbDao.getInstance(AppSdkInit.appContext)?.replaceEmojis(bean.data)
        }
    }
}
