/*
 * Builds the settings screen for one group chat, identified by the "gid" extra. Cached database
 * rows fill the toggles and nickname at startup, and handleMenuAction(1) runs on each resume to
 * fetch the group from the server, which refreshes the views, the cached group row, the fields
 * that the click handlers read and the member grid. The other handleMenuAction cases and the
 * helpers below send pin, mute, leave, dissolve, rename, remark and avatar requests. They show the
 * loading overlay until the callback returns and post EventBus events so other screens can update.
 * Results from child screens come back through onActivityResult, keyed by request code, and
 * several of them start further requests.
 */
package com.meltabex.station01.module.chat.group

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.colorful.library.widget.TransLayout
import common.util.DisplayUtils
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.GroupDetailsBean
import com.meltabex.station01.dialog.AvatarMenuDialog
import com.meltabex.station01.dialog.ReportDialog
import app.dialog.TitleDialog
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.group.GroupInfoData
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.event.ChatDeleteEvent
import com.meltabex.station01.event.GroupInfoEvent
import com.meltabex.station01.event.GroupNameEvent
import com.meltabex.station01.event.GroupRemarkEvent
import app.event.OperatorEvent
import app.event.UpdateListEvent
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.chat.TeamChatActivity
import com.meltabex.station01.module.chat.fetchAliToken
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.module.user.CropActivity
import com.meltabex.station01.module.user.EditNameActivity
import com.meltabex.station01.net.OkClientHelper
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.net.UploadCallback
import app.net.UploadQueue
import com.meltabex.station01.support.replaceHost
import app.util.PrefsUtil
import app.util.SpUtils
import com.meltabex.station01.widget.CustomRoundImageView
import com.meltabex.station01.widget.ExpandTitleText
import com.meltabex.station01.widget.ToggleLayoutView
import com.meltabex.station01.widget.ViewMoreGroupView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class GroupDetailsActivity : BaseAct() {

    /**
     * Read from the "gid" extra in initView. Many request paths and database keys unwrap it with
     * !!, so the screen needs that extra to work.
     */
    private var groupId: String? = null
    /**
     * Null until the first detail fetch returns. Handlers that need it (pin, remark, enlarging the
     * avatar) do nothing while it is null.
     */
    private var groupBean: GroupDetailsBean? = null
    /**
     * Passed on to the member and user-detail screens. Set from the group's add_friend field on
     * each fetch.
     */
    private var allowAdd = false
    /**
     * Notice object from the last detail fetch, passed unchanged to the announcement screen.
     */
    private var notice: MsgBean? = null
    /**
     * Total member count from the server. It is shown in the title and checked against the member
     * limit before the add entry opens.
     */
    private var memberCount = 0
    /**
     * Path of the file created for the camera shot. onActivityResult request code 2 reads it back
     * to start cropping.
     */
    private var imagePath: String? = null
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>
    /**
     * True when the server marks the user as owner or the user's role is 2. It controls the
     * manager row, the add/delete grid entries and who may rename the group or change its avatar.
     */
    private var isOwner = false
    /**
     * Backing list of the grid adapter. Each fetch clears and refills it, and the index that the
     * item-click listener gets points into it.
     */
    val members: ArrayList<ExtUserBean> by lazy { ArrayList() }
    /**
     * Filled on each fetch with manager_uid followed by every supervise_uid.
     */
    private val managerIds = arrayListOf<String>()

    override fun getLayoutResId(): Int = R.layout.another_activity_group_details

    /**
     * Registers with EventBus here, and onDestroy unregisters, so groupRemarkEvent only runs while
     * this screen exists.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        groupId = intent.getStringExtra("gid")
        var isOpenAutoClean = false
        try {
            // The auto-clean set is one comma-joined string per user, whose entries look like
            // "group<id>". A read or split failure is swallowed, so the toggle then starts off.
            val autoCleanIds = SpUtils.getString(this, "releaseautoCleanArrays" + App.userId, "")
            isOpenAutoClean = autoCleanIds.split(",").contains("group$groupId")
        } catch (e: Exception) {
        }

        findViewById<ToggleLayoutView>(R.id.auto_clean).isSelected = isOpenAutoClean
        // Needs App.userId to be set. The user's cached name is only the fallback for the group
        // nickname below.
        val userTb = DbDao.getInstance(applicationContext)?.getUserFromCache(App.userId!!)
        val groupSql = DbDao.getInstance(applicationContext)?.getGroupDetail(groupId!!)
        // The chat-relation row is keyed "group<id>". Its isTop and isDisturb flags preset the pin
        // and mute toggles until the server fetch replaces the mute state.
        DbDao.getInstance(applicationContext)?.getChatRelation("group$groupId")?.let {
            findViewById<ToggleLayoutView>(R.id.set_top_detail).isSelected = (it.isTop == 1)
        }
        DbDao.getInstance(applicationContext)?.getChatRelation("group$groupId")?.let {
            findViewById<ToggleLayoutView>(R.id.blockChat).isSelected = (it.isDisturb == 1)
        }
        // Shows the nickname only when the group is already cached: the user's group remark if it
        // is set, otherwise their cached name.
        groupSql?.let {
            if (!TextUtils.isEmpty(groupSql.user_remark))
                findViewById<ViewMoreGroupView>(R.id.group_nick_name).setMsgCount(groupSql.user_remark)
            else
                findViewById<ViewMoreGroupView>(R.id.group_nick_name).setMsgCount(userTb?.name)
        }
        // Menu entries (add/delete) show their drawable and hide the icon view. Real members load
        // their avatar through replaceHost with a circle crop and the default avatar as fallback.
        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.item_user_header, members) {
            override fun bindItem(holder: CachedViewHolder?, ext: ExtUserBean?) {
                if (ext!!.isGroupMenu) {
                    holder?.findImageView(R.id.img)?.setImageResource(ext.resource)
                } else Glide.with(this@GroupDetailsActivity).asBitmap().load(replaceHost(ext.avatar)).apply(RequestOptions.bitmapTransform(CircleCrop())
                        .error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar)).into(holder!!.findImageView(R.id.img))
                holder?.findView(R.id.icon)?.visibility = if (ext.isGroupMenu) View.GONE else View.VISIBLE
                val user = holder?.findTextView(R.id.name)
                user?.let {
                    // Name order: a non-null remark from the local display-name lookup wins, then
                    // a non-empty user_remark, then the nickname.
                    val name = ext.remark ?: if (TextUtils.isEmpty(ext.user_remark)) ext.nickname else ext.user_remark
                    user.text = name
                }
            }
        }
        findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    /**
     * Only wires click handlers. The data the handlers use (groupBean, isOwner, allowAdd, notice)
     * arrives later from handleMenuAction(1).
     */
    override fun initData() {
        findViewById<RelativeLayout>(R.id.toolbar).setOnClickListener {
            finish()
        }
        // Menu entries open the member-operation screen and real members open their profile. Any
        // exception thrown here is swallowed, so a bad position does nothing.
        adapter.setOnItemClickListener { _, position ->
            try {
                val isGroupMenu = members[position].isGroupMenu
                if (isGroupMenu) {
                    // The limit comes from prefs with a default of 1000. It blocks only the add
                    // entry, so delete stays open at the limit. Example: memberCount 1000 with no
                    // stored limit shows the toast.
                    if (members[position].state == "add" && memberCount >= SpUtils.getInt(applicationContext,"group_member_limit",1000)){
                        showToast("群聊人数已达上限,无法添加新成员")
                        return@setOnItemClickListener
                    }
                    // The member screen gets type 0 for add and 1 for delete. The role falls back
                    // to 1 when groupBean is not loaded yet.
                    val member = if (members[position].state == "add") 0 else 1
                    val role = groupBean?.role ?: 1
                    AnkoInternals.internalStartActivity(this@GroupDetailsActivity, GroupOperateMemberActivity::class.java,
                            arrayOf("type" to member,
                            "gid" to groupId,
                            "role" to role))
                } else {
                    // isOwner goes out as "isManager", so role-2 users are treated the same as the
                    // owner on the profile screen.
                    AnkoInternals.internalStartActivity(this@GroupDetailsActivity, UserDetailsActivity::class.java,
                            arrayOf("uid" to members[position].uid,
                            "isManager" to isOwner,
                            "isAllowAdd" to allowAdd))
                }
            } catch (e: Exception) {
            }
        }

        findViewById<TextView>(R.id.header).setOnClickListener {
            AnkoInternals.internalStartActivity(this@GroupDetailsActivity, GroupAllUserActivity::class.java,
                    arrayOf("gid" to groupId,
                    "isAllowAdd" to allowAdd))
        }
        // 群公告
        findViewById<ViewMoreGroupView>(R.id.notice).setOnClickListener {
            // Request code 0. onActivityResult writes the returned content into groupBean and the
            // notice row.
            AnkoInternals.internalStartActivityForResult(this@GroupDetailsActivity, GroupAnnounceActivity::class.java, 0,
                    arrayOf("content" to groupBean?.groupnotice,
                    "gid" to groupId,
                    "isOwner" to isOwner,
                    "userRemark" to groupBean?.user_remark,
                    "notice" to notice))
        }
        // 群聊二维码
        findViewById<RelativeLayout>(R.id.qr_layout).setOnClickListener {
            AnkoInternals.internalStartActivity(this, ShowQRCodeActivity::class.java,
                    arrayOf("gid" to groupId,
                    "groupId" to groupBean?.gaccount))
        }
        // 消息免打扰
        findViewById<ToggleLayoutView>(R.id.blockChat).setOnClickListener {
            // A global "isSilent" pref turns the mute toggle into a no-op with a toast. Otherwise
            // the toggle only changes after disturb_chat succeeds (case 4).
            if (SpUtils.getBoolean(this, "isSilent", false)) {
                showToast("无效操作")
                return@setOnClickListener
            }
            handleMenuAction(4)
        }
        // 聊天置顶
        findViewById<ToggleLayoutView>(R.id.set_top_detail).setOnClickListener {
            // This sends top_chat, which flips the toggle and posts OperatorEvent(3) on success.
            // Nothing happens until groupBean has been loaded.
            groupBean?.let {
                handleMenuAction(3)
            }
        }
        // 解散或退出群聊
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // Dissolving needs both isOwner and role 1. A role-2 user also has isOwner true but
            // fails the role check and gets the leave dialog.
            if (isOwner && groupBean?.role == 1) {
                TitleDialog(this@GroupDetailsActivity)
                        .setTitle("解散后，将不再接收此群的消息")
                        .setOnClickListener {
                            handleMenuAction(0)
                        }.show()
            } else {
                TitleDialog(this@GroupDetailsActivity)
                        .setTitle("退出后，将不再接收此群的消息")
                        .setOnClickListener {
                            handleMenuAction(2)
                        }.show()
            }
        }

        //清空聊天记录
        findViewById<ViewMoreGroupView>(R.id.clear).setOnClickListener {
            // Clears only local messages under "group<id>". ChatDeleteEvent lets other screens
            // drop their copies, and no server call is made.
            TitleDialog(this@GroupDetailsActivity).setOnClickListener {
                //清空当前聊天记录
                DbDao.getInstance(applicationContext)?.deleteMsgsByKey("group$groupId")
                EventBus.getDefault().post(ChatDeleteEvent(1, groupId, "group"))
                showToast("清除成功")
            }.show()
        }

        //群名称
        findViewById<ViewMoreGroupView>(R.id.group_name).setOnClickListener {
            // Request code 5. The new name is sent through updateGroupInfo when the editor
            // returns.
            if (isOwner) {
                val name = groupBean?.groupname
                AnkoInternals.internalStartActivityForResult(this@GroupDetailsActivity, EditNameActivity::class.java, 5,
                        arrayOf("type" to 2,
                        "name" to name))
            } else {
                showToast("只有群主能修改群名称")
            }
        }

        // 查找聊天记录
        findViewById<ViewMoreGroupView>(R.id.search_info).setOnClickListener {
            AnkoInternals.internalStartActivityForResult(this@GroupDetailsActivity, SearchChatHistoryActivity::class.java, 1, arrayOf("id" to "group$groupId"))
        }

        //群昵称
        findViewById<ViewMoreGroupView>(R.id.group_nick_name).setOnClickListener {
            AnkoInternals.internalStartActivity(this@GroupDetailsActivity, GroupUserNameActivity::class.java,
                    arrayOf("gid" to groupId,
                    "name" to findViewById<ViewMoreGroupView>(R.id.group_nick_name).text))
        }

        //消息免清
        findViewById<ToggleLayoutView>(R.id.auto_clean).setOnClickListener {
            // Unlike the server-backed toggles, this flips at once and is stored only in prefs.
            // Example: enabling on "" stores ",group5", and split gives ["", "group5"], which
            // still matches in initView.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                SpUtils.putString(this, "releaseautoCleanArrays" + App.userId,
                        SpUtils.getString(this, "releaseautoCleanArrays" + App.userId, "") + ",group$groupId")
            } else {
                val autoCleanIds = SpUtils.getString(this, "releaseautoCleanArrays" + App.userId, "")
                // Removal filters every exact match, so repeated entries from toggling on twice
                // are all dropped, and other groups' entries keep their order.
                val autoCleanIdString = autoCleanIds.split(",").filter { id -> id != "group$groupId" }.joinToString(",")
                SpUtils.putString(this, "releaseautoCleanArrays" + App.userId,
                       autoCleanIdString)
            }
        }

        //更换群头像
        findViewById<RelativeLayout>(R.id.group_avatar_root).setOnClickListener {
            // Only isOwner users get the camera/album menu. Camera goes through the permission
            // check (request 6) to takePhoto (request 2), and the album uses request 3. Both lead
            // to CropActivity.
            if (isOwner) {
                AvatarMenuDialog(this).setOnItemClick {
                    when (it.id) {
                        R.id.j8 -> {
                            checkCameraPermission()
                        }
                        R.id.Ib -> {
                            //选择相册
                            DisplayUtils.pickImage(this@GroupDetailsActivity, 3)
                        }
                        else -> {
                        }
                    }
                }.show()
            } else {
                // Non-owners can only view the current avatar full screen, with the window
                // transition turned off.
                groupBean?.let {
                    AnkoInternals.internalStartActivity(this@GroupDetailsActivity, ShowPicActivity::class.java,
                            arrayOf("path" to it.avatar))
                    overridePendingTransition(0, 0)
                }
            }
        }

        //查看大图
        findViewById<CustomRoundImageView>(R.id.group_avatar).setOnClickListener {
            groupBean?.let {
                AnkoInternals.internalStartActivity(this@GroupDetailsActivity, ShowPicActivity::class.java,
                        arrayOf("path" to it.avatar))
                overridePendingTransition(0, 0)
            }
        }

        // 群管理
        findViewById<ViewMoreGroupView>(R.id.manager).setOnClickListener {
            AnkoInternals.internalStartActivity(this@GroupDetailsActivity, GroupManagerActivity::class.java,
                    arrayOf("gid" to groupId))
        }

        // 群举报
        findViewById<ViewMoreGroupView>(R.id.report).setOnClickListener {
            ReportDialog(this@GroupDetailsActivity).show()
        }

        // 对外显示群号
        findViewById<ToggleLayoutView>(R.id.show_group_id).setOnClickListener {
            // is_show is sent as the opposite of the current toggle ("0" when selected, "1" when
            // not), and the same new state goes to requestRemark for its GroupInfoEvent.
            requestRemark(FormBody.Builder()
                    .add("gid", "$groupId")
                    .add("is_show", if (findViewById<ToggleLayoutView>(R.id.show_group_id).isSelected) "0" else "1")
                    .build(), observerType = 0, is_show = !findViewById<ToggleLayoutView>(R.id.show_group_id).isSelected)
            // Flips locally as soon as the request is sent. The next detail fetch sets it again
            // from the server's is_show.
            findViewById<ToggleLayoutView>(R.id.show_group_id).isSelected = !findViewById<ToggleLayoutView>(R.id.show_group_id).isSelected
        }

        // 群聊内备注
        findViewById<ViewMoreGroupView>(R.id.group_remark).setOnClickListener {
            // Request code 8 with isRequest false. onActivityResult sends the returned name to
            // remark_group through requestRemark.
            groupBean?.let {
               AnkoInternals.internalStartActivityForResult(this@GroupDetailsActivity, GroupUserNameActivity::class.java, 8,
                       arrayOf("isRequest" to false,
                       "name" to it.remark))
            }
        }
    }

    override fun initParams() {
        // Five columns, so the ten grid cells built in case 1 fill two rows.
        findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(this, 5)
    }


    /**
     * Saves the file path before launching the camera, because result code 2 reads imagePath and
     * not the returned Intent.
     */
    private fun takePhoto() {
        val file = DisplayUtils.createImageFile(this)
        imagePath = file.absolutePath
        DisplayUtils.startCamera(this, 2, file)
    }

    /**
     * Dispatches by type: 1 fetches details, 2 leaves, 3 pins, 4 mutes and 0 dissolves. Each
     * request case shows the loading overlay and hides it in both callbacks. Other values do
     * nothing.
     */
    fun handleMenuAction(type: Int) {
        when (type) {
            // The parsed GroupInfoData reaches onError, so all refresh work happens there, and
            // onSuccess stays empty. No loading overlay is shown for this request.
            1 -> {
                //request data
                OkClientHelper.get(this, "detail_group/$groupId", GroupInfoData::class.java, object : ResultCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onError(data: Any?) {
                        (data as GroupInfoData).data?.let { data->
                            val activity = this@GroupDetailsActivity
                            // The grid list is rebuilt from scratch on each fetch, so repeated
                            // onResume calls do not stack duplicates.
                            members.clear()
                            notice = data.noticeBean
                            // total is the real member count, while the grid below shows at most
                            // ten entries.
                            memberCount = data.total
                            data.group?.let { dataBean ->
                                findViewById<ToggleLayoutView>(R.id.show_group_id).isSelected = dataBean.is_show == 1
                                Glide.with(activity).load(dataBean.avatar).apply(RequestOptions().circleCrop().error(R.drawable.default_group_avatar)).into(findViewById<CustomRoundImageView>(R.id.group_avatar))
                                // Syncs the cached group row. A missing row gets the whole server
                                // object plus the owner flag and manager ids, and an existing row
                                // only gets avatar, name, manager ids, is_show and remark copied
                                // over.
                                val find = DbDao.getInstance(applicationContext)?.getGroupDetail(dataBean.gid)
                                if (find == null) {
                                    DbDao.getInstance(applicationContext)?.let {
                                        dataBean.setIs_owner(data.isIs_owner())
                                        // The supervise_uid list is stored as a comma string, or
                                        // "" when absent. Example: ["7","9"] becomes "7,9".
                                        dataBean.managerId = data.supervise_uid?.joinToString(",") ?: ""
                                        it.saveGroupDetail(dataBean)
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(find.nearbyNoticeMid)) {
                                        find.nearbyNoticeMid = find.nearbyNoticeMid
                                    }
                                    find.avatar = dataBean.avatar
                                    find.groupname = dataBean.groupname
                                    find.managerId = data.supervise_uid?.joinToString(",") ?: ""
                                    find.is_show = dataBean.is_show
                                    find.remark = dataBean.remark
                                    DbDao.getInstance(applicationContext)?.updateGroup(find)
                                }
                                // The server's is_disturb sets the mute toggle, so it matches the
                                // state that disturb_chat toggles.
                                findViewById<ToggleLayoutView>(R.id.blockChat).isSelected = dataBean.is_disturb == 1
                                // From here on, the click handlers that need groupBean (pin,
                                // remark, the avatar viewer) take effect.
                                this@GroupDetailsActivity.groupBean = dataBean
                                // Any value other than "on", including null, sets allowAdd to
                                // true.
                                this@GroupDetailsActivity.allowAdd = dataBean.add_friend != "on"
                                findViewById<ViewMoreGroupView>(R.id.gid).setMsgCount(dataBean.gaccount)
                                findViewById<ViewMoreGroupView>(R.id.notice).setMsgCount(dataBean.groupnotice)
                                findViewById<ViewMoreGroupView>(R.id.group_name).setMsgCount(dataBean.groupname)
                                findViewById<ViewMoreGroupView>(R.id.group_remark).setMsgCount(dataBean.remark)
                                // With a remark set, the remark goes in the remark row and the
                                // real group name shows in s_group_name. Without one, that label
                                // is hidden.
                                if (!TextUtils.isEmpty(dataBean.remark)){
                                    findViewById<TextView>(R.id.s_group_name).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.s_group_name).text = dataBean.groupname
                                }else{
                                    findViewById<TextView>(R.id.s_group_name).visibility = View.GONE
                                }
                                // save manager ids
                                managerIds.clear()
                                // manager_uid goes first, followed by all supervise_uid entries.
                                managerIds.add(data.manager_uid)
                                data.supervise_uid?.let { managerIds.addAll(it) }
                                if (groupBean?.role == 1) {
                                    findViewById<TextView>(R.id.confirm).text = "解散群"
                                }
                            }
                            // Written even when data.group is null, using whatever groupBean holds
                            // from an earlier fetch.
                            findViewById<ExpandTitleText>(R.id.group_name_s).text = "${groupBean?.groupname}($memberCount)"
                            data.run {
                                // Role 2 is treated as owner for showing the manager row and
                                // setting isOwner. It overrides the dissolve label with the leave
                                // label, while role 1 keeps the dissolve label set above.
                                if (data.isIs_owner() || groupBean?.role == 2) {
                                    findViewById<ViewMoreGroupView>(R.id.manager).visibility = View.VISIBLE
                                    isOwner = true
                                    if (groupBean?.role == 2) {
                                        findViewById<TextView>(R.id.confirm).text = "退出群"
                                    }
                                } else {
                                    isOwner = false
                                    findViewById<ViewMoreGroupView>(R.id.manager).visibility = View.GONE
                                    findViewById<TextView>(R.id.confirm).text = "退出群"
                                }
                            }
                            data.members?.let {
                                // Managers see 8 members plus add and delete, and others see up to
                                // 10 members. Example: 12 members as owner gives the first 8 plus
                                // 2 menu cells, 10 in total. With 6 members, all 6 are kept.
                                members.addAll(if (it.size > if (isOwner || groupBean!!.role == 2) 8 else 10) it.subList(0, if (isOwner || groupBean!!.role == 2) 8 else 10) else it)
                                // The menu entries have isGroupMenu set and a state of "add" or
                                // "delete". The item-click listener and the filter below tell them
                                // apart by these fields.
                                if (isOwner || groupBean!!.role == 2) {
                                    members.add(ExtUserBean().apply {
                                        nickname = "添加成员"
                                        isGroupMenu = true
                                        resource = R.drawable.ic_group_add
                                        state = "add"
                                    })
                                    members.add(ExtUserBean().apply {
                                        nickname = "删除成员"
                                        isGroupMenu = true
                                        state = "delete"
                                        resource = R.drawable.ic_group_delete
                                    })
                                }
                                // Only entries with an empty state are real members, so the
                                // display-name lookup skips the two menu cells.
                                val all = ArrayList<ExtUserBean>().apply {
                                    members.forEach {
                                       if (TextUtils.isEmpty(it.state)) this.add(it)
                                    }
                                }
                                // A local display name is kept as remark only when it differs from
                                // the nickname, and bindItem shows that remark before anything
                                // else.
                                all.forEach { ext ->
                                    val remark = DbDao.getInstance(applicationContext)?.getDisplayName(ext.uid)
                                    if ((remark != null) && ext.nickname != remark) {
                                        ext.remark = remark
                                    }
                                }
                                // Refreshes only when the response has a member list. Otherwise
                                // the grid is left cleared but not notified.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onSuccess(o: Any?) {

                    }
                })
            }
            // Leaving only clears local data after the server returns code 200. Any other code
            // shows the server message and keeps the screen open.
            2 -> {
                //leave group
                findViewById<TransLayout>(R.id.trans).showLoading()
                OkClientHelper.post(this, "leave_group/${groupId}",
                        FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onError(data: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                        data as BaseResData
                        if (data.code == 200) {
                            //清空当前聊天
                            DbDao.getInstance(applicationContext)?.deleteMsgsByKey("group$groupId")
                            DbDao.getInstance(applicationContext)?.deleteGroup(groupId!!)
                            TeamChatActivity.getInstance()?.finish()
                            // Teardown order is: local messages, group row, the open chat screen,
                            // OperatorEvent(0) for the group, then UpdateListEvent for the
                            // "group-<id>" list key.
                            EventBus.getDefault().post(OperatorEvent(0, groupId!!, target = "group"))
                            EventBus.getDefault().post(UpdateListEvent(arrayOf("group-" + groupId), 1))
                            // Removes this group's push tag, so the device stops receiving its
                            // pushes.
                            MobPush.deleteTags(arrayOf("prod_g_$groupId"))
                            this@GroupDetailsActivity.finish()
                        } else {
                            showToast(data.msg)
                        }
                    }

                    override fun onSuccess(o: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }
                })
            }
            // The code 200 branch flips the pin toggle from its current state, so the view trusts
            // the request order and does not read a server value back.
            3 -> {
                findViewById<TransLayout>(R.id.trans).showLoading()
                OkClientHelper.post(this, "top_chat", FormBody.Builder()
                        .add("type", "2")
                        .add("id", "$groupId").build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(o: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }

                    override fun onError(data: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                        data as BaseResData
                        if (data.code == 200) {
                            findViewById<ToggleLayoutView>(R.id.set_top_detail).isSelected = !findViewById<ToggleLayoutView>(R.id.set_top_detail).isSelected
                            EventBus.getDefault().post(OperatorEvent(3, groupId!!))
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
            // Like pinning, it flips the mute toggle only on code 200 and posts OperatorEvent(4).
            // A failure leaves the toggle and shows the server message.
            4 -> {
                findViewById<TransLayout>(R.id.trans).showLoading()
                OkClientHelper.post(this, "disturb_chat", FormBody.Builder()
                        .add("type", "2")
                        .add("id", "$groupId").build(), BaseResData::class.java, object : ResultCallback {
                    override fun onSuccess(o: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }

                    override fun onError(data: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                        data as BaseResData
                        if (data.code == 200) {
                            findViewById<ToggleLayoutView>(R.id.blockChat).isSelected = !findViewById<ToggleLayoutView>(R.id.blockChat).isSelected
                            EventBus.getDefault().post(OperatorEvent(4, groupId!!))
                        } else {
                            showToast(data.msg)
                        }
                    }
                })
            }
            // Dissolve posts OperatorEvent(0) before deleting local messages and the group row.
            // Unlike leaving, it posts no UpdateListEvent.
            0 -> {
                //delete group
                findViewById<TransLayout>(R.id.trans).showLoading()
                OkClientHelper.post(this,"delete_group/$groupId", FormBody.Builder().build(), BaseResData::class.java, object : ResultCallback {
                    override fun onError(data: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                        data as BaseResData
                        if (data.code == 200) {
                            EventBus.getDefault().post(OperatorEvent(0, groupId!!, target = "group"))
                            //清空当前聊天
                            DbDao.getInstance(applicationContext)?.deleteMsgsByKey("group$groupId")
                            TeamChatActivity.getInstance()?.finish()
                            DbDao.getInstance(applicationContext)?.deleteGroup(groupId!!)
                            MobPush.deleteTags(arrayOf("prod_g_$groupId"))
                            finish()
                        } else {
                            showToast(data.msg)
                        }
                    }
                    override fun onSuccess(o: Any?) {
                        findViewById<TransLayout>(R.id.trans).showContent()
                    }
                })
            }
        }
    }

    /**
     * The overlay stays up from here through the upload and the later group_portrait request. It
     * is hidden on token failure, upload failure, or when updateGroupPortrait returns.
     */
    private fun uploadAvatar(path: String) {
        findViewById<TransLayout>(R.id.trans).showLoading()
        // A null token ends the flow with the overlay hidden and no upload.
        fetchAliToken {
            if (null != it) {
                // Uploads the single cropped file under the "avatar" folder using the fetched
                // token's endpoint and bucket.
                UploadQueue(this, it.endpoint, it.bucketName, "avatar", it,
                        object : UploadCallback {
                            override fun onFinished() {
                            }

                            // Upload callbacks run off the UI thread, which is why each one uses
                            // runOnUiThread before touching views.
                            override fun onFailure() {
                                runOnUiThread {
                                    findViewById<TransLayout>(R.id.trans).showContent()
                                }
                            }

                            // Shows the uploaded image right away and stores its url in groupBean
                            // before the server confirms. The server is then told through
                            // group_portrait.
                            override fun onUploaded(url: String?, progress: Int) {
                                runOnUiThread {
                                    Glide.with(this@GroupDetailsActivity).load(replaceHost(url)).apply(RequestOptions().error(R.drawable.default_group_avatar).circleCrop()).into(findViewById<CustomRoundImageView>(R.id.group_avatar))
                                    groupBean?.avatar = url
                                    url?.updateGroupPortrait()
                                }
                            }
                        }, listOf(path))
            } else {
                findViewById<TransLayout>(R.id.trans).showContent()
            }
        }
    }

    /**
     * An extension on the uploaded url, so inside the callbacks this@updateGroupPortrait is the
     * url and groupId comes from the activity.
     */
    private fun String.updateGroupPortrait() {
        OkClientHelper.post(this@GroupDetailsActivity, "group_portrait", FormBody.Builder()
                .add("gid", groupId!!)
                .add("avatar", this).build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(o: Any?) {
                findViewById<TransLayout>(R.id.trans).showContent()
            }

            override fun onError(data: Any?) {
                data as BaseResData
                findViewById<TransLayout>(R.id.trans).showContent()
                if (data.code == 200) {
                    // OperatorEvent 13 carries the new avatar url so other screens can update the
                    // group picture.
                    EventBus.getDefault().post(OperatorEvent(13, groupId!!, this@updateGroupPortrait))
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    /**
     * Permission request code 6 has to match the check in onRequestPermissionsResult, which calls
     * takePhoto once the user grants it.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this@GroupDetailsActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@GroupDetailsActivity, arrayOf("android.permission.CAMERA"), 6)
        } else {
            takePhoto()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied or cancelled request, or an empty result array, is ignored, and the camera does
        // not open.
        if (requestCode == 6 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        }
    }

    /**
     * Used for renaming. The group-name row was already set optimistically by the caller before
     * this request.
     */
    private fun updateGroupInfo(body: FormBody, name: String?) {
        findViewById<TransLayout>(R.id.trans).showLoading()
        OkClientHelper.post(this, "update_group", body, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(o: Any?) {
                findViewById<TransLayout>(R.id.trans).showContent()
            }

            override fun onError(data: Any?) {
                data as BaseResData
                 when (data.code) {
                        // On success the event carries the group's remark when one is set, and the
                        // new name otherwise, so other screens show the same label this screen
                        // prefers.
                        200 -> EventBus.getDefault().post(GroupNameEvent(groupId!!, if(!TextUtils.isEmpty(groupBean?.remark)) groupBean!!.remark else name!!))
                        else -> showToast(data.msg)
                    }
                // Re-fetches details whatever the result, so a failed rename is overwritten by the
                // server's name.
                handleMenuAction(1)
                findViewById<TransLayout>(R.id.trans).showContent()
                }
            })
    }

    /**
     * observerType 0 is the show-group-id toggle and reports is_show. Any other value reports a
     * name, falling back to groupBean.groupname when groupName is empty.
     */
    private fun requestRemark(body: FormBody, observerType: Int, groupName: String? = null, is_show: Boolean? = null) {
        findViewById<TransLayout>(R.id.trans).showLoading()
        OkClientHelper.post(this, "remark_group", body, BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(o: Any?) {
                findViewById<TransLayout>(R.id.trans).showContent()
                showToast(ResponseMessageUtils.getMessage(o))
            }

            override fun onError(data: Any?) {
                findViewById<TransLayout>(R.id.trans).showContent()
                data as BaseResData
                when (data.code) {
                    // Only code 200 posts a GroupInfoEvent. Other codes show the server message.
                    200 -> when (observerType) {
                        0 -> EventBus.getDefault().post(GroupInfoEvent(groupId, null,is_show))
                        else -> EventBus.getDefault().post(GroupInfoEvent(groupId, if (TextUtils.isEmpty(groupName)) groupBean!!.groupname else groupName))
                    }
                    else -> showToast(data.msg)
                }
            }
        })
    }

    /**
     * Runs on the main thread because it writes to views. Events for other groups are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupRemarkEvent(event: GroupRemarkEvent) {
        if (event.groupId == groupId) {
            if (!TextUtils.isEmpty(event.remark)) {
                findViewById<ViewMoreGroupView>(R.id.group_nick_name).setMsgCount(event.remark)
                groupBean?.user_remark = event.remark
            } else {
                // An empty remark falls back to the cached user's nickname in both the view and
                // groupBean.
                val userCache = PrefsUtil.readObject<ExtUserBean>(this, "userCache", ExtUserBean::class.java)
                findViewById<ViewMoreGroupView>(R.id.group_nick_name).setMsgCount(userCache.nickname)
                groupBean?.user_remark = userCache.nickname
            }
        }
    }

    /**
     * Handles only RESULT_OK. Codes 0 notice, 1 search, 2 camera, 3 album, 5 name, 7 crop and 8
     * remark match the requests launched above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                0 -> //group notice
                    data?.let {
                        groupBean?.groupnotice = data.getStringExtra("content")
                        findViewById<ViewMoreGroupView>(R.id.notice).setMsgCount(data.getStringExtra("content"))
                    }
                // A search result is passed through to this screen's caller, which then closes
                // too.
                1 -> data?.let {
                        setResult(RESULT_OK, data)
                        finish()
                    }
                // The album result carries a uri, while the camera result is read from the saved
                // path. Both go to the same crop request code 7.
                3 -> //handle album
                    data?.let {
                        AnkoInternals.internalStartActivityForResult(this, CropActivity::class.java, 7, arrayOf("uri" to data.data))
                    }
                // Does not read data, because the photo is at imagePath.
                2 -> AnkoInternals.internalStartActivityForResult(this, CropActivity::class.java, 7, arrayOf("path" to imagePath))
                // The name row is updated before the server answers. updateGroupInfo then
                // re-fetches details either way.
                5 -> {
                    data?.let {
                        val content = data.getStringExtra("content")
                        content?.let {
                            findViewById<ViewMoreGroupView>(R.id.group_name).setMsgCount(content)
                            updateGroupInfo(FormBody.Builder()
                                    .add("gid", groupId!!)
                                    .add("groupname", content)
                                    .build(), content)
                        }
                    }
                }
                // The crop screen returns a local file path under "result", and only a non-null
                // path starts the upload.
                7 -> {
                    data?.let {
                        data.getStringExtra("result")?.let {
                            //request upload file
                            uploadAvatar(it)
                        }
                    }
                }
                // Sends the remark even when it is null or empty, so "$groupName" can be "null" or
                // "". An empty remark also hides the s_group_name label at once.
                8 -> {
                    data?.let {
                        val groupName = data.getStringExtra("name")
                        requestRemark(FormBody.Builder()
                                .add("gid", "$groupId")
                                .add("remark", "$groupName")
                                .build(), observerType = 1, groupName = groupName)
                        findViewById<ViewMoreGroupView>(R.id.group_remark).setMsgCount(groupName)
                        if (TextUtils.isEmpty(groupName)){
                            findViewById<TextView>(R.id.s_group_name).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs with the registration in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Re-fetching on every resume picks up changes made in child screens such as member edits,
     * management or nickname changes.
     */
    override fun onResume() {
        super.onResume()
        handleMenuAction(1)
    }

    companion object
}
