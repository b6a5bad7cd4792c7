/*
 * Response wrapper whose data field carries a single CommentBean alongside what BaseResData holds.
 */
package com.meltabex.station01.entity;




public final class PushCommentData extends BaseResData  {

    public final CommentBean getData() {
        return this.data;
    }

    public final void setData(CommentBean data) {
        this.data = data;
    }

    private CommentBean data;

}
