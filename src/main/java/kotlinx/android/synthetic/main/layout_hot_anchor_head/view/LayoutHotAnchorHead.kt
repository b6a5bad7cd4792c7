// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.layout_hot_anchor_head.view

import android.view.View
import org.calnodex.activit.R

/**
 * These getters extend View, so they search the header view they are called on, and each read
 * repeats the findViewById lookup.
 */
val View.iv_bg: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_bg)
/**
 * The header has three slots that share one pattern: a container, a follow button, an avatar, a
 * name and a number. The slots differ only by the suffix _first, _second or _third, so there is no
 * index and each slot is reached by its own names.
 */
val View.ll_first: android.view.View get() = findViewById<android.view.View>(R.id.ll_first)
/**
 * AnchorTest taps this button and reads its isSelected state as "the anchor is followed".
 */
val View.iv_follow_first: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_follow_first)
val View.iv_avatar_first: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_avatar_first)
val View.tv_name_first: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_name_first)
val View.tv_num_first: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_num_first)
/**
 * AnchorTest reads tv_name_second to check which anchor has the second-most fans.
 */
val View.ll_second: android.view.View get() = findViewById<android.view.View>(R.id.ll_second)
val View.iv_follow_second: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_follow_second)
val View.iv_avatar_second: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_avatar_second)
val View.tv_name_second: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_name_second)
val View.tv_num_second: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_num_second)
/**
 * The third slot, with the same five views as the first.
 */
val View.ll_third: android.view.View get() = findViewById<android.view.View>(R.id.ll_third)
val View.iv_follow_third: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_follow_third)
val View.iv_avatar_third: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.iv_avatar_third)
val View.tv_name_third: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_name_third)
val View.tv_num_third: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_num_third)
