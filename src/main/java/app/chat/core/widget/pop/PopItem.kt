package app.chat.core.widget.pop

import com.meltabex.station01.widget.chatPop.PopType

/**
 * One entry of a message's long-press menu: the action, the label shown under the icon, and the
 * icon's drawable resource (0 for none).
 */
data class PopItem(
    val type: PopType,
    val label: String,
    val iconRes: Int = 0
)
