package com.meltabex.station01.module.ballInfo

import android.widget.HorizontalScrollView
import app.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// After two seconds, resets the notice scroller on the main thread and scrolls again.
suspend fun CoroutineScope.scheduleNoticeScroll(frag: ChatRoomFrag){
    delay(2000)
    launch(Dispatchers.Main) {
        frag.view?.findViewById<HorizontalScrollView>(ViewIds.noticeScroll)?.scrollTo(0, 0)
    }
    // Called on the current dispatcher without waiting for the main-thread reset above to run
    // first.
    frag.start()
}
