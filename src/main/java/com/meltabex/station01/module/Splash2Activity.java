/*
 * Splash screen that tints the navigation bar and shows its layout. After a half-second pause on a
 * background thread, it starts MainActivity, passes on the incoming sharePath and type extras, and
 * finishes itself.
 */
package com.meltabex.station01.module;

import android.os.SystemClock;

import com.meltabex.station01.core.BaseNormalActivity;

import androidx.core.content.ContextCompat;

import app.ColorIds;
import app.LayoutIds;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 说明:splash
 */
public final class Splash2Activity extends BaseNormalActivity {
    @Override
    public void initData() {

    }

    @Override
    public void initParams() {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.nav_bar));
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_splash2;
    }

    @Override
    public void initView() {
        // The 500 ms sleep runs on a new worker thread, so the main thread stays free to draw the
        // splash. The activity start and finish() are then called from that worker thread, not the
        // UI thread.
        new Thread(() -> {
            SystemClock.sleep(500);
            AnkoInternals.internalStartActivity(this, MainActivity.class, new Pair[]{
                    TuplesKt.to("sharePath", getIntent().getStringExtra("sharePath")),
                    TuplesKt.to("type", getIntent().getStringExtra("type"))
            });
            finish();
        }).start();
    }

}
