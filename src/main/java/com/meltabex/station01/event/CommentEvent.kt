package com.meltabex.station01.event

/**
 * A comment was posted on the article with this id.
 */
class CommentEvent(val id: String?)
