/*
 * Supplier that returns a new, empty MsgBean list on every call.
 */
package com.meltabex.station01.module.chat

import com.meltabex.station01.entity.msg.MsgBean

private object MsgListProvider : () -> ArrayList<MsgBean> {

    override fun invoke(): ArrayList<MsgBean> = arrayListOf()

}
