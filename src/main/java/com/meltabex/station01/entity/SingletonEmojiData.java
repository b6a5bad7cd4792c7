/*
 * Response wrapper whose data field carries one EmojiCachedBean from the db package.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.db.EmojiCachedBean;

public class SingletonEmojiData extends BaseResData {

    private EmojiCachedBean data;

    public EmojiCachedBean getData() {
        return data;
    }

    public void setData(EmojiCachedBean data) {
        this.data = data;
    }

}
