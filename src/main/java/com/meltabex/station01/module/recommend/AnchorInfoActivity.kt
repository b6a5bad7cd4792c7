/*
 * Shows an anchor's profile page: it loads the anchor's details by the member id from the Intent,
 * fills the header views, and hands the live and schedule data to two prebuilt page views. Those
 * views sit in a two-page ViewPager with a sliding indicator and tab styling. The follow button's
 * selected state records whether the user follows this anchor; toggling it posts to
 * "follow_anchor" and, on code 200, updates push tags and posts a FollowChangedEvent. Leaving
 * while not following, with the button visible, first asks for confirmation. initParams must run
 * before initView, because initView reads the lateinit page array.
 */
package com.meltabex.station01.module.recommend

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.AnchorData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.module.chat.ShowPicActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.LayoutAnchorInfoDateView
import com.meltabex.station01.widget.LayoutAnchorInfoLiveView
import app.R
import app.dialog.FollowConfirmDialog
import app.event.FollowChangedEvent
import app.login.LoginUtils
import app.net.ResultCallback
import common.util.dp2px
import common.util.screenWidth
import kotlinx.android.synthetic.main.activity_anchor_info.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class AnchorInfoActivity : BaseEmptyActivity() {

    /**
     * Read from the "id" Intent extra and sent unchanged as member_id in the detail query, so a
     * missing extra puts the text "null" in the URL.
     */
    private var memberId: String? = null
    /**
     * Stays null until the detail response arrives; follow requests and avatar preview do nothing
     * until then.
     */
    private var anchor: AnchorData.AnchorBean? = null
    /**
     * Half the screen width in pixels, set in initParams; each tab spans this width.
     */
    private var screenHalfWidth = 0f
    /**
     * Page views in pager order: index 0 is the live page and index 1 is the schedule page. The
     * adapter reuses these same instances.
     */
    private lateinit var child: Array<View>
    private var toolbarHeight: Int = 0

    override fun getLayoutResId() = R.layout.activity_anchor_info

    override fun initView() {
        memberId = intent.getStringExtra("id")
        (child[1] as LayoutAnchorInfoDateView).memberId = memberId
        vp_anchor_info.adapter = AnchorPagerAdapter()
        // Task 0 loads the anchor details; the header and both pages stay empty until the response
        // arrives.
        performAction(0)
    }

    override fun initData() {
        iv_anchor_info_avatar.setOnClickListener { showAvatarPreview(it) }
        // Swipes and tab clicks both end up here, so the indicator and tab styles follow the
        // pager's actual page.
        vp_anchor_info.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            //position:当前页面的位置
            override fun onPageSelected(position: Int) {
                moveIndicator(position, 200L)
                applyTabStyles(position)
            }
        })
        tv_anchor_info_live_tab.setOnClickListener { onLiveTabClick(it) }
        tv_anchor_info_date_tab.setOnClickListener { onDateTabClick(it) }
        // Handles the back control in the same way as the hardware back key.
        rl_anchor_info_follow_prompt.setOnClickListener { onBackFollowPrompt(it) }
        iv_anchor_follow_btn.setOnClickListener { onFollowButtonClick(it) }
    }

    override fun initParams() {
        //设备的像素宽度
        screenHalfWidth = screenWidth(this) / 2f
        //把底部指示条的初始状态设置为居中偏左
        moveIndicator(0, 0L)
        child = arrayOf(LayoutAnchorInfoLiveView(this), LayoutAnchorInfoDateView(this))
    }

    /**使底部指示器通过平移动画移动到合适的位置*/
    private fun moveIndicator(position: Int, duration: Long) {
        //距离屏幕最左端距离
        val x = screenHalfWidth / 2f - dp2px(this, 20f) + 0.5f + position * screenHalfWidth
        // The value is an absolute translationX rather than a delta, so a repeated call for the
        // same page leaves the indicator in place. A duration of 0 snaps it straight there.
        ObjectAnimator.ofFloat(view_anchor_info_indicator, "translationX", x)
                .setDuration(duration)
                .start()
    }

    /**设置字号粗细和字体颜色*/
    private fun applyTabStyles(position: Int) {
        if (position == 0) {
            tv_anchor_info_live_tab.typeface = Typeface.DEFAULT_BOLD
            tv_anchor_info_date_tab.typeface = Typeface.DEFAULT
            tv_anchor_info_live_tab.setTextColor(ContextCompat.getColor(this, R.color.tab_selected))
            tv_anchor_info_date_tab.setTextColor(ContextCompat.getColor(this, R.color.tab_normal))
        } else {
            tv_anchor_info_live_tab.typeface = Typeface.DEFAULT
            tv_anchor_info_date_tab.typeface = Typeface.DEFAULT_BOLD
            tv_anchor_info_date_tab.setTextColor(ContextCompat.getColor(this, R.color.tab_selected))
            tv_anchor_info_live_tab.setTextColor(ContextCompat.getColor(this, R.color.tab_normal))
        }
    }

    /**
     * This waits for the first layout pass, because the toolbar's height is still 0 before it. It
     * runs after the details are bound.
     */
    private fun addToolbarHeightListener() {
        val treeObserver = ctl_anchor_info_tool.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself so that toolbarHeight is captured only once per
                // registration.
                ctl_anchor_info_tool.viewTreeObserver.removeOnGlobalLayoutListener(this)
                toolbarHeight = ctl_anchor_info_tool.height
            }
        })
    }

    private fun showAvatarPreview(view: View) {
        // The preview opens only once the anchor has loaded.
        anchor?.apply {
            this@AnchorInfoActivity.startActivity<ShowPicActivity>("path" to this.face)
            overridePendingTransition(0,0)
        }
    }

    fun onLiveTabClick(view: View) = vp_anchor_info.setCurrentItem(0)

    fun onDateTabClick(view: View) = vp_anchor_info.setCurrentItem(1)

    fun onBackFollowPrompt(view: View) {
        // The prompt appears only if the user is not following and the button is shown; the button
        // is GONE on the user's own profile.
        if (!iv_anchor_follow_btn.isSelected && iv_anchor_follow_btn.visibility == View.VISIBLE) {
            FollowConfirmDialog(this).setMessage("你还没有关注的主播，是否要关注？")
                    .setOnPositiveClick { onFollowPromptClick(it) }
                    .show()
        } else finish()
    }

    fun onFollowPromptClick(view: View) {
        when (view.id) {
            R.id.btn_dialog_follow_back -> finish()
            R.id.btn_dialog_follow_ensure -> performAction(1)
        }
    }

    fun onFollowButtonClick(view: View) {
        // The follow request is sent only after the login check passes.
        if (LoginUtils.isLoggedIn(this, true)) {
            performAction(1)
        }
    }

    fun onKeyFollowPromptClick(view: View) {
        when (view.id) {
            R.id.btn_dialog_follow_back -> finish()
            R.id.btn_dialog_follow_ensure -> performAction(1)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // This uses the same condition as onBackFollowPrompt. Returning true consumes the back key
        // so that the dialog can decide whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && !iv_anchor_follow_btn.isSelected
                && iv_anchor_follow_btn.visibility == View.VISIBLE) {
            FollowConfirmDialog(this).setMessage("你还没有关注的主播，是否要关注？")
                    .setOnPositiveClick { onKeyFollowPromptClick(it) }
                    .show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**0:加载主播信息 1:关注或取消关注*/
    private fun performAction(task: Int) {
        when (task) {
            0 -> {
                // The parsed AnchorData is handled inside onError, while onSuccess is left empty.
                OkClientHelper.get(this, "anchor/detail?member_id=$memberId", AnchorData::class.java, object : ResultCallback {
                    @SuppressLint("SetTextI18n")
                    override fun onError(o: Any?) {
                        (o as AnchorData).data?.apply {
                            anchor = detail
                            // This hides the follow button on the viewer's own profile, which also
                            // stops the leave prompt from appearing.
                            if (App.userId == detail.uid) iv_anchor_follow_btn.visibility = View.GONE
                            //加载主播头像
                            Glide.with(this@AnchorInfoActivity)
                                    .asBitmap()
                                    .load(detail.face)
                                    .apply(RequestOptions()
                                            .placeholder(R.mipmap.ic_default_avatar)
                                            .error(R.mipmap.ic_default_avatar))
                                    .into(iv_anchor_info_avatar)
                            tv_anchor_info_nickname.text = detail.nickname
                            tv_anchor_info_userid.text = "账号：${detail.username}"

                            // The server's is_follow value of 1 becomes the selected state. Later
                            // follow requests and the back-key prompt both read this state.
                            iv_anchor_follow_btn.isSelected = detail.is_follow == 1
                            //粉丝数量
                            tv_anchor_info_follower_num.text = "粉丝：${detail.fans_num}"
                            tv_anchor_info_signature.text = detail.sign
                            // An empty signature is replaced by a placeholder text.
                            if (TextUtils.isEmpty(detail.sign)) {
                                tv_anchor_info_signature.text = "这个主播很懒，什么都没留下～"
                            }
                            //关注数量
                            tv_anchor_info_concern_num.text = "关注：${detail.num}"

                            //初始化View
                            (child[0] as LayoutAnchorInfoLiveView).setData(detail.live)
                            (child[1] as LayoutAnchorInfoDateView).setData(schedule)
                            addToolbarHeightListener()
                        }
                    }

                    override fun onSuccess(o: Any?) {}
                })
            }
            1 -> {
                // This returns without a request if the details have not loaded yet.
                val uid = anchor?.uid ?: return
                // is_follow sends the opposite of the current state: "0" unfollows when the button
                // is selected, and "1" follows otherwise.
                OkClientHelper.post(this, "follow_anchor", FormBody.Builder()
                        .add("uid", uid.toString())
                        .add("is_follow", if (iv_anchor_follow_btn.isSelected) "0" else "1")
                        .build(), BaseResData::class.java, object : ResultCallback {
                    override fun onError(o: Any?) {
                        (o as BaseResData).apply {
                            if (code == 200) {
                                // The button is flipped locally only when the response code is
                                // 200, so a failed request leaves the state unchanged and shows
                                // the message instead.
                                iv_anchor_follow_btn.isSelected = !iv_anchor_follow_btn.isSelected
                                if (iv_anchor_follow_btn.isSelected) {
                                    // The push tag is built from member_id, while the event below
                                    // carries uid.
                                    MobPush.addTags(arrayOf("prod_a_${anchor?.member_id}"))
                                } else {
                                    MobPush.deleteTags(arrayOf("prod_a_${anchor?.member_id}"))
                                }
                                //发送关注状态变化事件
                                EventBus.getDefault().post(FollowChangedEvent(anchor?.uid,
                                        iv_anchor_follow_btn.isSelected))
                            } else showToast(msg)
                        }
                    }

                    override fun onSuccess(o: Any?) {}
                })
            }
        }
    }

    /**
     * The adapter serves a fixed set of two prebuilt views instead of creating pages.
     */
    inner class AnchorPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = child[position]
            // This works only because destroyItem detaches the same instance; a view that still
            // had a parent could not be added again.
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, o: Any): Boolean = view == o

        /**
         * This count must match the size of the child array.
         */
        override fun getCount() = 2

        override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
    }

}
