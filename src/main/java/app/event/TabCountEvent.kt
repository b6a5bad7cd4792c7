package app.event

/** The number of followed matches, football and basketball together. */
class TabCountEvent(val count: Int)
