/*
 * Response holder whose data field is a single MsgBean rather than a list, read and written
 * through plain accessors.
 */
package com.meltabex.station01.entity.live;

import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.msg.MsgBean;

public class SendMsgData extends BaseResData {
    private MsgBean data;

    public MsgBean getData() {
        return data;
    }

    public void setData(MsgBean data) {
        this.data = data;
    }
}
