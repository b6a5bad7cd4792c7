/*
 * Base for list rows that may act as a title. It has two flags, isTitle and isCenter, both
 * starting false, plus a titleName and a commentsSize kept as a string. CommentBean extends this
 * class, so every comment carries these fields too.
 */
package com.meltabex.station01.entity;

/**
 * 标签
 */

public class BaseTitleData {
    private boolean isTitle = false;
    private boolean isCenter = false;
    private String titleName;
    private String commentsSize;

    public String getCommentsSize() {
        return commentsSize;
    }

    public String getTitleName() {
        return titleName;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }

    public void setCommentsSize(String commentsSize) {
        this.commentsSize = commentsSize;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
