/*
 * Builds a seven-entry strip of dates for the match score screens and keeps that screen's filter,
 * selection and search state in top-level variables that any caller can read or change.
 * initDateList empties dateList and fills it with formatDate results from three days ago to three
 * days ahead, so today always sits at index 3.
 */
package com.meltabex.station01.module.match

import com.meltabex.station01.entity.score.ScoreDate
import java.util.Calendar
import java.util.Date

// 格式化日期
fun formatDate(time: Long, isToday: Boolean = false): ScoreDate {
    val calendar = Calendar.getInstance()
    calendar.time = Date(time)

    fun get(field: Int) = calendar[field]

    // Calendar.MONTH counts from 0, so adding 1 gives the calendar month: January reads 0 and
    // becomes 1. Nothing is zero-padded, so month 3, day 5 yields "3-5\n周x" for display.
    val month = get(Calendar.MONTH).plus(1)
    val day = get(Calendar.DAY_OF_MONTH)
    val year = get(Calendar.YEAR)

    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the else branch covers 7; isToday skips
    // the lookup and labels the entry "今日".
    val weekDay = if (isToday) "今日" else when (get(Calendar.DAY_OF_WEEK)) {
        1 -> "周日"
        2 -> "周一"
        3 -> "周二"
        4 -> "周三"
        5 -> "周四"
        6 -> "周五"
        else -> "周六"
    }

    val fullDate = "$year-$month-$day"
    val displayText = "$month-$day\n$weekDay"

    return ScoreDate(displayText, fullDate)
}

// 初始化日期列表
fun initDateList() {
    // Clearing first means a repeated call rebuilds the seven entries instead of appending another
    // seven.
    dateList.clear()

    // One day is 86,400,000 ms; the 1000L literal makes the product a Long.
    val oneDay = 24 * 60 * 60 * 1000L
    val twoDays = 2 * oneDay
    val threeDays = 3 * oneDay

    // 添加过去3天的日期
    dateList.add(formatDate(System.currentTimeMillis() - threeDays))
    dateList.add(formatDate(System.currentTimeMillis() - twoDays))
    dateList.add(formatDate(System.currentTimeMillis() - oneDay))

    // 添加今天
    dateList.add(formatDate(System.currentTimeMillis(), isToday = true))

    // 添加未来3天的日期
    dateList.add(formatDate(System.currentTimeMillis() + oneDay))
    dateList.add(formatDate(System.currentTimeMillis() + twoDays))
    dateList.add(formatDate(System.currentTimeMillis() + threeDays))
}

// 全局变量定义
var selectedIndex = 0

var showLive = true
var showFinished = true
var showOdds = false
var showFocus = false
var showAll = true
var showTop = false
var showStar = false

// The list settings' corner and followed-match alert switches (BallSettingAct); no list reads them yet.
var cornerEnable = true
var alertAttention = false

/**
 * Stays empty until initDateList fills it.
 */
val dateList: MutableList<ScoreDate> by lazy { mutableListOf() }

var sortType = FilterType.Hot
var leagueType = FilterType.NBA

val diyFootList: MutableList<Long> by lazy { mutableListOf() }
val diyBasketList: MutableList<Long> by lazy { mutableListOf() }

var keyword = ""
var searchText = ""
