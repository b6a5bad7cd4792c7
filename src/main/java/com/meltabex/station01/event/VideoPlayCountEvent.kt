package com.meltabex.station01.event

/**
 * The video of the article with this id was played once more.
 */
class VideoPlayCountEvent(val id: String?)
