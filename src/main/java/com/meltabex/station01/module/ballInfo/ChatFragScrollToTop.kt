/*
 * Jumps the message list to its first item, and throws if the fragment has no view.
 */
package com.meltabex.station01.module.ballInfo

import androidx.recyclerview.widget.RecyclerView
import app.ViewIds

fun ChatFrag.scrollToTop(){
    this.view!!.findViewById<RecyclerView>(ViewIds.messageList).scrollToPosition(0)
}
