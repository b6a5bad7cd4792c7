/*
 * Predicate that is true only when content_type is txt and sub_type is message.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.msg.MsgBean

val midFilter = fun(msg: MsgBean): Boolean{
    return (msg.content_type == "txt" && msg.sub_type == "message")
}
