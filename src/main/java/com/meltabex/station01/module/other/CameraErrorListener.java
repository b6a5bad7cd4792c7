package com.meltabex.station01.module.other;

import e.d.a.i.c_2;

/**
 * Both callbacks are empty, so camera errors get no handling here.
 */
public final class CameraErrorListener implements c_2 {

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }
}
