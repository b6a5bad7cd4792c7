/*
 * Searches the user's friends by keyword as the user types and lists the matches. Each non-empty
 * change to etContent calls searchFriends, which posts the trimmed text as "keyword" to the
 * "search_friend" endpoint through OkClientHelper. The parsed FriendsRequestData comes back to the
 * callback's onError, which refills mData and redraws the adapter, or shows the loading view's
 * empty state. mData is the same list the adapter reads, so any change to it must be followed by
 * notifyDataSetChanged. initData registers listeners on the adapter that initView creates, so
 * initView has to run first.
 */
package com.meltabex.station01.module.contact

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.R
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.entity.user.BaseUserBean
import com.meltabex.station01.entity.user.FriendsRequestData
import com.meltabex.station01.net.OkClientHelper
import app.net.ResponseMessageUtils
import app.net.ResultCallback
import app.util.TimeFormatter
import kotlinx.android.synthetic.main.activity_search_friend.*
import okhttp3.FormBody
import org.jetbrains.anko.startActivity

class SearchFriendActivity : BaseAct() {

    /**
     * Backing list handed to the adapter by reference; searchFriends and the clear button change
     * it in place rather than replacing it.
     */
    private val mData by lazy { arrayListOf<BaseUserBean>() }
    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DefaultRecyclerAdapter<BaseUserBean>

    override fun initView() {

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object :
            DefaultRecyclerAdapter<BaseUserBean>(
                this,
                R.layout.item_friend_view,
                mData
            ) {
            // Both parameters are force-unwrapped, so a null holder or bean throws. A non-empty
            // remark becomes the main name, with the labelled nickname shown underneath: remark
            // "Al" and nickname "Alan" show "Al" above "Alan", while an empty remark shows "Alan"
            // alone and hides the second line.
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, bean: BaseUserBean?) {

                val requestManager = Glide.with(this@SearchFriendActivity)

                val builder = requestManager.asBitmap()
                // The avatar is loaded as a bitmap, and the default avatar is shown if loading
                // fails.
                val requestOptions = RequestOptions().error(R.mipmap.ic_avatar_default)
                builder.load(bean!!.avatar).apply(requestOptions).into(holder!!.findImageView(R.id.iv_avatar))
                if (!TextUtils.isEmpty(bean.remark)) {
                    holder.findTextView(R.id.tv_name).text = bean.remark
                    holder.findTextView(R.id.tv_nickname).text = "昵称: " + bean.nickname
                    holder.findTextView(R.id.tv_nickname).visibility = View.VISIBLE
                } else {
                    holder.findTextView(R.id.tv_nickname).visibility = View.GONE
                    holder.findTextView(R.id.tv_name).text = bean.nickname
                }
                // Any state other than the exact string "online" counts as offline, so the status
                // area is shown and the divider is marked selected.
                holder.findView(R.id.rl_status).visibility =
                    if (bean.state != "online") View.VISIBLE else View.GONE
                holder.findView(R.id.v_div).isSelected = bean.state != "online"
                holder.findView(R.id.v_div).visibility = View.VISIBLE
                holder.findTextView(R.id.tv_hours_ago).visibility = View.VISIBLE
                // For offline users the current time is converted from milliseconds to seconds
                // before subtracting: with now at 10,000 s and logout_timestamp 6,400,
                // TimeFormatter receives 3,600.
                holder.findTextView(R.id.tv_hours_ago).text =
                    if (bean.state == "online") "在线" else TimeFormatter.formatElapsed(System.currentTimeMillis() / 1000 - bean.logout_timestamp)
            }
        }
        mRecyclerView.adapter = adapter
    }

    override fun getLayoutResId(): Int = R.layout.activity_search_friend

    override fun initData() {
        mRlBackBtn.setOnClickListener { finish() }
        tv_cancel_btn.setOnClickListener { finish() }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every non-empty edit sends a search, one request per keystroke. Clearing the field
            // sends nothing and leaves the last results listed. The clear button shows only while
            // there is text, and any exception, including from a null s, is silently swallowed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (s!!.isNotEmpty()) searchFriends(flag = 0)
                    iv_scan.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                } catch (e1: Exception) {
                }
            }
        })
        adapter.setOnItemClickListener { _, position ->
            startActivity<UserDetailsActivity>("uid" to mData[position].uid)
        }
        mRecyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            // Hides the keyboard when a touch starts on the list; returning false lets the touch
            // still reach the rows for scrolling and item clicks.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    val inputMethodManager = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    inputMethodManager.hideSoftInputFromWindow(etContent.windowToken, 0) //强制隐藏键盘
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

        })
        // Setting empty text fires afterTextChanged, which hides this button without searching, so
        // the list has to be emptied here explicitly.
        iv_scan.setOnClickListener {
            etContent.setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initParams() {

        // Gives the title bar the transition name "anima", which shared-element transitions match
        // by name.
        ViewCompat.setTransitionName(rl_title, "anima")
    }

    /**
     * The keyword is read from etContent at call time. Each response with code 200 replaces mData
     * when it arrives.
     */
    fun searchFriends(flag: Int) {
        val body = FormBody.Builder().add("keyword", etContent.text.toString().trim()).build()
        OkClientHelper.setParams(
            this,
            "search_friend",
            body,
            FriendsRequestData::class.java,
            object : ResultCallback {
                // This path only shows the message extracted from the response and leaves the list
                // untouched.
                override fun onSuccess(any: Any?) {
                    showToast(ResponseMessageUtils.getMessage(any))
                }

                @SuppressLint("SetTextI18n")
                override fun onError(any: Any?) {
                    kotlin.run {
                        // The cast throws ClassCastException for any other type. With code 200 the
                        // list is cleared and then filled when data is non-null, and content is
                        // shown only in that case. Any other code leaves earlier results in place.
                        val friendsRequestData = any as FriendsRequestData
                        if (friendsRequestData.code == 200) {
                            mData.clear()
                            val data = friendsRequestData.data
                            if (data != null) {
                                loading.showContent()
                                mData.addAll(data)
                            }
                            adapter.notifyDataSetChanged()
                        }
                        // An empty list, whether from no matches, null data or a non-200 first
                        // search, shows the empty view. The keyword is HTML-escaped before it goes
                        // into the resource pattern, so characters such as < in user input appear
                        // as text rather than markup.
                        if (mData.size == 0) {
                            loading.showEmpty()
                            val emptyView = loading.findViewById<TextView>(R.id.tv_empty)
                            emptyView.text = Html.fromHtml(
                                String.format(
                                    resources.getString(R.string.search_empty_user_regex),
                                    TextUtils.htmlEncode(etContent.text.toString().trim())
                                )
                            )
                        }
                    }
                }
            }
        )
    }

}
