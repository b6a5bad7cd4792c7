/*
 * Builds one anchor cell in code from an anchor and the match it belongs to. The view is filled
 * once in its constructor, and no method updates it afterwards. A null anchor gives only a
 * placeholder label. Any other anchor gets an avatar loaded by Glide, a one-line nickname, and a
 * click that opens BallInfoActivity for this match and anchor.
 */
package com.meltabex.station01.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.meltabex.station01.entity.live.LiveListData
import com.meltabex.station01.entity.live.TVUser
import com.meltabex.station01.module.ballInfo.BallInfoActivity

/**
 * One anchor of a reserved match: avatar over nickname. Tapping it opens that anchor's live room
 * of the match. Without an anchor it only says so.
 */
class LiveUserView(
    context: Context,
    user: TVUser?,
    item: LiveListData.LiveBean
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        val nameView = TextView(context).apply {
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            setTextColor(Color.parseColor("#666666"))
        }
        // This branch sets no click listener, so the placeholder cell does nothing when tapped.
        if (user == null) {
            nameView.text = "暂无主播"
            addView(nameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        } else {
            val avatar = CustomRoundImageView(context)
            val size = (40 * density).toInt()
            addView(avatar, LayoutParams(size, size))
            // face is used when it is non-null; avatar is used only when face is null.
            Glide.with(context).load(user.face ?: user.avatar).into(avatar)
            nameView.text = user.nickname
            addView(nameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = (4 * density).toInt()
            })
            setOnClickListener {
                // Uses the same "id", "type" and "memberId" keys that FloatPlayerView passes to
                // BallInfoActivity, and also adds the match state and the anchor's url.
                val intent = Intent(context, BallInfoActivity::class.java)
                    .putExtra("type", item.tournament_type)
                    .putExtra("id", item.tournament_id)
                    .putExtra("state", item.state)
                    .putExtra("memberId", user.member_id)
                    .putExtra("url", user.url)
                // Starting an activity from a context that is not an Activity needs a new task; an
                // Activity context keeps the room in the current task.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
