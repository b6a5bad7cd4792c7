/*
 * Base activity that first makes the status bar transparent through the inherited SuperActivity
 * helper, then inflates the subclass layout and calls initParams, initView and initData in that
 * order. Subclasses supply the layout id and the three hooks, and the window changes are made
 * before any content view exists.
 */
package com.meltabex.station01.core;

import android.os.Bundle;
import android.view.View;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 沉浸式父类
 */
public abstract class BaseEmptyActivity extends SuperActivity {
    
    public Map<Integer, View> emptyViews;
    public BaseEmptyActivity() {
        this.emptyViews = new LinkedHashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        try {
            setContentView(getLayoutResId());
        } catch (Exception ex) {
           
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
