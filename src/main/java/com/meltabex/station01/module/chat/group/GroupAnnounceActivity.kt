/*
 * Lets a group member read the group notice and, when the intent marks them as owner, edit and
 * publish it. initView reads the group id, the current notice, a remark and the owner flag from
 * the intent, then sets up either a read-only text view or the editable field with a character
 * counter. initData wires the back button, the save button and the counter, and saving posts the
 * text to "send_notice" through sendNotice. When the reply carries code 200, the notice is stored
 * locally as a group message and recorded on the stored group, a NewMsgEvent is posted, and the
 * trimmed text goes back to the caller with RESULT_OK.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.msg.SingleMsgData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.net.OkClientHelper
import common.util.DisplayUtils
import app.LayoutIds
import app.ViewIds
import app.event.NewMsgEvent
import com.meltabex.station01.listener.SimpleTextWatcher
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.ClickThrottle
import app.util.PrefsUtil
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody

class GroupAnnounceActivity : BaseAct() {

    /**
     * Comes from the "gid" extra; sendNotice and the success path use it with !!, so the intent
     * must supply it before saving.
     */
    private var groupId: String? = null
    /**
     * The notice as it was when the screen opened; the save handler compares against it to detect
     * an unchanged notice, and it is null when the extra is absent.
     */
    private var noticeContent: String? = null
    /**
     * Only used as from_name_remark on the locally built message.
     */
    private var userRemark: String? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {
        groupId = intent.getStringExtra("gid")
        noticeContent = intent.getStringExtra("content")
        userRemark = intent.getStringExtra("userRemark")
        // Defaults to false, so an intent without this flag opens the read-only layout.
        val isOwner = intent.getBooleanExtra("isOwner", false)
        if (!isOwner) {
            // Non-owners only get a read-only view of the notice
            findViewById<TextView>(ViewIds.tvSave).visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.etContent).isEnabled = false
            findViewById<EditText>(ViewIds.etContent).clearFocus()
            findViewById<EditText>(ViewIds.etContent).isFocusableInTouchMode = false
            findViewById<TextView>(ViewIds.tvSave).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvTip).visibility = View.GONE
            findViewById<NestedScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.rlOwnerOnly).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvContent).text = noticeContent
        } else {
            findViewById<TextView>(ViewIds.tvCount).visibility = View.VISIBLE
        }
        // Runs for owners and non-owners alike; a 37-character notice shows "37/200".
        // TextUtils.isEmpty also rejects null, which is what makes the !! below hold.
        if (!TextUtils.isEmpty(noticeContent)) {
            findViewById<EditText>(ViewIds.etContent).setText(noticeContent)
            findViewById<TextView>(ViewIds.tvCount).text = "${noticeContent!!.length}/200"
        }
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.rlBack).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tvSave).setOnClickListener {
            if (!ClickThrottle.instance.allowClick()) {
                return@setOnClickListener
            }
            if (DisplayUtils.isEmpty(findViewById(ViewIds.etContent), 0)) {
                showToast("请输入群公告")
                return@setOnClickListener
            }
            // Compares the trimmed field with the original; a null original never equals a string,
            // so any non-empty text is sent.
            if (noticeContent != findViewById<EditText>(ViewIds.etContent).text.toString().trim()) {
                sendNotice(0)
            } else {
                showToast("未做修改")
            }
        }
        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Counts the untrimmed text, newlines included, and the 200 is only displayed, not
                // enforced here; a null Editable would print "null/200".
                findViewById<TextView>(ViewIds.tvCount).text = "${s?.length}/200"
            }
        })
    }

    fun sendNotice(type: Int) {
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()
        val formBody = FormBody.Builder()
        // The content is trimmed, then each run of four consecutive newlines is removed:
        // "a\n\n\n\nb" is sent as "ab", while "a\n\nb" is kept.
        OkClientHelper.post(this, "send_notice", formBody.add("gid", groupId!!).add("content", findViewById<EditText>(ViewIds.etContent).text.toString().trim().replace("\n\n\n\n","")).build(),
            SingleMsgData::class.java, object : ResultCallback {
                // Only shows the response message and drops the loading overlay; the screen stays
                // open.
                override fun onSuccess(result: Any?) {
                    showToast(ResponseMessageUtils.getMessage(result))
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                }

                override fun onError(result: Any?) {
                    findViewById<TransLayout>(ViewIds.transLayout).showContent()
                    // The result is cast to SingleMsgData, and only code 200 counts as published;
                    // its data supplies the mid, content and timestamp used below.
                    val bean = result as SingleMsgData
                    if (bean.code == 200) {
                        // Sender fields come from the user object cached under "userCache", read
                        // here without a null check.
                        val userBean = PrefsUtil.readObject(this@GroupAnnounceActivity, "userCache", ExtUserBean::class.java)
                        val msgBean = MsgBean()
                        msgBean.to = groupId
                        msgBean.to_avatar = ""
                        msgBean.to_name = ""
                        msgBean.type = "group"
                        msgBean.mid = bean.data.mid
                        msgBean.from = userBean.uid
                        msgBean.avatar = userBean.avatar
                        msgBean.nickname = userBean.nickname
                        msgBean.sub_type = "message"
                        msgBean.content_type = "group_notice"
                        msgBean.content = bean.data.content
                        msgBean.timestamp = bean.data.timestamp
                        msgBean.from_name_remark = userRemark
                        msgBean.orientation = 1
                        // Stored under the key "group" followed by the group id, e.g. "group42"
                        // for gid 42.
                        DbDao.getInstance(applicationContext)?.saveMsg("group${groupId}", msgBean)

                        DbDao.getInstance(applicationContext)?.let {
                            // Records the new mid as nearbyNoticeMid on the stored group row;
                            // nothing is updated when no group detail is stored for this id.
                            val groupDetails = it.getGroupDetail(groupId!!)
                            groupDetails?.let { group ->
                                group.nearbyNoticeMid = bean.data.mid
                                DbDao.getInstance(applicationContext)?.updateGroup(group)
                            }
                        }
                        EventBus.getDefault().post(NewMsgEvent(msgBean))

                        // Returns the trimmed text to the caller, without the newline-run removal
                        // applied to the request.
                        setResult(Activity.RESULT_OK, Intent().putExtra("content", findViewById<EditText>(ViewIds.etContent).text.toString().trim()))
                        finish()
                    } else {
                        // On any other code the server message is shown and the screen stays open
                        // so the user can try again.
                        showToast(bean.msg)
                    }
                }
            })
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.layoutGroupAnnounce
    }

    override fun initParams() {
    }
}
