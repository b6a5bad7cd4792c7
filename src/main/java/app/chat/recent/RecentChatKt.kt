/*
 * Helpers for the recent-chat list turn a RecentChatBean into a bound row, build its one-line
 * preview, format counts and open screens from the avatar and the bottom menu. showRecentAdapter
 * calls getContentPreview per row and sends avatar clicks to onRecentChatClick. showMoreDialog
 * routes menu clicks through onMoreDialogClick, whose third entry uses startScan. No state is kept
 * between calls, so each bind recomputes everything from the bean and the isRead flag.
 */
package app.chat.recent

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import com.meltabex.station01.entity.msg.RecentChatBean
import com.meltabex.station01.module.ballInfo.BallInfoActivity
import com.meltabex.station01.module.chat.group.CreateGroupChatActivity
import com.meltabex.station01.module.chat.newFriends.NewFriendsActivity
import com.meltabex.station01.widget.EmojiTextView
import com.meltabex.zxing.activity.ScanActivity
import app.R
import app.dialog.BottomMenuDialog
import app.match.adapter.CachedViewHolder
import com.meltabex.station01.support.replaceHost
import app.util.time.TimeFormatUtils
import common.util.DisplayUtils

/**
 * Counts of 10000 and up are shown in units of ten thousand with one decimal plus "w": 12345 gives
 * 1.2345, then "1.2w". Smaller counts, negatives included, print as is. String.format follows the
 * default locale, so the decimal separator can vary.
 */
fun formatCount(count: Int): String {
    return try {
        if (count >= 10000) String.format("%.1f", count / 10000f) + "w" else "$count"
    } catch (e: Exception) {
        "$count"
    }
}

/**
 * A null content gives an empty preview even when a type is set. A null or empty type, or any type
 * not listed, returns the raw content.
 */
fun getContentPreview(c: Context, type: String?, content: String?, isRead: Boolean): CharSequence {
    if (content == null) {
        return ""
    }
    if (TextUtils.isEmpty(type)) {
        return content
    }
    return when (type) {
        "VOICE_CALL", "call" -> "[语音通话]"
        "group_notice" -> "[" + c.getString(R.string.tip_group_notice) + "]"
        "img" -> "[图片]"
        "file" -> "[" + c.getString(R.string.prompt_file) + "]"
        "video" -> "[视频]"
        "voice" -> if (isRead) if (SdkUtils.isAtLeastN()) Html.fromHtml(
            c.getResources().getString(R.string.html_pure_orng), Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(c.getResources().getString(R.string.html_pure_orng)) else  "[" + c.getString(R.string.tip_not_read_audio_msg) + "]"
        else -> content

    }
}

fun Context.showMoreDialog() {
    val mBottomMoreDialog = BottomMenuDialog(this)
        .setPosition(DisplayUtils.dp2px(this, 45f).toInt())

    mBottomMoreDialog.setOnClickListener { v: View? ->
        onMoreDialogClick(this, v)
    }
    mBottomMoreDialog.show()
}

fun onMoreDialogClick(context: Context, v: View?) {
    // A null view, or any id other than the three menu rows, matches no branch and does nothing.
    when (v?.id) {
        R.id.llMenuFirst -> {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, CreateGroupChatActivity::class.java, arrayOf())
        }
        R.id.llMenuSecond -> {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, NewFriendsActivity::class.java, arrayOf())
        }
        R.id.llMenuThird -> {
            startScan(context)
        }
    }
}

/**
 * Each view is set in both its shown and hidden cases on every call, so a reused holder keeps
 * nothing from the bean it showed before.
 */
fun Context.showRecentAdapter(helper: CachedViewHolder, item: RecentChatBean, isRead: Boolean) {
    com.bumptech.glide.Glide.with(this)
        .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().circleCrop())
        .asBitmap()
        .load(item.avatar.replaceHost())
        .apply(
            com.bumptech.glide.request.RequestOptions().error(if (item.type == "friend") R.drawable.c_default_head_round_bg2 else R.drawable.c_default_room_bg_ball_round)
                .placeholder(if (item.type == "friend") R.drawable.c_default_head_round_bg2 else R.drawable.c_default_room_bg_ball_round)
        )
        .into(helper.findImageView(R.id.iv_icon))

    helper.findView(R.id.is_living_tips2).visibility = if (item.isLive == 1) View.VISIBLE else View.GONE
    helper.findTextView(R.id.tv_name).text = item.name
    (helper.findTextView(R.id.tv_content) as EmojiTextView)
        .setEmojiText((if (TextUtils.isEmpty(item.draft)) {
            if (item.type == "friend") {
                SpannableStringBuilder(if ((item.is_disturb == 1 || isRead) && item.unread_count > 0) "[" + (if (item.unread_count > 99) "99+" else item.unread_count) + "条]" else "")
                    .append(getContentPreview(this, item.content_type, item.content, item.isReadAudio))
            } else {
                SpannableStringBuilder(
                    if ((item.is_disturb == 1 || isRead) && item.unread_count > 0) "[" + (if (item.unread_count > 99) "99+" else item.unread_count) + "条]" else ""
                ).append(if (TextUtils.isEmpty(item.fromUserName) || item.content_type == "call") "" else item.fromUserName + "：")
                    .append(getContentPreview(this, item.content_type, item.content, item.isReadAudio))
            }
        } else item.draft))

    helper.findTextView(R.id.tv_time).text = TimeFormatUtils.formatTime(item.timestamp)

    // This is the opposite case to the inline prefix: the badge shows only when is_disturb is not
    // 1, isRead is false and the count is non-zero. For a positive count exactly one of the two
    // appears, and INVISIBLE keeps the badge's layout space.
    helper.findView(R.id.tv_unread_count).visibility = if (item.is_disturb == 1 || item.unread_count == 0 || isRead) View.INVISIBLE else View.VISIBLE
    helper.findTextView(R.id.tv_unread_count).text = if (item.unread_count <= 99) "${item.unread_count}" else "99+"
    helper.findView(R.id.iv_top).setSelected(item.is_top == 1)
    helper.findView(R.id.iv_not_disturb).visibility = if ((item.is_disturb == 1 || isRead)) View.VISIBLE else View.GONE
    helper.findView(R.id.iv_top).setActivated(false)
    // The label shows for a draft or a pending mention, and the draft text wins when both apply.
    helper.findView(R.id.tv_remind).visibility = if (TextUtils.isEmpty(item.draft) && !item.isRemind) View.GONE else View.VISIBLE
    helper.findTextView(R.id.tv_remind).text = if (TextUtils.isEmpty(item.draft)) "[有人@我]" else "[草稿]"
    helper.findView(R.id.iv_audio3).visibility = if (item.isOnline == 1) View.VISIBLE else View.GONE
    helper.findView(R.id.iv_is_not_disturb2).visibility = if ((item.is_disturb == 1 || isRead) && item.unread_count > 0) View.VISIBLE else View.GONE
    //下线
    helper.findView(R.id.iv_is_offline).visibility = if (item.isOnline == 1 || item.type == "group") View.GONE else View.VISIBLE

    helper.findImageView(R.id.iv_icon).setOnClickListener {
        onRecentChatClick(item, this, it)
    }
}

fun onRecentChatClick(item: RecentChatBean, context: Context, v: View?) {
    // Only live entries react; member_id goes out under the memberId extra.
    if (item.isLive == 1) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, BallInfoActivity::class.java, arrayOf(Pair("memberId", item.member_id)))
    }
}

fun startScan(context: Context) {
    // Without camera permission this only requests it, with request code 0, and does not open the
    // scanner in the same call. The context must then be an Activity for the cast to work.
    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        androidx.core.app.ActivityCompat.requestPermissions(context as Activity,
            arrayOf(Manifest.permission.CAMERA), 0)
    } else {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, ScanActivity::class.java, arrayOf())
    }
}
