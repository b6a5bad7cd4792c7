/*
 * Removes the room tip label from layout, and skips silently when the view is missing.
 */
package com.meltabex.station01.module.ballInfo

import android.view.View
import android.widget.TextView
import app.ViewIds

fun ChatRoomFrag.hideLabel(){
    view?.findViewById<TextView>(ViewIds.roomTipText)?.visibility = View.GONE
}
