/*
 * Shows a group reached by scanning and lets the user join it. initView fetches get_group/<gid> at
 * once, and a reply with code 200 stores the details and fills the avatar and name. Until that
 * reply arrives, the join button does nothing. Joining posts an empty form to join_group/<gid> and
 * shows progress while waiting. Code 200 announces the group, tags the push client, emits and
 * saves a join notice, then closes; code 201 reports a pending request, and any other code shows
 * the server message.
 */
package com.meltabex.station01.module.other

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.PrefsUtil
import com.bumptech.glide.Glide
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.CreateGroupData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomRoundImageView
import com.meltabex.station01.widget.MultipleLayout
import app.LayoutIds
import app.ViewIds
import app.event.BindGroupEvent
import com.meltabex.station01.event.IncomingMsgEvent
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody

class ScanGroupDetailsActivity : BaseAct() {


    /**
     * Read once from the "gid" extra and inserted directly into both request paths and every group
     * key built below.
     */
    private var groupId : String?=null
    /**
     * Set only by a code-200 fetch that carries data. While it is null the join button is inert,
     * and the notice's to_name and to_avatar would stay null.
     */
    private var groupDetails : GroupDetailsBean?=null
    override fun getLayoutResId(): Int = LayoutIds.activity_scan_group_details

    override fun initView() {
        groupId = intent.getStringExtra("gid")
        requestGroupAction(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(ViewIds.back).setOnClickListener { onBackClick(it) }
        findViewById<TextView>(ViewIds.joinGroup).setOnClickListener { onJoinClick(it) }
    }

    override fun initParams() {

    }

    private fun onBackClick(view: View) {
        finish()
    }
    private fun onJoinClick(view: View) {
        groupDetails?.let { requestGroupAction(1) }
    }

    /**
     * Type 0 loads the group details and type 1 joins the group; any other value does nothing.
     */
    fun requestGroupAction(type:Int){
        when(type){
            0 ->{
                OkClientHelper.get(this, "get_group/$groupId", CreateGroupData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any?) {
                        showToast(ResponseMessageUtils.getMessage(t))
                    }
                    @SuppressLint("SetTextI18n")
                    override fun onError(t: Any?) {
                        // The reply's code decides the outcome: 200 with data fills the header, so
                        // a group named Team with num 8 shows as Team(8). Any other code shows the
                        // server's msg.
                        val data = t as CreateGroupData
                        if (data.code == 200) {
                            data.data?.let {
                                groupDetails = it
                                Glide.with(this@ScanGroupDetailsActivity).load(it.avatar).into(findViewById<CustomRoundImageView>(ViewIds.groupAvatar))
                                findViewById<TextView>(ViewIds.groupName).text = it.groupname + "(" + it.num + ")"
                            }
                        }else{
                            showToast(data.msg)
                        }
                    }
                })
            }
            1 ->{
                // Progress is shown before the request, and both callbacks call showContent before
                // anything else, so either reply restores the content view.
                findViewById<MultipleLayout>(ViewIds.multipleLayout).showProgress()
                OkClientHelper.post(this, "join_group/$groupId", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(t: Any?) {
                        showToast(ResponseMessageUtils.getMessage(t))
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                    }
                    override fun onError(t: Any?) {
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        val data = t as BaseResData
                        if (data.code == 200) {
                            showToast("加群成功")
                            // The same id appears in three forms: group-<id> for this event,
                            // prod_g_<id> for the push tag, and group<id> with no dash as the
                            // database conversation key.
                            EventBus.getDefault().post(BindGroupEvent("group-$groupId"))
                            // The cached user supplies the nickname for the join notice, so this
                            // cast requires the "userCache" entry to exist.
                            val userData = PrefsUtil.readObject<ExtUserBean>(this@ScanGroupDetailsActivity, "userCache", ExtUserBean::class.java) as ExtUserBean
                            MobPush.addTags(arrayOf("prod_g_$groupId"))
                            // Two messages carry the same text. The one posted live is typed txt.
                            // The saved one is typed notice and gets a mid of the group id
                            // followed by the current milliseconds, so group 7 at 1234 ms gives
                            // 71234.
                            EventBus.getDefault().post(IncomingMsgEvent(MsgBean().apply {
                                this.type = "group"
                                // The timestamp is in whole seconds: the milliseconds value
                                // divided by 1000.
                                timestamp = (System.currentTimeMillis() / 1000).toInt()
                                to = groupId
                                to_name = groupDetails?.groupname
                                to_avatar = groupDetails?.avatar
                                content = userData.nickname + "加入群聊"
                                content_type = "txt"
                                sub_type = "txt"
                            }))
                            DbDao.getInstance(applicationContext)?.saveMsg("group$groupId", MsgBean().apply {
                                this.type = "group"
                                timestamp = (System.currentTimeMillis() / 1000).toInt()
                                to = groupId
                                to_name = groupDetails?.groupname
                                to_avatar = groupDetails?.avatar
                                content = userData.nickname + "加入群聊"
                                content_type = "notice"
                                sub_type = "notice"
                                mid = groupId + System.currentTimeMillis()
                                avatar = ""
                                from_name = ""
                            })
                            finish()
                        } else if (data.code == 201) {
                            // Code 201 means the request awaits approval, so the screen stays open
                            // instead of finishing.
                            showToast("申请已发送,待审核...")
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
        }
    }
}
