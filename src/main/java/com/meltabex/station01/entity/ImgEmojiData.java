package com.meltabex.station01.entity;

import com.meltabex.station01.db.EmojiCachedBean;

import java.util.List;

/**
 * Reply of user/emo/list: the user's added picture emojis, stored as they arrive in the
 * local emoji table.
 */
public class ImgEmojiData extends BaseResData {

    private List<EmojiCachedBean> data;

    public List<EmojiCachedBean> getData() {
        return data;
    }

    public void setData(List<EmojiCachedBean> data) {
        this.data = data;
    }
}
