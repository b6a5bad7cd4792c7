/*
 * Function that maps a message to its mid as a CharSequence.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

private object MsgMidTransform : (MsgBean) -> CharSequence {

    override fun invoke(it: MsgBean): CharSequence = it.mid

}
