/*
 * Shows the records of one match: a header with both teams' avatars, names, title, time and score,
 * followed by a list of record titles that open their video in WebActivity. The id and type extras
 * from the launching intent form the videos/{type}/{id} request path. headView is inflated in
 * initParams and must exist before initView passes it to the adapter. The adapter and mData are
 * shared by the load callback, the click handler and openVideo.
 */
package com.meltabex.station01.module.video

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.net.ResultCallback
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.RecordBean
import com.meltabex.station01.entity.RecordListEntity
import com.meltabex.station01.module.other.WebActivity
import com.meltabex.station01.net.OkClientHelper
import com.meltabex.station01.widget.CustomRoundImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals

class RecordDetailsActivity : BaseAct() {

    override fun getLayoutResId(): Int {
        return R.layout.act_record_details
    }

    /**
     * Falls back to 0 when the intent has no id extra, and that 0 still goes into the request
     * path.
     */
    private var recordId: Int = 0
    private var videoType: String? = null

    private lateinit var headView: View
    private lateinit var adapter: DefaultRecyclerAdapter<RecordBean>
    /**
     * Owned by this activity and handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private val mData: ArrayList<RecordBean> by lazy { ArrayList() }

    override fun initView() {
        recordId = intent.getIntExtra("id", 0)
        videoType = intent.getStringExtra("type")

        // headView is lateinit; if initParams has not run yet, reading it here throws
        // UninitializedPropertyAccessException.
        adapter = object : DefaultRecyclerAdapter<RecordBean>(
            this, R.layout.item_near_match, mData, headView
        ) {
            override fun bindItem(holder: CachedViewHolder?, data: RecordBean?) {
                holder!!.findTextView(R.id.myTextView).text = data!!.title
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadVideos(0)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener { view: View ->
            goBack(
                view
            )
        }
        adapter.setOnItemClickListener { v, pos -> openVideo(v, pos) }
    }

    override fun initParams() {
        // Inflated with the RecyclerView as parent for layout params but attachToRoot false, so
        // the adapter, not the inflater, places it in the list.
        headView = LayoutInflater.from(this)
            .inflate(R.layout.head_video_near_match, findViewById<RecyclerView>(R.id.recyclerView), false)
    }

    /**
     * 点击事件：返回
     */
    private fun goBack(view: View) {
        finish()
    }

    /**
     * 点击事件：查看视频
     */
    private fun openVideo(view: View, pos: Int) {
        // pos indexes mData directly; the chosen record's title and video URL become the title and
        // url extras.
        AnkoInternals.internalStartActivity(
            this, WebActivity::class.java, arrayOf("title" to mData[pos].title, "url" to mData[pos].video)
        )
    }


    fun loadVideos(page: Int) {
        OkClientHelper.get(
            this, "videos/${videoType}/${recordId}", RecordListEntity::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {

                }

                // The parsed RecordListEntity arrives in onError; only code 200 updates the
                // screen, and any other code is silently ignored.
                @SuppressLint("NotifyDataSetChanged")
                override fun onError(data: Any?) {
                    val result = data as RecordListEntity
                    if (result.code == 200) {
                        result.data?.let { listData ->
                            listData.record?.let {
                                // Records are appended, not replaced, so calling loadVideos again
                                // adds the returned rows after the existing ones.
                                mData.addAll(it)
                                adapter.notifyDataSetChanged()
                            }
                        }
                        result.data?.let { listData ->
                            listData.detail?.let {
                                // Each avatar shows the team placeholder while loading; a null
                                // detail leaves the header as inflated.
                                Glide.with(this@RecordDetailsActivity).load(it.home_avatar)
                                    .apply(RequestOptions().placeholder(R.drawable.ic_team))
                                    .into(headView.findViewById<CustomRoundImageView>(R.id.homeAvatar))
                                Glide.with(this@RecordDetailsActivity).load(it.away_avatar)
                                    .apply(RequestOptions().placeholder(R.drawable.ic_team))
                                    .into(headView.findViewById<CustomRoundImageView>(R.id.awayAvatar))
                                headView.findViewById<TextView>(R.id.homeTeamName).text =
                                    it.home_team_name
                                headView.findViewById<TextView>(R.id.awayTeamName).text =
                                    it.away_team_name
                                headView.findViewById<TextView>(R.id.title).text =
                                    it.match_title
                                headView.findViewById<TextView>(R.id.matchTime).text =
                                    it.match_time
                                headView.findViewById<TextView>(R.id.score).text = it.score
                            }
                        }
                    }
                }
            }
        )
    }
}
