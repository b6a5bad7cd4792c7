/*
 * Response wrapper whose data field carries the top-level list of CommentBean. Each bean can hold
 * further CommentBean objects in its own childList.
 */
package com.meltabex.station01.entity;

import java.util.List;

/**
 * 评论接口
 */
public final class CommentListData extends BaseResData {
    private List<CommentBean> data;

    public final List<CommentBean> getData() {
        return data;
    }

    public final void setData(List<CommentBean> data) {
        this.data = data;
    }
}
