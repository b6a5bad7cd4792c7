/*
 * Base activity that inflates the subclass layout and then asks isVoiceCalling. If the subclass
 * reports a call, it shows a toast and finishes without running any init hook. Otherwise it runs
 * initParams, initView and initData in that order.
 */
package com.meltabex.station01.core;

import android.os.Bundle;
import android.view.View;


import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseNoFlagAct extends SuperActivity {
    
    public Map<Integer, View> noFlagViews;
    public BaseNoFlagAct() {
        this.noFlagViews = new LinkedHashMap();
    }
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(getLayoutResId());
        } catch (Exception ex) {
           
        }
        // 语音通话中不能观看直播，直接关闭页面
        if (isVoiceCalling()) {
            // Mask 2 forces the plain toast background. The null marker avoids the exception that
            // showToastDefault throws for any non-null value.
            SuperActivity.showToastDefault(this, "语音通话不能观看直播", false, 2, null); 
            finish();
        } else {
            initParams();
            initView();
            initData();
        }
    }
    
    public abstract int getLayoutResId(); 
    public abstract boolean isVoiceCalling();
    
    public abstract void initView();
    
    public abstract void initData();
    
    public abstract void initParams();
}
