package com.meltabex.station01.core;

import android.os.Bundle;
import android.view.View;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 说明：   带父类
 * </pre>
 */
public abstract class BaseAct extends SuperStatusActivity {
    
    public Map<Integer, View> pageViews;
    public BaseAct() {
        this.pageViews = new LinkedHashMap<>();
    }

    /**
     * Hooks always run in the order params, views, data. They do not run when setContentView
     * throws, because that failure is rethrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(getLayoutResId());
        } catch (Exception ex) {
            throw ex;
        }
        initParams();
        initView();
        initData();
    }
    
    public abstract int getLayoutResId();
    
    public abstract void initView();
    
    public abstract void initData();
    
    public abstract void initParams();
}
