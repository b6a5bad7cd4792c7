package com.meltabex.station01.event

/**
 * Posted after a message was sent to a tag's friends; the send history reloads.
 */
class RefreshTagEvent
