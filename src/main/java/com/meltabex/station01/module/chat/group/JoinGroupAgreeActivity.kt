/*
 * Shows the requests to join one group and lets the user accept or decline each pending one.
 * initView builds the adapter over dataList and loads the list once from "apply_list_group/<gid>".
 * Each row shows the avatar and nickname, plus either the agree and refuse buttons or a status
 * label, chosen by the bean's operation field. Agree and refuse post to endpoints keyed by the
 * bean's nid. On code 200 the row's operation is changed locally, the list is redrawn and a
 * RefreshEvent is posted. Tapping a row opens UserDetailsActivity for that user.
 */
package com.meltabex.station01.module.chat.group

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import base.station.app.R
import base.station.app.event.RefreshEvent
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import com.bumptech.glide.Glide
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.BaseResData
import com.meltabex.station01.entity.user.ExtUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import com.meltabex.station01.module.contact.UserDetailsActivity
import com.meltabex.station01.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_join_group_agree.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class JoinGroupAgreeActivity : BaseAct() {

    override fun getLayoutResId(): Int = R.layout.activity_join_group_agree

    /** 组id */
    private var groupId: String? = null
    /**
     * The adapter holds this same list, so the addAll and notifyDataSetChanged calls in
     * loadRequests are enough to show new rows.
     */
    private val dataList by lazy { ArrayList<ExtUserBean>() }
    /**
     * Must be assigned in initView before initData registers the item click listener; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<ExtUserBean>

    override fun initView() {

        this.groupId = intent.getStringExtra("gid")

        adapter = object : DefaultRecyclerAdapter<ExtUserBean>(this, R.layout.item_join_group_agree, dataList) {

            override fun bindItem(helper: CachedViewHolder, bean: ExtUserBean?) {
                // A null item throws on bean!! before anything is drawn.
                Glide.with(this@JoinGroupAgreeActivity)
                    .asBitmap()
                    .load(bean!!.avatar)
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.mipmap.ic_default_avatar))
                    .into(helper.findImageView(R.id.ivAvatar))

                helper.findTextView(R.id.tvNickname).text = bean.nickname

                // Pending requests show the action buttons, handled ones show their status
                helper.findView(R.id.llOperation)
                    .visibility = if (bean.operation == "not_operated") View.VISIBLE else View.GONE
                helper.findTextView(R.id.tvStatus)
                    .visibility = if (bean.operation == "not_operated") View.GONE else View.VISIBLE
                // "agree" maps to 已添加 and "refuse" to 已拒绝; any other value shows 待处理. Rows with
                // "not_operated" hide this label anyway.
                helper.findTextView(R.id.tvStatus)
                    .text =
                    if (bean.operation == "agree") "已添加" else if (bean.operation == "refuse") "已拒绝" else "待处理"

                // The listeners are set again on every bind, so a recycled row always acts on the
                // bean it is currently showing.
                helper.findView(R.id.tvRefuse).setOnClickListener {
                    refuseRequest(bean)
                }

                helper.findView(R.id.tvAgree).setOnClickListener {
                    agreeRequest(bean)
                }
            }
        }

        recyclerView.adapter = adapter

        loadRequests(0)
    }

    override fun initData() {
        rlBack.setOnClickListener { onBackClick(it) }

        adapter.setOnItemClickListener { view, position -> onItemClick(view, position) }
    }

    override fun initParams() {
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onItemClick(view: View, position: Int) {
        // Looks the row up by its position in dataList and passes its uid with type 1 as extras.
        startActivity<UserDetailsActivity>(
            "uid" to dataList[position].uid,
            "type" to 1
        )
    }

    private fun agreeRequest(bean: ExtUserBean) {

        val builder = FormBody.Builder()
        multipleLayout.showProgress()
        // The request has an empty form body; the only request data is the nid in the path.
        OkClientHelper.post(this, "apply_agree_group/" + bean.nid, builder.build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                // This callback only shows the message from ResponseMessageUtils and restores the
                // content view; the row state is left unchanged.
                this@JoinGroupAgreeActivity.showToast(ResponseMessageUtils.getMessage(result))
                multipleLayout.showContent()
            }

            override fun onError(result: Any?) {
                multipleLayout.showContent()
                val data = result as BaseResData
                if (data.code == 200) {
                    EventBus.getDefault().post(RefreshEvent())
                    // The row is updated in place instead of reloading the list. On redraw, its
                    // buttons give way to the 已添加 label.
                    bean.operation = "agree"
                    adapter.notifyDataSetChanged()
                } else
                    this@JoinGroupAgreeActivity.showToast(data.msg)
            }
        })
    }

    private fun refuseRequest(bean: ExtUserBean) {

        val builder = FormBody.Builder()
        multipleLayout.showProgress()
        OkClientHelper.post(this, "apply_refuse_group/" + bean.nid, builder.build(), BaseResData::class.java, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                this@JoinGroupAgreeActivity.showToast(ResponseMessageUtils.getMessage(result))
                multipleLayout.showContent()
            }

            override fun onError(result: Any?) {
                multipleLayout.showContent()
                val data = result as BaseResData
                if (data.code == 200) {
                    EventBus.getDefault().post(RefreshEvent())
                    // The same in-place update as agreeing; the row then shows 已拒绝.
                    bean.operation = "refuse"
                    adapter.notifyDataSetChanged()
                } else
                    this@JoinGroupAgreeActivity.showToast(data.msg)
            }
        })
    }

    fun loadRequests(page: Int) {
        OkClientHelper.get(
            this,
            "apply_list_group/" + groupId,
            FriendsRequestData::class.java,
            object : ResultCallback {
                override fun onSuccess(result: Any?) {

                }

                override fun onError(result: Any?) {
                    // Rows are appended without clearing the list, so each call adds to what is
                    // already shown. A null data array leaves the list as it was.
                    val data = result as FriendsRequestData
                    val array = data.data

                    if (array != null) {
                        dataList.addAll(array)
                        adapter.notifyDataSetChanged()
                    }

                    // The empty view appears only when the list is still empty after the load, for
                    // example when the server returns no array and nothing was loaded before.
                    if (dataList.size == 0)
                        multipleLayout.showEmpty()
                }
            }
        )
    }
}
