/*
 * Shows the signed-in user's profile header and a menu of account entries, each of which opens its
 * own screen. On setup it first binds a profile cached in preferences, then requests fresh data
 * through get_user. A successful reply is cached back under the same key, stored in the user
 * field, rebound to the views and copied into AppSdkInit settings. EventBus login and
 * profile-update events trigger the same request, so the registration in initData must be paired
 * with the unregister in onDestroy. Most menu handlers open their screen only after
 * LoginUtils.isLoggedIn passes.
 */
package usercenter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.UserInfoData
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.module.user.AttentionActivity
import com.meltabex.station01.module.user.CollectionActivity
import com.meltabex.station01.module.user.ImgEmojiManagerAct
import com.meltabex.station01.module.user.OtherSetActivity
import com.meltabex.station01.module.user.SetNotifyActivity
import com.meltabex.station01.module.user.UserInfoActivity
import com.meltabex.station01.module.user.UserQrCodeActivity
import com.meltabex.station01.module.user.UserReserveActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.GroupUserView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.common.base.ui.BaseFragment
import app.common.base.listener.PageListener
import app.R
import com.meltabex.station01.event.LoginEvent
import app.event.UpdateInfoEvent
import app.init.AppSdkInit
import app.login.LoginUtils
import app.net.ResultCallback
import app.util.PrefsUtil
import com.meltabex.station01.support.replaceHost
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

class UserCenterFragment : BaseFragment(), PageListener {

    override fun getLayoutId(): Int = R.layout.fragment_user_center

    override fun initData() {

        //注册eventBus
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        // Reads the profile that fetchUserInfo last saved under the same "userCache" key, so the
        // header is filled before the network answers; when nothing is cached the result is null
        // and nothing is bound.
        user = PrefsUtil.readObject(activity, "userCache", ExtUserBean::class.java)
        user?.apply {
            bindUserInfo(this)
            // Also hands uid, avatar and nickname to DbDao; this step is skipped when getInstance
            // yields null.
            DbDao.getInstance(requireActivity().applicationContext)?.saveUser(uid, avatar, nickname)
        }

        fetchUserInfo(0)
        // When AppSdkInit.enabled is set, the collection and emoji manager entries are hidden,
        // though initListener still attaches their click listeners.
        if (AppSdkInit.enabled) {
            requireView().findViewById<GroupUserView>(R.id.gv_i_my_collection).visibility = View.GONE
            requireView().findViewById<GroupUserView>(R.id.gv_i_emoji_manager).visibility = View.GONE
        }

    }

    /**
     * Every lookup goes through requireView, so this must run only after the fragment's view
     * exists.
     */
    override fun initListener() {
        requireView().findViewById<GroupUserView>(R.id.gv_username).setOnClickListener {
            openUserInfo(it)
        }

        requireView().findViewById<GroupUserView>(R.id.gv_other_settings).setOnClickListener {
            openOtherSettings(it)
        }

        requireView().findViewById<GroupUserView>(R.id.gv_notify_set).setOnClickListener {
            openNotifySettings(it)
        }
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            showAvatar(it)
        }

        requireView().findViewById<ImageView>(R.id.iv_qrcode).setOnClickListener {
            showQrCode(it)
        }
        requireView().findViewById<GroupUserView>(R.id.gv_i_attention).setOnClickListener {
            openAttention(it)
        }
        requireView().findViewById<GroupUserView>(R.id.gv_i_my_collection).setOnClickListener {
            openCollection(it)
        }
        requireView().findViewById<ImageView>(R.id.iv_copy).setOnClickListener {
            copyUsername(it)
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_i_user_info).setOnClickListener {
            openProfile(it)
        }
        requireView().findViewById<GroupUserView>(R.id.gv_reserve_subscribe).setOnClickListener {
            openReserve(it)
        }
        requireView().findViewById<GroupUserView>(R.id.gv_i_emoji_manager).setOnClickListener {
            openEmojiManager(it)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData; without it the bus would keep delivering events
        // to this destroyed fragment and keep a reference to it.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onPageSelected(position: Int) {

    }

    override fun clearViewCache() {

    }

    override fun onFirstVisible() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Fills the header from a profile. It calls requireView, so callers must make sure the view
     * exists, as fetchUserInfo does. The avatar URL passes through replaceHost, and default_avatar
     * is shown if the load fails.
     */
    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(user: ExtUserBean) {
        Glide.with(requireActivity()).asBitmap().load(replaceHost(user.avatar)).apply(RequestOptions().error(R.drawable.default_avatar)).into(requireView().findViewById<ImageView>(R.id.iv_avatar))
        requireView().findViewById<TextView>(R.id.tv_i_user_name).text = user.nickname
        requireView().findViewById<TextView>(R.id.tv_i_username).text = "${getString(R.string.userIdLabel)}号：${user.username}"
        // A null or empty sign shows the fixed placeholder text instead.
        if (!TextUtils.isEmpty(user.sign)) {
            requireView().findViewById<TextView>(R.id.tv_sign).text = user.sign
        } else {
            requireView().findViewById<TextView>(R.id.tv_sign).text = "这个人很懒,什么都没留下~"
        }
    }

    private fun fetchUserInfo(tid: Int) {
        OkClientHelper.request(activity, "get_user", UserInfoData::class.java, object : ResultCallback {
            override fun onSuccess(any: Any?) {

            }

            // The reply is handled here rather than in onSuccess. The value is cast to
            // UserInfoData, and only a code of 200 updates the cache, the user field, the views
            // and AppSdkInit.
            override fun onError(data: Any?) {
                val data = data as UserInfoData
                if (data.code == 200) {
                    PrefsUtil.saveObject(activity, "userCache", data.data)
                    user = data.data
                    // The reply can arrive after the view is destroyed, and bindUserInfo would
                    // then throw from requireView.
                    if (view != null) {
                        bindUserInfo(data.data)
                    }
                    // Any exception from these assignments is caught so it does not leave the
                    // callback.
                    try {
                        // For example, role 2 with is_assistant 1 gives 5, role 2 with
                        // is_assistant 0 gives 2, and role 1 gives 1.
                        AppSdkInit.retryLimit = if (data.data.role == 2 && data.data.is_assistant != 0) 5 else data.data.role
                        AppSdkInit.cacheMode = data.data.country_type
                        // Each CDN address is overwritten only by a non-empty value, so a blank
                        // field keeps the earlier setting.
                        if (!TextUtils.isEmpty(data.data.qiniu_url_1)) {
                            AppSdkInit.cdnUrl = data.data.qiniu_url_1
                        }
                        if (!TextUtils.isEmpty(data.data.qiniu_url_2)) {
                            AppSdkInit.asiaCdnUrl = data.data.qiniu_url_2
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        })
    }

    /**
     * Delivered on the main thread, so fetchUserInfo is started from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        // Only a login (login_status true) triggers a refetch.
        if (event.login_status) {
            fetchUserInfo(0)
        }
    }

    /**
     * Every update event refetches, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(event: UpdateInfoEvent) {
        fetchUserInfo(0)
    }

    /**
     * Opens the same screen as openProfile, and only when LoginUtils.isLoggedIn returns true.
     */
    private fun openUserInfo(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), UserInfoActivity::class.java, arrayOf())
            }
        }

    }

    /**
     * The settings screens open without a login check.
     */
    private fun openOtherSettings(it: View) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), OtherSetActivity::class.java, arrayOf())
    }

    private fun openNotifySettings(it: View) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), SetNotifyActivity::class.java, arrayOf())
    }

    /**
     * Passes the avatar URL as the "path" extra and plays R.anim.enter on entry. Nothing happens
     * while user is null or the login check fails.
     */
    private fun showAvatar(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                user?.let { u ->
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), ShowPicActivity::class.java, arrayOf("path" to u.avatar))
                    requireActivity().overridePendingTransition(R.anim.enter, 0)

                }
            }
        }
    }


    /**
     * Passes the uid as the "uid" extra, so this needs both a login and a non-null user.
     */
    private fun showQrCode(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                user?.let { u ->
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), UserQrCodeActivity::class.java, arrayOf("uid" to u.uid))
                }
            }
        }
    }

    private fun openAttention(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), AttentionActivity::class.java, arrayOf())
            }
        }
    }

    private fun openCollection(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), CollectionActivity::class.java, arrayOf())
            }
        }
    }

    /**
     * There is no login check here. Inside let, it is the cached user, shadowing the View
     * parameter, so the copied username is the one last loaded from cache or fetched.
     */
    private fun copyUsername(it: View) {
        user?.let {
            val cmb = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("Label", it.username))
            showToast("复制成功")

        }
    }

    private fun openProfile(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), UserInfoActivity::class.java, arrayOf())
            }
        }
    }

    private fun openReserve(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), UserReserveActivity::class.java, arrayOf())
            }
        }
    }


    private fun openEmojiManager(it: View) {
        context?.let { ctx ->
            if (LoginUtils.isLoggedIn(ctx, true)) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), ImgEmojiManagerAct::class.java, arrayOf())
            }
        }
    }

    /**
     * Holds the shared profile: it is set from the preference cache in initData and from each
     * successful fetch. showAvatar, showQrCode and copyUsername read it and do nothing while it is
     * null.
     */
    var user: ExtUserBean? = null
}
