/*
 * Attaches a long-press handler to a picture or video row that opens a pop menu built by
 * buildPopMenu and routes the chosen item to the chat screen. The items offered depend on the
 * message and on whether the user is an admin.
 */
package com.meltabex.station01.msgType

import android.view.View
import app.chat.core.callback.ChatActionCallback
import app.chat.core.widget.pop.PopActionListener
import app.chat.core.widget.pop.PopItem
import app.chat.core.widget.pop.PopMenuBuilder
import com.meltabex.station01.entity.AdminBean
import com.meltabex.station01.entity.msg.MsgBean
import com.meltabex.station01.support.buildPopMenu
import com.meltabex.station01.widget.chatPop.PopType

/**
 * The long-press menu of a picture or video message: each item hands msgBean to the chat screen
 * (the context, a ChatActionCallback).
 */
internal fun View.setMediaPopMenu(msgBean: MsgBean, jgSendStatus: Boolean, isDelete: Boolean?, admin: AdminBean?) {
    setOnLongClickListener {
        // isDelete is nullable, and only an explicit true suppresses the menu; null and false both
        // show it. The press is still reported as handled.
        if (isDelete == true) {
            return@setOnLongClickListener true
        }
        // With no AdminBean the menu is built as for a non-admin. jgSendStatus and
        // msgBean.orientation are passed to show unchanged, with this view as the anchor.
        PopMenuBuilder(context).setItems(buildPopMenu(context, msgBean, admin?.isAdmin ?: false)).setListener(object : PopActionListener {
            override fun onItemSelected(pop: PopItem) {
                when (pop.type) {
                    PopType.Forward -> {
                        (context as ChatActionCallback).onForward(msgBean)
                    }
                    PopType.Quote -> {
                        (context as ChatActionCallback).onQuote(msgBean)
                    }
                    PopType.Delete -> {
                        (context as ChatActionCallback).onDelete(msgBean)
                    }
                    PopType.DeleteAll -> {
                        (context as ChatActionCallback).onDeleteFromOtherDevices(msgBean)
                    }
                    PopType.MultipleSelect -> {
                        // isChecked is set before onMultiSelect is called, so the callback already
                        // sees the long-pressed message as selected.
                        msgBean.isChecked = true
                        (context as ChatActionCallback).onMultiSelect()
                    }
                    PopType.WithDraw -> {
                        (context as ChatActionCallback).onRevoke(msgBean)
                    }
                    PopType.Collection -> {
                        (context as ChatActionCallback).onCollect(msgBean)
                    }
                    else -> {

                    }
                }
            }
        }).show(this, jgSendStatus, msgBean.orientation)
        // Returning true tells Android the long press was consumed.
        true
    }
}
