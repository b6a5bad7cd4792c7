package com.meltabex.station01.module.ballInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Waits 200 ms, then runs the action on the main thread.
suspend fun CoroutineScope.delayTask(f: () -> Unit) {
    // f runs in a child coroutine, so this returns before f finishes.
    delay(200)
    launch(Dispatchers.Main) {
        f.invoke()
    }
}
