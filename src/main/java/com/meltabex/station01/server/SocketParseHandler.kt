/*
 * Function object that passes an integer code and a message string to a private handle method.
 */
package com.meltabex.station01.server

object SocketParseHandler: (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        handle(p1, p2)
    }

    private fun handle(code: Int, message: String) {
    }
}
