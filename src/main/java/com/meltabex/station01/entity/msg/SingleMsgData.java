package com.meltabex.station01.entity.msg;

import com.meltabex.station01.entity.BaseResData;

/**
 * Reply of apply_friend_agree. Callers read only code and msg.
 */
public class SingleMsgData extends BaseResData {

}
