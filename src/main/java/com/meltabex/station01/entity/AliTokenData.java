/*
 * Response wrapper whose data field carries a single OssToken and adds no other state.
 */
package com.meltabex.station01.entity;

/**
 * Token
 */
public final class AliTokenData extends BaseResData {
    private OssToken data;

    public final OssToken getData() {
        return data;
    }

    public final void setData(OssToken data) {
        this.data = data;
    }
}
