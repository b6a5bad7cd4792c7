// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_anchor_info

import android.app.Activity
import org.calnodex.activit.R

/**
 * Each property calls findViewById on every read and caches nothing. The declared type is what the
 * found view is cast to, so it has to match the view in the activity's current layout.
 */
val Activity.ctl_anchor_info_tool: android.view.View get() = findViewById(R.id.ctl_anchor_info_tool)
val Activity.iv_anchor_follow_btn: android.widget.ImageView get() = findViewById(R.id.iv_anchor_follow_btn)
val Activity.iv_anchor_info_avatar: android.widget.ImageView get() = findViewById(R.id.iv_anchor_info_avatar)
val Activity.rl_anchor_info_follow_prompt: android.view.View get() = findViewById(R.id.rl_anchor_info_follow_prompt)
/**
 * Like every property here, it works only on an Activity whose content view holds this id.
 */
val Activity.tv_anchor_info_concern_num: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_concern_num)
val Activity.tv_anchor_info_date_tab: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_date_tab)
val Activity.tv_anchor_info_follower_num: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_follower_num)
val Activity.tv_anchor_info_live_tab: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_live_tab)
val Activity.tv_anchor_info_nickname: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_nickname)
val Activity.tv_anchor_info_signature: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_signature)
val Activity.tv_anchor_info_userid: android.widget.TextView get() = findViewById(R.id.tv_anchor_info_userid)
val Activity.view_anchor_info_indicator: android.view.View get() = findViewById(R.id.view_anchor_info_indicator)
/**
 * The layout must hold the androidx ViewPager class for this read to succeed.
 */
val Activity.vp_anchor_info: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.vp_anchor_info)
