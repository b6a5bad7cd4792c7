/*
 * Predicate that matches messages whose mid equals the given bean's mid.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

private class MidEqualsBeanPredicate(private val bean: MsgBean) : (MsgBean) -> Boolean {

    override fun invoke(it: MsgBean): Boolean = it.mid == bean.mid

}
