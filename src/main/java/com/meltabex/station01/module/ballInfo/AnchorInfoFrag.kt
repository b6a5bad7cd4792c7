/*
 * Shows an anchor's profile header above a list of that anchor's scheduled matches, and lets the
 * user follow or unfollow the anchor. initView sets up the RecyclerView and inflates the header,
 * initAdapter attaches LiveDetailAdapter with that header and starts the detail load, and
 * initListener wires the two header buttons. bind and setMode may be called before or after the
 * view exists; they store their values and touch the views only when mView is set. request(0)
 * fills the shared mData list and the anchor field, and request(1) builds its follow post from
 * anchor and the follow button's selected flag, which is the only place follow state is kept.
 */
package com.meltabex.station01.module.ballInfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mob.pushsdk.MobPush
import com.meltabex.station01.R
import app.net.ResultCallback
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.AnchorData
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.LiveDetailsBean
import app.login.LoginUtils
import app.sports.core.view.BallDetailCallback
import com.meltabex.station01.impl.PageHooks
import app.init.AppSdkInit
import app.common.base.ui.BaseFragment
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.module.chat.showToast
import com.meltabex.station01.net.OkClientHelper
import app.util.TimeFormatter
import com.meltabex.station01.widget.CustomRoundImageView
import com.meltabex.station01.widget.MultipleLayout
import okhttp3.FormBody

//主播信息fragment
class AnchorInfoFrag : BaseFragment(), PageHooks {
    /**
     * Assigned in initAdapter before request(0) runs, because the detail response handler calls
     * notifyDataSetChanged on it.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<LiveDetailsBean>
    /**
     * The same list instance is handed to the adapter, so clearing, refilling and notifying here
     * is how the schedule rows change.
     */
    private val mData by lazy { ArrayList<LiveDetailsBean>() }
    /**
     * Holds every profile widget (avatar, names, counts, chat and follow buttons, schedule/empty
     * views); the adapter shows it as its header.
     */
    private lateinit var headView: View
    /**
     * Compared with App.userId so the chat button is hidden when the user views their own anchor
     * profile.
     */
    private var anchorUid: String? = null
    /**
     * Interpolated into the detail query; a null value is written into the URL as the text "null".
     */
    private var memberId: String? = null
    /**
     * Set from the last successful detail response and read by the follow request for uid and
     * member_id; while null, both become the text "null".
     */
    private var anchor: AnchorData.AnchorBean? = null
    /**
     * Chat button label selector: 1 picks the first label, and any other value picks the second.
     */
    private var mode = 0
    override fun getLayoutId() = R.layout.anchor_info_layout

    override fun initView() {

        mView!!.findViewById<RecyclerView>(R.id.recyclerAnchor).layoutManager = LinearLayoutManager(activity)
        // Inflating against the RecyclerView with attachToRoot false resolves layout params
        // without adding the header; the adapter places it.
        headView = LayoutInflater.from(activity).inflate(R.layout.anchor_header_layout, mView!!.findViewById<RecyclerView>(R.id.recyclerAnchor), false)
    }

    @SuppressLint("SetTextI18n")
    override fun initAdapter() {
        adapter = LiveDetailAdapter(activity, R.layout.live_item_layout, mData,headView)

        // Hidden when AppSdkInit.enabled is true or the anchorUid passed to bind equals the
        // current user.
        headView.findViewById<TextView>(R.id.chat_button).visibility =
            if (AppSdkInit.enabled || App.userId == anchorUid) View.GONE else View.VISIBLE
        mView!!.findViewById<RecyclerView>(R.id.recyclerAnchor).adapter = adapter
        // Runs after the adapter is attached, so the response can notify it.
        request(0)

        // Applies a mode stored by an earlier setMode call, which only changes the label once the
        // view exists.
        if (mode == 1) {
            headView.findViewById<TextView>(R.id.chat_button).text = "私 信 主 播"
        } else {
            headView.findViewById<TextView>(R.id.chat_button).text = "添 加 主 播"
        }
    }

    override fun initListener() {
        headView.findViewById<TextView>(R.id.chat_button).setOnClickListener {
            onChatClick(
                it
            )
        }
        headView.findViewById<ImageView>(R.id.follow_button).setOnClickListener {
            onFollowClick(
                it
            )
        }
    }

    //开启聊天
    private fun onChatClick(view: View) {
        try {
            (activity as BallDetailCallback).onFriendAction()
        } catch (e: Exception) {
            // the host activity may be missing or may not implement BallDetailCallback
        }

    }

    //主播关注
    private fun onFollowClick(view: View) {
        val activity = requireActivity()
        // Only a logged-in user sends the follow toggle; otherwise nothing is posted here.
        if (LoginUtils.isLoggedIn(activity, true))
            request(1)
    }

    /**
     * Code 0 loads anchor details and schedule, code 1 toggles the follow; any other code does
     * nothing.
     */
    fun request(code: Int) {
        when (code) {
            0 -> {
                OkClientHelper.get(
                    activity,
                    "anchor/detail?member_id=$memberId",
                    AnchorData::class.java,
                    object : ResultCallback {
                        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                        override fun onError(response: Any?) {
                            // The parsed AnchorData arrives through onError in this callback; a
                            // code of 200 shows content and fills the header, and any other code
                            // shows the offline state.
                            val data = response as AnchorData
                            if (data.code == 200) {
                                mView!!.findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
                                val anchorData = data.data
                                // A null data block leaves the previous header and rows as they
                                // were.
                                if (anchorData != null) {
                                    // Clearing first keeps repeated loads (bind calls request(0)
                                    // again) from stacking duplicate rows.
                                    mData.clear()
                                    anchor = anchorData.detail
                                    // A user cannot follow their own anchor profile, so the follow
                                    // button is hidden then.
                                    if (App.userId == anchorData.detail.uid) {
                                        headView.findViewById<ImageView>(R.id.follow_button).visibility =
                                            View.GONE
                                    } else {
                                        headView.findViewById<ImageView>(R.id.follow_button).visibility =
                                            View.VISIBLE
                                    }
                                    Glide.with(this@AnchorInfoFrag)
                                        .load(anchorData.detail.face)
                                        .apply(
                                            RequestOptions()
                                                .circleCrop()
                                        ).into(
                                            headView.findViewById<CustomRoundImageView>(
                                                R.id.avatar_image
                                            )
                                        )
                                    headView.findViewById<TextView>(R.id.nickname_text).text =
                                        anchorData.detail.nickname
                                    headView.findViewById<TextView>(R.id.account_text).text =
                                        "账号：" + anchorData.detail.username
                                    // is_follow == 1 marks the button selected; request(1) reads
                                    // this flag as the current follow state.
                                    headView.findViewById<ImageView>(R.id.follow_button).isSelected =
                                        anchorData.detail.is_follow == 1
                                    headView.findViewById<TextView>(R.id.fans_text).text =
                                        "粉丝：" + anchorData.detail.fans_num
                                    headView.findViewById<TextView>(R.id.follow_count_text).text =
                                        "关注：" + anchorData.detail.num
                                    mData.addAll(anchorData.schedule)
                                    adapter.notifyDataSetChanged()
                                    // Exactly one of the schedule container and the empty-schedule
                                    // text is shown, depending on whether any rows were loaded.
                                    if (mData.isNotEmpty()) {
                                        headView.findViewById<LinearLayout>(R.id.schedule_container).visibility =
                                            View.VISIBLE
                                        headView.findViewById<TextView>(R.id.empty_schedule_text).visibility =
                                            View.GONE
                                    } else {
                                        headView.findViewById<LinearLayout>(R.id.schedule_container).visibility =
                                            View.GONE
                                        headView.findViewById<TextView>(R.id.empty_schedule_text).visibility =
                                            View.VISIBLE
                                    }
                                }
                            } else {
                                mView?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showOffline()
                            }
                        }

                        override fun onSuccess(t: Any?) {
                            // This callback path shows the offline state instead of the content.
                            mView?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showOffline()
                        }
                    })
            }
            1 -> {
                // The progress view covers the post; both callback paths switch back to content.
                mView?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showProgress()
                val request = FormBody.Builder()
                    .add("uid", anchor?.uid.toString())
                    .add("is_follow", if (headView.findViewById<ImageView>(R.id.follow_button).isSelected) "0" else "1")
                    .build()
                OkClientHelper.post(
                    activity,
                    "follow_anchor",
                    request,
                    BaseResData::class.java,
                    object : ResultCallback {
                        override fun onError(response: Any?) {
                            val data = response as BaseResData
                            if (data.code == 200) {
                                // On 200 the flag is flipped locally instead of reloading details,
                                // so fans_text is not refreshed here.
                                val isSelected = headView.findViewById<ImageView>(R.id.follow_button).isSelected
                                headView.findViewById<ImageView>(R.id.follow_button).isSelected = !isSelected
                                if (headView.findViewById<ImageView>(R.id.follow_button).isSelected) {
                                    // After the flip, a selected button subscribes the push tag
                                    // built from member_id and an unselected one removes it,
                                    // keeping the tags in step with follow state.
                                    MobPush.addTags(arrayOf("prod_a_${anchor?.member_id}"))
                                } else {
                                    MobPush.deleteTags(arrayOf("prod_a_${anchor?.member_id}"))
                                }
                            } else {
                                // On a non-200 code the server message is shown and the selected
                                // flag stays unchanged.
                                activity?.showToast(data.msg)
                            }
                            mView?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                        }

                        override fun onSuccess(t: Any?) {
                            mView?.findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                        }
                    })
            }
        }
    }

    /**
     * Stores the mode always; the label is updated only once the view exists, otherwise
     * initAdapter applies it.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        if (mView != null) {
            if (mode == 1) {
                headView.findViewById<TextView>(R.id.chat_button).text = "私 信 主 播"
            } else {
                headView.findViewById<TextView>(R.id.chat_button).text = "添 加 主 播"
            }
        }
    }

    /**
     * Stores the ids used by request(0) and the chat button rule; with a live view it also redoes
     * the chat button visibility and reloads the details.
     */
    fun bind(memberId: String?, anchorUid: String?) {
        this.memberId = memberId
        this.anchorUid = anchorUid
        if (mView != null) {
            mView!!.findViewById<TextView>(R.id.chat_button).visibility =
                if (AppSdkInit.enabled || App.userId == anchorUid) View.GONE else View.VISIBLE
            request(0)
        }
    }

    /**
     * Both page hooks are implemented with empty bodies, so page changes and visibility changes
     * trigger nothing here.
     */
    override fun onPageChanged(curIndex: Int) {
    }

    override fun onVisibilityChanged(visible: Boolean, curIndex: Int) {
    }

    /**
     * Passes the header view to DefaultRecyclerAdapter, which shows it ahead of the schedule rows.
     */
    class LiveDetailAdapter(
        activity: FragmentActivity?,
        resId: Int,
        data: ArrayList<LiveDetailsBean>,
        headView: View
    ) :
        DefaultRecyclerAdapter<LiveDetailsBean>(activity, resId, data, headView) {

        override fun bindItem(helper: CachedViewHolder, item: LiveDetailsBean) {

            // state > 0 shows the live label; otherwise start_time_int is formatted through
            // TimeFormatter.
            helper.findTextView(R.id.status_text).text =
                if (item.state > 0) "直播中" else TimeFormatter.format(item.start_time_int)
            // Live rows use the live_text color resource, the rest use the fixed #222222 color.
            helper.findTextView(R.id.status_text)
                .setTextColor(if (item.state > 0) ContextCompat.getColor(context,
                    R.color.live_text
                ) else Color.parseColor("#222222"))
            // The live icon is set on live rows and cleared on the rest, so recycled views do not
            // keep a stale icon.
            if (item.state > 0) {
                helper.findTextView(R.id.status_text).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.live_icon), null, null, null
                )
            } else {
                helper.findTextView(R.id.status_text).setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null
                )
            }
            // The error image depends on tournament_type: "1" and "2" have their own icons, and
            // any other value uses the default.
            Glide.with(context)
                .load(item.home_logo)
                .apply(RequestOptions()
                    .error(
                        if (item.tournament_type == "1") R.mipmap.tournament_icon_one else if (item.tournament_type == "2") R.mipmap.tournament_icon_two else R.mipmap.tournament_icon_default
                    )).into(helper.findImageView(R.id.home_logo))
            // Falls back to home_name_zh when home_team_zh is null.
            helper.findTextView(R.id.home_team_text).text =
                item.home_team_zh ?: item.home_name_zh
            Glide.with(context)
                .load(item.away_logo)
                .apply(RequestOptions()
                    .error(
                        if (item.tournament_type == "1") R.mipmap.tournament_icon_one else if (item.tournament_type == "2") R.mipmap.tournament_icon_two else R.mipmap.tournament_icon_default
                    )).into(helper.findImageView(R.id.away_logo))
            // Away and league names are shown as given, with no fallback.
            helper.findTextView(R.id.away_team_text).text = item.away_team_zh
            helper.findTextView(R.id.league_name_text).text = item.league_name_zh

        }
    }

}
