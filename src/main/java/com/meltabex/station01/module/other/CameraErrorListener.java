/*
 * Both callbacks have empty bodies, so camera errors and audio permission errors from the camera
 * view get no reaction here.
 */
package com.meltabex.station01.module.other;

import com.cjt2325.cameralibrary.listener.ErrorListener;

public final class CameraErrorListener implements ErrorListener {

    @Override
    public void onError() {

    }

    @Override
    public void AudioPermissionError() {

    }
}
