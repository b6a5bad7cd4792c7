package com.meltabex.station01.feature.live

/**
 * Name colours for live-room chat; each sender gets one of these at random.
 */
val colors = arrayOf(
    "#FF8A65", "#4FC3F7", "#81C784", "#BA68C8", "#FFB74D", "#4DB6AC", "#F06292", "#7986CB"
)
