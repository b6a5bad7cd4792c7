package com.meltabex.station01.core.adapter;


/**
 * 加载状态枚举
 */
public enum ELoadState {
    READY,      //未挂载加载更多布局
    LOADING,    // 正在加载
    EMPTY,// 空数据
    GONE,     // 已经全部加载完毕
    NULLDATA //没有数据  没布局
    ;
    /**
     * Returns a new array on each call, in declaration order. Any new constant must be added here
     * as well.
     */
    public static final ELoadState[] getAll() {
        return new ELoadState[]{READY, LOADING, EMPTY, GONE, NULLDATA};
    }
}
