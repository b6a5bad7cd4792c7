/*
 * Collects uploaded file paths into the shared JSONArray, hides the loading overlay on the UI
 * thread when an upload fails, and hands the collected array to FeedbackActivity.submitFeedback
 * when all uploads finish.
 */
package com.meltabex.station01.module.user

import com.alibaba.fastjson.JSONArray
import com.colorful.library.widget.TransLayout
import com.sports.app.R
import app.net.UploadCallback

class UploadCallbackImpl(
    private val activity: FeedbackActivity,
    private val array: JSONArray,
) : UploadCallback {

    companion object {
        // 供 UploadCallbackImpl.onFailure 调用
        private fun hideLoading(activity: FeedbackActivity) {
            activity.findViewById<TransLayout>(R.id.transLayout).showContent()
        }
    }

    // 单个文件上传成功回调：记录上传结果
    override fun onUploaded(filePath: String, index: Int) {
        // index is ignored, so entries keep the order in which the callbacks arrive.
        array.add(filePath)
    }

    override fun onFailure() {
        activity.runOnUiThread {
            hideLoading(activity)
        }
    }

    // 全部上传完成后提交反馈
    override fun onFinished() {
        FeedbackActivity.submitFeedback(activity, array.toJSONString())
    }
}
