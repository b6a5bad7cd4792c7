package common.util

import android.content.Context

/**
 * dp to px, as DisplayUtils.dp2px.
 */
fun dp2px(context: Context?, dp: Float): Float = DisplayUtils.dp2px(context, dp)

/**
 * Screen width in px, as DisplayUtils.getScreenWidth.
 */
fun screenWidth(context: Context?): Int = DisplayUtils.getScreenWidth(context)
