/*
 * Predicate that is true when a message's mid equals the captured bean's mid.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.msg.MsgBean

class BeanMidEquals(private val bean: MsgBean): (MsgBean) -> Boolean by { localBean: MsgBean ->
    bean.mid == localBean.mid
}
