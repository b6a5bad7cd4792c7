package com.meltabex.station01.entity.score

/** One date tab of the score lists: date is its label ("3-5\n周二"), day the request's day ("2026-3-5"). */
class ScoreDate(val date: String, val day: String)
