package com.meltabex.station01.db

/**
 * Process-wide map of pending notifications keyed by string, created empty on first use.
 */
val setRuns: MutableMap<String, DbDao.PendingNotify> by lazy { mutableMapOf<String, DbDao.PendingNotify>() }
