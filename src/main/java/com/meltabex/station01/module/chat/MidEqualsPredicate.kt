/*
 * Predicate that is true when a message has the same mid as the given bean.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

private class MidEqualsPredicate(private val bean: MsgBean) : (MsgBean) -> Boolean {

    override fun invoke(it: MsgBean): Boolean = bean.mid == it.mid

}
