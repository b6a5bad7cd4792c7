/*
 * Shows a group's management settings and sends each toggle change to the server. onResume calls
 * loadGroupDetail, which fetches detail_group/{gid}, saves or updates the group row through DbDao,
 * and sets the three toggles, the apply-count badge and allowAdd from the response. Each toggle
 * click flips its own selection first and then posts the new value to update_group through
 * updateGroup. The other rows open further screens, passing the gid that initView read from the
 * intent. All view lookups go through findCachedView and viewCache, and a transfer that returns
 * RESULT_OK for request code 99 closes this screen.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.LayoutIds
import app.ViewIds
import app.net.ResultCallback
import com.colorful.library.widget.TransLayout
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.ToggleLayoutView
import com.meltabex.station01.widget.ViewMoreGroupView
import org.jetbrains.anko.internals.AnkoInternals
import okhttp3.FormBody

class GroupManagerActivity : BaseAct() {
    override fun getLayoutResId(): Int = LayoutIds.activityGroupManager

    /**
     * Read from the "gid" extra in initView. The toggle clicks force-unwrap it with !!, so a
     * launch without that extra makes any toggle click throw.
     */
    private var groupId: String? = null
    /**
     * Set from the server's add_friend value on each load and passed to GroupAllUserActivity as
     * isAllowAdd. It stays false until the first load returns.
     */
    private var allowAdd = false
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun initParams() {
    }

    override fun initView() {
        groupId = intent.getStringExtra("gid")
    }

    override fun initData() {
        findCachedView<RelativeLayout>(ViewIds.backLayout).setOnClickListener { finish() }
        findCachedView<ToggleLayoutView>(ViewIds.agreeJoinToggle).setOnClickListener {
            // Flipping the selection before building the form means it.isSelected, which is this
            // same view, already holds the new state, so the toggled value is the one posted.
            findCachedView<ToggleLayoutView>(ViewIds.agreeJoinToggle).apply { isSelected = !isSelected }
            updateGroup(FormBody.Builder().add("gid", groupId!!).add("agree_join", if (it.isSelected) "1" else "0").build(), 2)
        }
        findCachedView<ViewMoreGroupView>(ViewIds.transferGroupView).setOnClickListener {
            // Request code 99 is the one onActivityResult checks to close this screen after a
            // transfer.
            AnkoInternals.internalStartActivityForResult(this, GroupTransferActivity::class.java, 99, arrayOf("gid" to groupId))
        }
        findCachedView<ViewMoreGroupView>(ViewIds.allUserView).setOnClickListener {
            AnkoInternals.internalStartActivity(this, GroupAllUserActivity::class.java, arrayOf("gid" to groupId, "isAllowAdd" to allowAdd))
        }
        findCachedView<ToggleLayoutView>(ViewIds.addFriendToggle).setOnClickListener {
            findCachedView<ToggleLayoutView>(ViewIds.addFriendToggle).apply { isSelected = !isSelected }
            // add_friend is sent as "on"/"off", while the other two toggles send "1"/"0".
            // loadGroupDetail reads it back by comparing it with "on".
            updateGroup(FormBody.Builder().add("gid", groupId!!).add("add_friend",if (it.isSelected) "on" else "off").build(), 2)
        }
        findCachedView<ToggleLayoutView>(ViewIds.forbidTalkToggle).setOnClickListener {
            findCachedView<ToggleLayoutView>(ViewIds.forbidTalkToggle).apply { isSelected = !isSelected }
            updateGroup(FormBody.Builder().add("gid", groupId!!).add("forbid_talk", if (it.isSelected) "1" else "0").build(), 0)
        }
        findCachedView<RelativeLayout>(ViewIds.joinAgreeLayout).setOnClickListener {
            AnkoInternals.internalStartActivity(this, JoinGroupAgreeActivity::class.java, arrayOf("gid" to groupId))
        }
        findCachedView<ViewMoreGroupView>(ViewIds.forbiddenUserView).setOnClickListener {
            AnkoInternals.internalStartActivity(this, GroupForbiddenUserActivity::class.java, arrayOf("gid" to groupId))
        }
    }

    /**
     * type is not read here. The parsed response is handled in onError, which casts result to
     * GroupInfoData. onSuccess only switches the layout to its error state.
     */
    fun loadGroupDetail(type: Int) {
        findCachedView<TransLayout>(ViewIds.transLayout).showLoading()
        OkClientHelper.get(this, "detail_group/$groupId", GroupInfoData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                findCachedView<TransLayout>(ViewIds.transLayout).showError()
            }

            @SuppressLint("SetTextI18n")
            override fun onError(result: Any?) {
                findCachedView<TransLayout>(ViewIds.transLayout).showContent()
                (result as GroupInfoData).data?.let { data ->
                    if(!data.isIs_owner ){
                        // Non-owners lose the transfer row and the all-members row. Nothing sets
                        // them back to VISIBLE, so they stay hidden for the life of this activity.
                        findCachedView<ViewMoreGroupView>(ViewIds.transferGroupView).visibility = View.GONE
                        findCachedView<ViewMoreGroupView>(ViewIds.allUserView).visibility = View.GONE
                    }

                    data.group?.let { group ->
                        val localGroup = DbDao.getInstance(applicationContext)?.getGroupDetail(group.gid)
                        // With no local row, the server group is saved with the owner flag and the
                        // manager ids joined by commas. For example, supervise_uid [a, b] becomes
                        // managerId "a,b", and a null list becomes "".
                        if (null == localGroup) {
                            //本地数据库不存在
                            DbDao.getInstance(applicationContext)?.saveGroupDetail(group.apply {
                                setIs_owner(data.isIs_owner)
                                managerId = data.supervise_uid?.joinToString(",") ?: ""
                            })
                        }else{
                            //更新本地已有的群信息
                            if (!TextUtils.isEmpty(localGroup.nearbyNoticeMid)) {
                                localGroup.nearbyNoticeMid = localGroup.nearbyNoticeMid
                            }
                            // Only the avatar, name, managers, is_show and remark are copied onto
                            // the existing row, so the row's other local fields keep their stored
                            // values.
                            localGroup.avatar = group.avatar
                            localGroup.groupname = group.groupname
                            localGroup.managerId = data.supervise_uid?.joinToString(",") ?: ""
                            localGroup.is_show = group.is_show
                            localGroup.remark = group.remark
                            DbDao.getInstance(applicationContext)?.updateGroup(localGroup)
                        }
                        findCachedView<ToggleLayoutView>(ViewIds.forbidTalkToggle).isSelected = group.forbid_talk == 1
                        findCachedView<ToggleLayoutView>(ViewIds.agreeJoinToggle).isSelected = group.agree_join == 1
                        findCachedView<ToggleLayoutView>(ViewIds.addFriendToggle).isSelected = group.add_friend == "on"
                        // allowAdd is the opposite of the add-friend toggle. add_friend "on"
                        // selects the toggle and sets allowAdd to false, and any other value gives
                        // the reverse.
                        allowAdd = group.add_friend != "on"
                        if(group.apply_count > 0){
                            findCachedView<TextView>(ViewIds.applyCountText).apply {
                                visibility = View.VISIBLE
                                // The badge is capped at 99. A count of 150 shows "99+", 7 shows
                                // "7", and 0 hides the badge.
                                text = if(group.apply_count > 99) "99+" else group.apply_count.toString()
                            }
                        }else
                            findCachedView<TextView>(ViewIds.applyCountText).visibility = View.GONE

                    }
                }
            }

        })
    }

    /**
     * Shows the loading state, posts body to update_group, and returns to the content view in both
     * callbacks. type and otherId are not read. In onError, a response whose code is not 200 shows
     * its msg as a toast, and the toggle keeps its flipped state whatever code comes back.
     */
    fun updateGroup(body: FormBody, type: Int, otherId: String? = null) {
        findCachedView<TransLayout>(ViewIds.transLayout).showLoading()
        OkClientHelper.post(
            this,
            "update_group",
            body,
            BaseResData::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {
                    findCachedView<TransLayout>(ViewIds.transLayout).showContent()
                }

                override fun onError(result: Any?) {
                    val data = result as BaseResData
                    if (data.code != 200) {
                        showToast(data.msg)
                    }
                    findCachedView<TransLayout>(ViewIds.transLayout).showContent()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the transfer screen closes this one. A cancelled transfer
        // leaves it open.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the toggles and the badge after returning from the
        // member, apply or mute screens.
        loadGroupDetail(0)
    }

    // Looks a view up once and keeps it in the cache for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // An id that findViewById cannot find is not cached, so it is looked up again on the next
        // call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
