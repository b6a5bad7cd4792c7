/*
 * Lets the user edit their own remark name in a group, either handing the text back to the caller
 * or saving it on the server. initView reads "gid", "isRequest" and an optional prefilled "name"
 * from the launching intent. Confirming either returns the trimmed text as an OK result or posts
 * it to "remark_group" behind a progress view. When the response code is 200, the cached group
 * detail and the user's member name are updated, a GroupRemarkEvent is posted and the screen
 * closes; any other code shows the response message.
 */
package com.meltabex.station01.module.chat.group

import android.app.Activity
import android.content.Intent
import android.view.View
import base.station.app.R
import com.meltabex.station01.event.GroupRemarkEvent
import app.net.ResultCallback
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_group_user_name.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class GroupUserNameActivity : BaseAct() {

    override fun getLayoutResId(): Int = R.layout.activity_group_user_name

    /** 组id */
    private var groupId: String? = null
    /**
     * Defaults to true, so a caller that omits the "isRequest" extra gets the server submit path.
     */
    private var isRequest = true

    override fun initView() {
        this.groupId = intent.getStringExtra("gid")
        this.isRequest = intent.getBooleanExtra("isRequest", true)
        val hasRemarkName = intent.getStringExtra("name")
        // An absent or empty "name" extra leaves the field blank.
        if (hasRemarkName != null) {
            try {
                if (hasRemarkName.isNotEmpty()) {
                    etRemark.setText(hasRemarkName)
                    etRemark.setSelection(hasRemarkName.length) //将光标移至文字末尾
                }
            } catch (e: Exception) {
            }
        }

    }

    override fun initData() {

        rlBack.setOnClickListener { onCancelClick(it) }
        tvConfirm.setOnClickListener { onConfirmClick(it) }
    }

    override fun initParams() {
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onConfirmClick(view: View) {

        // Without a request the new name is only handed back to the caller
        if (!isRequest) {
            // The caller reads the "name" extra from the result; the text is trimmed, so "  Bob "
            // comes back as "Bob".
            val result = Intent()
            result.putExtra("name", etRemark.text.toString().trim())
            setResult(Activity.RESULT_OK, result)

            finish()
            return
        }


        // Both response callbacks call showContent, which takes down this progress view.
        multipleLayout.showProgress()
        submitRemark(0)
    }

    fun submitRemark(position: Int) {
        // Requires a non-null groupId; reaching this without a "gid" extra throws on the !! check.
        val build =
            FormBody.Builder().add("gid", groupId!!)
                .add("user_remark", etRemark.text.toString().trim()).build()
        OkClientHelper.post(this, "remark_group", build, BaseResData::class.java, object : ResultCallback {

            override fun onSuccess(result: Any?) {
                multipleLayout.showContent()
            }

            override fun onError(result: Any?) {
                // The response is cast to BaseResData, and its code alone decides the outcome: 200
                // is treated as accepted.
                val data = result as BaseResData
                multipleLayout.showContent()
                if (data.code == 200) {
                    this@GroupUserNameActivity.showToast("设置成功")


                    val dbDao = DbDao.getInstance(this@GroupUserNameActivity.applicationContext)
                    if (dbDao != null) {
                        // Only a group detail already stored locally is updated; if none is found,
                        // that step is skipped and the rest still runs.
                        val detail = dbDao.getGroupDetail(groupId!!)
                        if (detail != null) {
                            detail.user_remark = etRemark.text.toString().trim()

                            val dbDao = DbDao.getInstance(this@GroupUserNameActivity.applicationContext)
                            if (dbDao != null)
                                dbDao.updateGroup(detail)
                        }
                    }

                    var dao = DbDao.getInstance(applicationContext)
                    // Requires App.userId to be set, or the !! check throws.
                    dao?.updateMemberNameAsync(App.userId!!, groupId!!, etRemark.text.toString().trim())

                    // The event carries the text as typed, without trimming, while the values
                    // written to the database are trimmed.
                    EventBus.getDefault().post(GroupRemarkEvent(groupId!!, etRemark.text.toString()))


                    finish()
                } else {
                    this@GroupUserNameActivity.showToast(data.msg)
                }
            }
        })
    }

}
