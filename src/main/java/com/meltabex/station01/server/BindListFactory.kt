/*
 * Supplies a new, empty HashSet of strings on every call.
 */
package com.meltabex.station01.server

object BindListFactory: () -> HashSet<String> {
    override fun invoke(): HashSet<String> = hashSetOf()
}
