/*
 * Shows the comment thread for one item, identified by the "id" extra. ArticlePresenter loads the
 * comments, and its callbacks split them into top-level entries (pid "0") held in commentList,
 * with each entry's replies attached as its childList. Only one top-level row at a time shows its
 * replies, through a nested RecyclerView fed by the shared replayList and replayAdapter, and
 * expandedItem records which row that is. Tapping reply on a row sets replyTarget, so the send
 * button posts a quote comment instead of a top-level one, and hiding the keyboard clears that
 * target. Presenter callbacks change the lists in place, then refresh rows, the header count and
 * an EventBus event.
 */
package com.meltabex.station01.module.news

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import common.util.DisplayUtils
import com.station.app.R
import com.meltabex.station01.event.CommentEvent
import app.login.LoginUtils
import app.article.ArticlePresenter
import app.feed.listener.InteractionListener
import app.chat.keyboard.KeyboardWatcher
import app.util.TimeFormatter
import app.util.DeviceBrand
import app.util.PrefsUtil
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseEmptyActivity
import com.meltabex.station01.entity.CommentBean
import com.meltabex.station01.entity.LikeBean
import com.meltabex.station01.entity.MemberUser
import com.meltabex.station01.entity.NewsBean
import com.meltabex.station01.entity.user.ExtUserBean

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList

@SuppressLint("NotifyDataSetChanged")
class CommentListActivity : BaseEmptyActivity(), InteractionListener {

  override fun getLayoutResId() = R.layout.activity_comment_list

  /**
   * Holds top-level comments only; replies are kept in each entry's childList rather than here.
   */
  private val commentList = mutableListOf<CommentBean>()
  /**
   * Holds the replies of the expanded row, copied by reference from its childList, so in-place
   * edits such as applyLike show up in both.
   */
  private val replayList = mutableListOf<CommentBean>()
  private val presenter: ArticlePresenter by lazy {
    ArticlePresenter(this, this)
  }
  /**
   * Read from prefs the first time a posted comment comes back, then reused to fill in the author
   * of locally inserted comments.
   */
  private var userCache: ExtUserBean? = null
  private lateinit var adapter: DefaultRecyclerAdapter<CommentBean>
  private lateinit var replayAdapter: DefaultRecyclerAdapter<CommentBean>
  /**
   * Tracks the row whose replies are visible; because replayList and replayAdapter are shared, two
   * rows cannot show replies at once.
   */
  private var expandedItem: CommentBean? = null
  private var memberId: String? = null
  private var listId: String? = null
  /**
   * Set by a row's reply tap and cleared in onKeyboardHidden; while it is non-null, sending builds
   * the quote form with this comment's id.
   */
  private var replyTarget: CommentBean? = null                               // 评论目标

  override fun initParams() {}

  override fun initView() {
    // initData calls setListener on this watcher, so initView has to run first or the lateinit
    // read fails.
    manager = KeyboardWatcher(window.decorView, false)
    listId = intent.getStringExtra("id")
    memberId = intent.getStringExtra("memberId")
    findViewById<TextView>(R.id.tab_comment_num).apply {
      val count = intent.getStringExtra("comments")
      // The tag keeps the raw count as a string for updateCommentCount to increment; a missing
      // extra starts it at "0".
      tag = count ?: "0"
      text = "全部评论（${(count ?: "0")}）"
    }
    adapter = object : DefaultRecyclerAdapter<CommentBean>(
      this@CommentListActivity,
      R.layout.item_comment,
      commentList
    ) {
      override fun bindItem(helper: CachedViewHolder, item: CommentBean) {
        Glide.with(this@CommentListActivity).load(item.memberid?.face)
          .apply(RequestOptions().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
          .apply(RequestOptions().placeholder(R.mipmap.ic_default_avatar))
          .into(helper.findImageView(R.id.array_avatar))
        val likes = item.likes
        // 判断是否点过赞
        helper.findView(R.id.star).isSelected = likes?.likes == "1"
        // The icon_time marker appears only on comments whose member_id equals the memberId extra.
        helper.findView(R.id.icon_time).visibility = if (item.member_id == memberId) View.VISIBLE else View.GONE
        // 判断是否有引用
        helper.findView(R.id.quote).visibility = if (item.comments > 0) View.VISIBLE else View.GONE
        helper.findTextView(R.id.barrage_content).text = item.content
        helper.findTextView(R.id.complaint).text = item.memberid?.username
        helper.findTextView(R.id.avatar).text = TimeFormatter.formatTime(
          try {
            // created_at is epoch seconds as a string (onCommentAdded writes it that way); null or
            // unparsable values fall back to 0.
            item.created_at?.toInt() ?: 0
          } catch (e: Exception) {
            0
          }
        )
        helper.findTextView(R.id.tv_star_num).text = DisplayUtils.formatCount(item.is_like)
        // A row expands either because onCommentsFetched set expand on it or because a click made
        // it expandedItem; binding it re-asserts expandedItem and reloads the shared replayList
        // from its childList.
        if (item.expand || expandedItem == item) {
          helper.findView(R.id.quote1).visibility = View.VISIBLE
          expandedItem = item
          if (replayList.isNotEmpty()) {
            replayList.clear()
            replayAdapter.notifyDataSetChanged()
          }
          item.childList?.let { list ->
            replayList.addAll(list)
            helper.findView(R.id.quote1).let {
              (it as RecyclerView).layoutManager = LinearLayoutManager(this@CommentListActivity)
              it.adapter = replayAdapter
            }
            helper.findView(R.id.spread_icon).rotation = 180f
            helper.findTextView(R.id.spread_txt).text = "收起${item.comments}条评论"
          }
        } else {
          helper.findView(R.id.spread_icon).rotation = 0f
          helper.findTextView(R.id.spread_txt).text = "展开${item.comments}条评论"
          helper.findView(R.id.quote1).visibility = View.GONE
        }
        // Focuses the shared input, opens the keyboard and remembers this row as the reply target
        // for the next send.
        helper.findTextView(R.id.more).setOnClickListener {
          // 回复准备
          val et = findViewById<EditText>(R.id.exposure_chat).apply {
            requestFocus()
          }
          val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          imm.showSoftInput(et, 0)
          replyTarget = item
        }
        helper.findView(R.id.star).setOnClickListener {
          if (LoginUtils.isLoggedIn(this@CommentListActivity, false)) {
            presenter.likeComment(item.id)
          }
        }
        // With no replies cached, the first tap requests them, and loading stays 1 until
        // onCommentsFetched resets it, so repeat taps only toast. With replies cached, the tap
        // toggles them open or closed.
        helper.findView(R.id.quote).setOnClickListener {
          if (item.childList.isNullOrEmpty()) {
            if (item.loading == 0) {
              presenter.loadQuoteComments(item.id)
              item.loading = 1
            } else {
              showToast("加载中...")
            }
          } else {
            // Clearing every expand flag leaves expandedItem as the only thing that decides
            // expansion on later binds.
            resetExpandState()
            if (helper.findView(R.id.quote1).visibility != View.VISIBLE) {
              // Rebinding the old row makes it collapse, because after resetExpandState it matches
              // neither expand nor expandedItem.
              if (expandedItem != item && expandedItem != null) {
                adapter.notifyItemChanged(commentList.indexOf(expandedItem))
              }
              helper.findView(R.id.quote1).visibility = View.VISIBLE
              expandedItem = item
              val recyclerView = helper.findView(R.id.quote1) as RecyclerView
              replayList.clear()
              item.childList?.let { list -> replayList.addAll(list) }
              recyclerView.layoutManager = LinearLayoutManager(this@CommentListActivity)
              recyclerView.adapter = replayAdapter
              replayAdapter.notifyDataSetChanged()
              helper.findView(R.id.spread_icon).rotation = 180f
              helper.findTextView(R.id.spread_txt).text = "收起${item.comments}条评论"
            } else {
              // Collapsing detaches the adapter and clears expandedItem, so a later bind of this
              // row takes the collapsed branch.
              replayList.clear()
              helper.findView(R.id.quote1).visibility = View.GONE
              (helper.findView(R.id.quote1) as RecyclerView).adapter = null
              helper.findView(R.id.spread_icon).rotation = 0f
              helper.findTextView(R.id.spread_txt).text = "展开${item.comments}条评论"
              expandedItem = null
            }
          }
        }
      }
    }
    findViewById<RecyclerView>(R.id.new_message_view).adapter = adapter
    // Binds the nested reply rows; quote is hidden and more is made invisible, so a reply cannot
    // be expanded or replied to, only liked.
    replayAdapter = object : DefaultRecyclerAdapter<CommentBean>(
      this@CommentListActivity,
      R.layout.item_comment,
      replayList
    ) {
      override fun bindItem(helper: CachedViewHolder, item: CommentBean) {
        Glide.with(this@CommentListActivity).load(item.memberid?.face)
          .apply(RequestOptions().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
          .into(helper.findImageView(R.id.array_avatar))
        helper.findView(R.id.star).isSelected = item.likes?.likes == "1"
        helper.findView(R.id.icon_time).visibility = if (item.member_id == memberId) View.VISIBLE else View.GONE
        helper.findView(R.id.quote).visibility = View.GONE
        helper.findTextView(R.id.barrage_content).text = item.content
        helper.findTextView(R.id.complaint).text = item.memberid?.username
        helper.findTextView(R.id.avatar).text = TimeFormatter.formatTime(
          try {
            item.created_at?.toInt() ?: 0
          } catch (e: Exception) {
            0
          }
        )
        helper.findTextView(R.id.tv_star_num).text = DisplayUtils.formatCount(item.is_like)
        helper.findTextView(R.id.more).visibility = View.INVISIBLE
        helper.findView(R.id.star).setOnClickListener {
          if (LoginUtils.isLoggedIn(this@CommentListActivity, false)) {
            presenter.likeComment(item.id)
          }
        }
      }
    }
    // Results arrive in onCommentsLoaded.
    presenter.loadComments(listId)
  }

  override fun initData() {
    // Tapping the while_constraint area closes the screen.
    findViewById<ConstraintLayout>(R.id.while_constraint).setOnClickListener {
      finish()
    }
    findViewById<TextView>(R.id.peep_show).setOnClickListener {
      val com = findViewById<EditText>(R.id.exposure_chat)
      val content = com.text.toString().trim()
      // A trimmed empty input is refused before the login check.
      if (content.isEmpty()) {
        showToast("请输入您的观点")
        return@setOnClickListener
      }
      if (LoginUtils.isLoggedIn(this, true)) {
        // A reply sends member_id plus the target's id to createQuoteComment; a top-level post
        // sends uid to createComment instead.
        replyTarget?.let {
          val builder = FormBody.Builder()
            .add("list_id", listId.toString())
            .add("member_id", App.userId ?: "")
            .add("content", content)
          presenter.createQuoteComment(builder.add("id", it.id.toString()).build())
        } ?: run {
          val builder = FormBody.Builder()
            .add("list_id", listId.toString())
            .add("uid", App.userId ?: "")
            .add("content", content)
          presenter.createComment(builder.build())
        }

        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          .hideSoftInputFromWindow(findViewById<EditText>(R.id.exposure_chat).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // Hiding the keyboard leads to onKeyboardHidden, which clears replyTarget, so each reply
        // needs a fresh tap on the row.
        findViewById<EditText>(R.id.exposure_chat).setText("")
      }
    }
    manager.setListener(object : KeyboardWatcher.KeyboardListener {
      override fun onKeyboardShown(keyboardHeight: Int, visible: Boolean) {
        val bottomNavHeight = DisplayUtils.navBarHeight(this@CommentListActivity)
        val statusBarHeight = DisplayUtils.statusBarHeight(this@CommentListActivity)
        // The navigation bar is not subtracted when the gesture setting exists and
        // force_fsg_nav_bar is non-zero.
        val overlapping =
          if (DeviceBrand.hasFullScreenGestureSetting() && Settings.Global.getInt(
              contentResolver,
              "force_fsg_nav_bar", 0
            ) != 0
          ) 0 else bottomNavHeight

        // On the listed brands, nothing is subtracted for the bar while the keyboard is visible.
        val statusH =
          if ((DeviceBrand.isMiuiDevice() || DeviceBrand.isVivoDevice() || DeviceBrand.isOppoDevice() || DeviceBrand.isMeizuDevice()) && visible) {
            0
          } else {
            overlapping
          }

        // 键盘高度
        val imeHeight = keyboardHeight - statusH - statusBarHeight

        // Sizes the spacer under the input. For example, keyboardHeight 900, navigation bar 120
        // and status bar 60 give 900-120-60=720, or 900-0-60=840 on a listed brand while visible.
        findViewById<View>(R.id.edit_bottom_layout).layoutParams.height = imeHeight

        // Switches to the expanded compose layout: full-width input, send button shown, omix icon
        // hidden.
        findViewById<ImageView>(R.id.omix).visibility = View.GONE
        findViewById<EditText>(R.id.exposure_chat).layoutParams = LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        findViewById<TextView>(R.id.peep_show).visibility = View.VISIBLE
      }

      override fun onKeyboardHidden() {
        // Besides collapsing the spacer, this drops any pending reply target, so later sends
        // become top-level comments.
        findViewById<View>(R.id.edit_bottom_layout).layoutParams.height = 0
        replyTarget = null
        val com = findViewById<EditText>(R.id.exposure_chat)
        val content = com.text.toString().trim()
        // The compact layout comes back only when nothing is typed, so a draft keeps its wide
        // input and send button.
        if (content.isEmpty()) {
          findViewById<ImageView>(R.id.omix).visibility = View.VISIBLE
          findViewById<EditText>(R.id.exposure_chat).layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          )
          findViewById<TextView>(R.id.peep_show).visibility = View.GONE
        }
      }
    })
  }

  private lateinit var manager: KeyboardWatcher

  override fun finish() {
    super.finish()
    // Passing 0, 0 turns off the exit transition animation.
    overridePendingTransition(0, 0)
  }


  override fun onLikeAdded(bean: LikeBean?) {
    if (bean == null) return
    // A pid of "0" means the like is on a top-level comment; otherwise pid is the parent's id and
    // comment_id is the reply.
    val commentId = if (bean.pid == "0") bean.comment_id else bean.pid
    commentList.firstOrNull { it.id == commentId }?.let {
      if (bean.pid == "0") {
        applyLike(it, bean)
        adapter.notifyItemChanged(commentList.indexOf(it))
      } else {
        it.childList?.firstOrNull { child -> child.id == bean.comment_id }?.let { item ->
          applyLike(item, bean)
          // Refreshes the reply row through replayAdapter, found by its position in replayList.
          replayAdapter.notifyItemChanged(replayList.indexOf(item))
        }
      }
    }
  }

  override fun onLikeRemoved(bean: LikeBean?) {

  }

  override fun onCommentAdded(bean: CommentBean?) {
    bean?.let {
      // Stamps the returned reply with the current time in seconds and with the cached user as
      // author.
      it.created_at = (System.currentTimeMillis() / 1000).toString()
      if (userCache == null) {
        userCache = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java)
      }
      it.memberid = MemberUser().apply {
        face = userCache?.avatar
        username = userCache?.nickname
        member_id = userCache?.uid
      }
      // The parent found by pid gets its reply count bumped even when its childList is null, in
      // which case the reply is not stored.
      commentList.firstOrNull { item -> item.id == it.pid }?.let { item ->
        item.comments += 1
        // An ArrayList gets the reply at index 0; any other list is replaced by a copy with the
        // reply appended at the end.
        item.childList?.let { list ->
          if (list is ArrayList<*>) {
            (list as ArrayList<CommentBean>).add(0, it)
          } else {
            item.childList = list + it
          }
        }
        adapter.notifyItemChanged(commentList.indexOf(item))
      }
      updateCommentCount()
    }
  }

  override fun onCommentRemoved(bean: CommentBean?) {
    // Hides the empty-state views and shows the list before inserting.
    findViewById<ImageView>(R.id.lately_guy).visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.lgpj_constraint).visibility = View.GONE
    findViewById<RecyclerView>(R.id.new_message_view).visibility = View.VISIBLE
    bean?.let {
      it.created_at = (System.currentTimeMillis() / 1000).toString()
      if (userCache == null) {
        userCache = PrefsUtil.readObject(this, "userCache", ExtUserBean::class.java)
      }
      it.memberid = MemberUser().apply {
        face = userCache?.avatar
        username = userCache?.nickname
        member_id = userCache?.uid
      }
      // Inserts the returned comment as a new top-level row at position 0 and scrolls to it.
      commentList.add(0, it)
      adapter.notifyItemInserted(0)
      findViewById<RecyclerView>(R.id.new_message_view).scrollToPosition(0)
      updateCommentCount()
    }
    if (findViewById<ConstraintLayout>(R.id.lgpj_constraint).visibility == View.VISIBLE) {
      findViewById<ConstraintLayout>(R.id.lgpj_constraint).visibility = View.GONE
    }
  }

  override fun onNewsLoaded(list: List<NewsBean>?) {
  }

  override fun onNewsOpened(bean: NewsBean?) {
  }

  override fun onCommentsLoaded(list: List<CommentBean>?) {
    list?.let {
      // For example, [A(pid 0), B(pid A), C(pid A)] puts only A in commentList and sets
      // A.childList to [B, C]; replies whose parent is absent are dropped.
      commentList.addAll(it.filter { s -> s.pid == "0" })
      val id = it.filter { s -> s.pid != "0" }.map { b -> b.pid }.distinct()
      id.forEach { s -> commentList.firstOrNull { b -> b.id == s }?.let { item -> item.childList = list.filter { j -> j.pid == s } } }
    }
    adapter.notifyDataSetChanged()
    // An empty result shows the empty-state views in place of the list.
    if(commentList.isEmpty()){
      findViewById<ImageView>(R.id.lately_guy).visibility = View.VISIBLE
      findViewById<ConstraintLayout>(R.id.lgpj_constraint).visibility = View.VISIBLE
      findViewById<RecyclerView>(R.id.new_message_view).visibility = View.GONE
    }
  }

  override fun onCommentsFetched(s: String?, list: List<CommentBean>?) {
    // Replies for comment s have arrived: the shared reply list is emptied, and any row that was
    // expanded is rebound collapsed before s takes over.
    resetExpandState()
    replayList.clear()
    replayAdapter.notifyDataSetChanged()
    commentList.firstOrNull { it.id == s }?.let {
      expandedItem?.let { item ->
        val position = commentList.indexOf(item)
        expandedItem = null
        adapter.notifyItemChanged(position)
      }
      // Resetting loading lets later taps request again; setting expand makes the next bind open
      // this row and make it expandedItem.
      it.loading = 0
      it.childList = list
      it.expand = true
      adapter.notifyDataSetChanged()
    }
  }

  override fun onError(s: String?) {
    showToast(s)
  }

  private fun resetExpandState() {
    commentList.forEach { it.expand = false }
  }

  private fun updateCommentCount() {
    // Raises commentsSize by one on the first comment flagged isCenter, keeping the old string if
    // it is not numeric.
    commentList.filter { it.isCenter }.firstOrNull()?.let { center ->
      center.commentsSize = try {
        (center.commentsSize.toInt() + 1).toString()
      } catch (e: Exception) {
        center.commentsSize
      }
    }
    EventBus.getDefault().post(CommentEvent(listId))
    // The header tag holds the count: tag "5" becomes text 全部评论（6） and tag "6".
    findViewById<TextView>(R.id.tab_comment_num).let { card ->
      card.text = "全部评论（${(card.tag.toString().toInt() + 1)}）"
      card.tag = (card.tag.toString().toInt() + 1).toString()
    }
  }

  /**
   * Adds one to is_like when the like state is "1", otherwise subtracts one with a floor of 0. For
   * example, "3" becomes "4"; "0" becomes 0, not -1; unparsable values stay unchanged.
   */
  private fun applyLike(bean: CommentBean, like: LikeBean) {
    bean.likes = like
    bean.is_like = try {
      like.likes.let { stat ->
        (if (stat == "1") {
          val cur = bean.is_like?.toInt() ?: 0
          cur + 1
        } else {
          val cur = bean.is_like?.toInt() ?: 0
          val result = cur - 1
          if (result >= 0) result else 0
        }).toString()
      }
    } catch (e: Exception) {
      bean.is_like
    }
  }

}
