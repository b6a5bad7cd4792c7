/*
 * Moves the notice scroller 2 pixels horizontally, and does nothing without a view.
 */
package com.meltabex.station01.module.ballInfo

import android.widget.HorizontalScrollView
import app.ViewIds

fun ChatRoomFrag.nudgeScroll(){
    view?.findViewById<HorizontalScrollView>(ViewIds.noticeScroll)?.scrollBy(2, 0)
}
