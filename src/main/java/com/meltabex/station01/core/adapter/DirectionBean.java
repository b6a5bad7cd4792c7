/*
 * Serializable holder pairing an orientation flag with a title. @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.meltabex.station01.core.adapter;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * description 获取当前项目竖屏还是横屏，带标题
 */
@Keep
public class DirectionBean implements Serializable {
    
    private boolean isHorizontal;
    private String hTitle;
    
    public DirectionBean() {
    }
    
    
    /**
     * Throws if the title is null. The no-argument constructor instead leaves the title null and
     * the flag false.
     */
    public DirectionBean(boolean isHorizontal, String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.isHorizontal = isHorizontal;
        this.hTitle = title;
    }
    
    public final String getHTitle() {
        return this.hTitle;
    }
    
    public final boolean isHorizontal() {
        return this.isHorizontal;
    }
    
    public final void setHTitle(String hTitle) {
        this.hTitle = hTitle;
    }
    
    public final void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }
}
