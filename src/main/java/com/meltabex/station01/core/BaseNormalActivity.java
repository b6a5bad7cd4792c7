/*
 * Base activity that, before inflating its layout, lets content draw behind a transparent status
 * bar. It then runs initParams, initView and initData in that order, and subclasses provide the
 * layout id and all three hooks.
 */
package com.meltabex.station01.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;


import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseNormalActivity extends SuperActivity {
    
    public Map<Integer, View> normalViews;
    
    public BaseNormalActivity() {
        this.normalViews = new LinkedHashMap<>();
    }
    
    /**
     * Like SuperActivity.setTransparentStatusBar, but this one also clears the translucent
     * navigation flag. Layout-stable plus layout-fullscreen lets content extend under the status
     * bar. The window must draw system bar backgrounds, with translucent status cleared, for the
     * transparent status bar color to take effect.
     */
    public final void setTransparentStatusBar2() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar2();
        try {
            setContentView(getLayoutResId());
        } catch (Exception e) {
           
        }
        initParams();
        initView();
        initData();
    }
    
    //资源文件
    public abstract int getLayoutResId();
    
    //视图初始化
    public abstract void initView();
    
    //页面数据
    public abstract void initData();
    
    //传递参数
    public abstract void initParams();
}
