/*
 * A grid of saved image emojis from the local database, led by a fixed "add" entry that opens the
 * emoji manager. Tapping any other entry passes its image URL and a size JSON to the
 * EmojiListener. While attached to a window, the layout listens on EventBus for EmojiEvent. On
 * such an event it inserts a newly added emoji or removes deleted ones, then refreshes the
 * adapter.
 */
package com.meltabex.station01.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.meltabex.station01.db.DbDao
import com.meltabex.station01.db.EmojiCachedBean
import com.meltabex.station01.module.user.ImgEmojiManagerAct

import base.app.main.R
import app.init.AppSdkInit
import app.match.adapter.CachedViewHolder
import app.match.adapter.DefaultRecyclerAdapter
import app.event.EmojiEvent
import app.station.core.widget.EmojiListener

import kotlinx.android.synthetic.main.layout_image_emoji.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The third constructor parameter is the emoji click listener, not a style attribute, and it is
 * handed straight to the adapter.
 */
class ImageEmojiLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        listener: EmojiListener? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Index 0 is always the "add" marker entry, and stored emojis follow it.
     */
    private val emojiList by lazy { ArrayList<EmojiCachedBean>() }
    private var adapter: EmojiAdapter

    init {
        val addBean = EmojiCachedBean()
        addBean.name = "add"
        emojiList.add(addBean)
        // If DbDao or its query returns null, the list holds only the "add" marker.
        DbDao.getInstance(AppSdkInit.appContext)?.apply {
            getAllEmojis()?.run { emojiList.addAll(this) }
        }

        // The layout is inflated before rv_emoji is used, because the synthetic view lookup needs
        // the inflated child views.
        LayoutInflater.from(context).inflate(R.layout.layout_image_emoji, this)
        adapter = EmojiAdapter(context, listener, R.layout.item_image_emoji, emojiList)
        rv_emoji.adapter = adapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration lasts only while attached; onDetachedFromWindow unregisters to match, so
        // events arriving while detached are missed.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmojiChangeEvent(event: EmojiEvent) {
        if (event.type == "add") {
            val bean = DbDao.getInstance(context)?.getEmojiById(event.id)
            bean?.run {
                // Inserting at index 1 keeps the "add" marker first and puts the newest emoji
                // right after it; an id with no database row changes nothing.
                emojiList.add(1, this)
                adapter.notifyDataSetChanged()
            }
        } else if (!emojiList.isEmpty() && event.ids != null) {
            val tId = event.ids
            // Matches are gathered into a separate list before removal, so emojiList is not
            // modified while forEach walks it.
            val list = ArrayList<EmojiCachedBean>()
            emojiList.forEach { if (tId.contains(it.id)) list.add(it) }

            emojiList.removeAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    class EmojiAdapter(
            private val itemContext: Context,
            private val listener: EmojiListener?,
            layoutId: Int,
            items: List<EmojiCachedBean?>
    ) : DefaultRecyclerAdapter<EmojiCachedBean>(itemContext, layoutId, items) {

        /**
         * The "add" marker shows a local add icon; other entries load their image_url with a
         * default emoji image as placeholder and on error.
         */
        override fun bindItem(helper: CachedViewHolder, bean: EmojiCachedBean?) {
            if ("add" == bean?.name) {
                Glide.with(itemContext).load(R.mipmap.ic_emoji_add)
                        .into(helper.findImageView(R.id.iv_emoji))
            } else {
                val url = bean?.image_url
                Glide.with(itemContext).load(url)
                        .apply(RequestOptions().error(R.drawable.ic_emoji_default).placeholder(R.drawable.ic_emoji_default))
                        .into(helper.findImageView(R.id.iv_emoji))
            }
            // The click handler is set again on every bind, so a recycled view always acts on the
            // bean it currently shows.
            helper.itemView.setOnClickListener { onEmojiItemClick(bean, itemContext, listener, it) }
        }

        private fun onEmojiItemClick(
                bean: EmojiCachedBean?, context: Context, listener: EmojiListener?, v: View
        ) {
            val isAdd = "add" == bean?.name

            if (isAdd) {
                context.startActivity<ImgEmojiManagerAct>()
            } else {
                // Missing sizes become 0, e.g. width 120 and height 80 produce
                // {"imgParams":{"width":120,"height":80}}.
                listener?.onEmojiClick(bean?.image_url,
                        "{\"imgParams\":{\"width\":${bean?.width ?: 0},\"height\":${bean?.height ?: 0}}}")
            }
        }
    }
}
