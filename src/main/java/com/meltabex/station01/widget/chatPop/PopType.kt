package com.meltabex.station01.widget.chatPop

/**
 * The actions of a chat message's long-press menu.
 */
enum class PopType {
    Copy,
    Forward,
    Quote,
    Collection,
    MultipleSelect,
    WithDraw,
    Delete,
    DeleteAll
}
