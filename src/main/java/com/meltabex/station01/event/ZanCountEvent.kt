package com.meltabex.station01.event

/**
 * The article with this id was liked once more.
 */
class ZanCountEvent(val id: String?)
