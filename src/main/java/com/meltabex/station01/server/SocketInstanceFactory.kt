/*
 * Creates a new SocketThread on every call; no instance is kept or reused.
 */
package com.meltabex.station01.server

object SocketInstanceFactory: () -> SocketThread {
    override fun invoke(): SocketThread = SocketThread()
}
