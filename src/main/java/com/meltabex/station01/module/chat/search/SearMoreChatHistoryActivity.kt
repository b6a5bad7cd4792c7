/*
 * Searches stored text messages for a keyword and shows one row per conversation, with the number
 * of matching messages in it. initView reads the "tag" extra into the search field, builds the
 * adapter over mData and runs the first search. searchMessages queries DbDao and delivers the
 * results on the main thread to showSearchResults, which groups them by key into mData and
 * refreshes the adapter. initData attaches listeners to the adapter, so initView must already have
 * assigned it. Tapping a row opens SearchChatResultActivity with that conversation's first message
 * and the current keyword.
 */
package com.meltabex.station01.module.chat.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meltabex.station01.R
import com.meltabex.station01.core.App
import com.meltabex.station01.core.BaseAct
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.entity.msg.MsgBean
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import com.meltabex.station01.listener.SimpleTextWatcher

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import rx.android.schedulers.AndroidSchedulers

class SearMoreChatHistoryActivity:BaseAct() {

    /**
     * Rows are drawn from element 0 of each list, so each list must be non-empty; groupByKey never
     * produces an empty one.
     */
    lateinit var adapter: DefaultRecyclerAdapter<List<MsgBean>>//外层适配器,每一项是按key分组的消息List集合
    val mData:ArrayList<List<MsgBean>> by lazy{ ArrayList() }

    /**
     * Holds the last keyword searched and is forwarded as "tag" when a row is tapped.
     */
    var searchTag:String ?= null

    override fun getLayoutResId(): Int = R.layout.activity_search_chat_history

    override fun initView() {
        searchTag = intent.getStringExtra("tag")
        findViewById<EditText>(R.id.et_searchKey).setText(searchTag)
        try{
            // Places the cursor after the prefilled text, or at 0 when there is no tag.
            findViewById<EditText>(R.id.et_searchKey).setSelection(searchTag?.length?:0)
        }catch (e:Exception){}

        adapter = object : DefaultRecyclerAdapter<List<MsgBean>>(this,R.layout.item_search_chat_layout,mData){
            @SuppressLint("SetTextI18n")
            override fun bindItem(holder: CachedViewHolder?, item: List<MsgBean>?) {
                Glide.with(this@SearMoreChatHistoryActivity)
                    .asBitmap()
                    .load(if(item!![0].type != "group" && item[0].from!=App.userId) item[0].avatar else item[0].to_avatar)
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .error(if(item[0].type=="friend") R.drawable.mine_default_people else R.drawable.mine_default_group)
                    )
                    .into(holder!!.findImageView(R.id.iv_avatar))
                // Chooses the name by the same rule as the avatar, preferring nickname and falling
                // back to from_name.
                holder.findTextView(R.id.tv_name).text = if(item[0].type != "group" && item[0].from!=App.userId)
                    item[0].nickname?: item[0].from_name else item[0].to_name
                // item.size counts the hits in this conversation, so 3 matching messages read
                // "3条相关聊天记录".
                holder.findTextView(R.id.tv_number).text = "${item.size}条相关聊天记录"
            }
        }

        findViewById<RecyclerView>(R.id.rv_content).adapter = adapter
        // Unlike the keyboard search action, this first query runs even when the trimmed text is
        // empty.
        searchMessages(findViewById<EditText>(R.id.et_searchKey).text.toString().trim())
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickListener { onBackClick(it) }
        adapter.setOnItemClickListener { v, position -> onItemClick(v, position) }
        findViewById<EditText>(R.id.et_searchKey).setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
        findViewById<EditText>(R.id.et_searchKey).addTextChangedListener(object:SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                try {
                    findViewById<ImageView>(R.id.iv_clear).visibility = if (s.length > 0) View.VISIBLE else View.GONE
                }catch (e:Exception){}
            }
        })
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener { onClearClick(it) }
    }

    override fun initParams() {
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tv_title_head_detail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_head_detail).text = "聊天记录"
    }

    /**
     * 返回上一页
     */
    private fun onBackClick(v: View) = finish()

    /**
     * 从分组列表触发，跳转到搜索结果页
     */
    private fun onItemClick(v: View, position: Int){
        // The tapped group's first message is passed as "data" together with searchTag.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
            this,SearchChatResultActivity::class.java, arrayOf("data" to mData[position][0], "tag" to searchTag))
    }

    /**
     * 点击键盘搜索，隐藏键盘，并且跟新列表
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A blank keyword does nothing: the keyboard stays open and the list is unchanged.
            if(!TextUtils.isEmpty(findViewById<EditText>(R.id.et_searchKey).text.toString().trim())){
                hideKeyboard()
                searchMessages(findViewById<EditText>(R.id.et_searchKey).text.toString().trim())
            }
        }
        // Returning false leaves the editor action to the default handling as well.
        return false
    }

    private fun onClearClick(v: View){
        // Only the result list is emptied; the text in the search field is left as it is.
        mData.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * 显示搜索结果
     */
    private fun showSearchResults(list: List<MsgBean>) {
        mData.clear()
        mData.addAll(groupByKey(list))
        adapter.notifyDataSetChanged()
    }

    /**
     * 分组展示
     */
    fun groupByKey(data: List<MsgBean>): List<List<MsgBean>> {
        // Groups keep the order in which each key first appears, and messages keep their original
        // order within a group. For example, keys A, B, A give [[A1, A3], [B2]].
        val uniqueKeys = data.map { it.key }.distinct()
        val groupedData = mutableListOf<List<MsgBean>>()
        for (k in uniqueKeys) {
            val groupItem = data.filter { it.key == k }
            if (groupItem.isNotEmpty()) {
                groupedData.add(groupItem)
            }
        }
        return groupedData
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            findViewById<EditText>(R.id.et_searchKey).windowToken, 0)
    }

    /**
     * 操作数据库搜集数据
     */
    fun searchMessages(keyword: String) {
        // The tag is updated before the query returns, so a row tapped afterwards carries this
        // keyword.
        searchTag = keyword
        // The safe calls skip the query silently if the DAO or its result is null. Results are
        // observed on the main thread because showSearchResults changes mData and the adapter.
        DbDao.getInstance(applicationContext)
            ?.searchTextMsgsRx(keyword)
            ?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { list -> showSearchResults(list)}
    }
}
