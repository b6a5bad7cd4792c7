package com.meltabex.station01.ui.tab

import android.content.Context
import app.init.AppSdkInit

/** The tabs of the match screen, in the order MatchActivity.setTabByIndex maps them. */
object MatchTabs {
    fun getTitles(context: Context): List<String> = when {
        AppSdkInit.enabled -> listOf("阵容", "赛况", "主播")
        AppSdkInit.hideOddAndAnalyse -> listOf("阵容", "赛况", "主播", "私信")
        else -> listOf("阵容", "赛况", "指数", "解说", "主播", "私信")
    }
}
