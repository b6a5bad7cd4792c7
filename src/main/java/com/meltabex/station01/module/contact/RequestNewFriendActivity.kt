/*
 * Lets the user send a friend request, with an optional note, to the user whose uid comes in the
 * launching intent. Submit shows the progress layout and posts the trimmed note to
 * apply_friend/<uid>. A response code of 200 shows a success toast and closes the screen; any
 * other code shows the server's message and keeps the screen open.
 */
package com.meltabex.station01.module.contact

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.LayoutIds
import app.ViewIds
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.MultipleLayout
import okhttp3.FormBody

class RequestNewFriendActivity : BaseAct() {
    /**
     * Read once in initView and used as the last segment of the request path.
     */
    private var uid: String? = null

    override fun getLayoutResId(): Int {
        return LayoutIds.activityRequestNewFriend
    }

    override fun initView() {
        uid = intent.getStringExtra("uid")
    }

    override fun initData() {
        // 返回按钮
        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener { onBackClick(it) }

        // 提交按钮
        findViewById<TextView>(ViewIds.submitButton).setOnClickListener { onSubmitClick(it) }
    }

    override fun initParams() {

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        sendRequest(0)
    }

    /**
     * The argument i is never read.
     */
    fun sendRequest(i: Int) {
        findViewById<MultipleLayout>(ViewIds.stateLayout).showProgress()
        OkClientHelper.post(this, "apply_friend/$uid", FormBody.Builder()
            .add("msg", findViewById<EditText>(ViewIds.msgEdit).text.toString().trim())
            .build(), BaseResData::class.java, object : ResultCallback {

            // Restores the content layout and shows the extracted message, and the screen stays
            // open.
            override fun onSuccess(o: Any?) {
                findViewById<MultipleLayout>(ViewIds.stateLayout).showContent()
                val msg = ResponseMessageUtils.getMessage(o)
                showToast(msg)
            }

            // The parsed BaseResData arrives here, and the content layout is restored after the
            // toast in both branches.
            override fun onError(o: Any?) {
                val baseResData = o as BaseResData
                if (baseResData.code == 200) {
                    showToast("好友请求发送成功")
                    finish()
                } else {
                    showToast(baseResData.msg)
                }
                findViewById<MultipleLayout>(ViewIds.stateLayout).showContent()
            }
        })
    }
}
