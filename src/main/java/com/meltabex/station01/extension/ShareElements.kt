package com.meltabex.station01.extension

import com.meltabex.station01.entity.LiveDetailsBean

/** The list that a screen hands to the replay screen it opens (the replay lists its videos). */
val shareElements = ArrayList<LiveDetailsBean>()
