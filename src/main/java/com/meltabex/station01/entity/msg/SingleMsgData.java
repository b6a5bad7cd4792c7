package com.meltabex.station01.entity.msg;

import com.meltabex.station01.entity.BaseResData;

/**
 * Reply of apply_friend_agree and send_notice. data is the stored message (send_notice reads its
 * mid, content and timestamp).
 */
public class SingleMsgData extends BaseResData {

    private MsgBean data;

    public MsgBean getData() {
        return data;
    }

    public void setData(MsgBean data) {
        this.data = data;
    }
}
