/*
 * Activity base that applies the transparent status bar right after super.onCreate and records in
 * backPressed whether back was pressed.
 */
package com.meltabex.station01.core;

import android.os.Bundle;
import android.view.View;


import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 说明：   状态父类模板
 * </pre>
 */
public class SuperStatusActivity extends SuperActivity {
    public Map<Integer, View> statusViewCache;
    public boolean backPressed;
    
    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, so code running during that call already sees true.
        // Nothing here resets it.
        backPressed = true;
        super.onBackPressed();
    }
    
    public SuperStatusActivity() {
        this.statusViewCache = new LinkedHashMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
    }
}
