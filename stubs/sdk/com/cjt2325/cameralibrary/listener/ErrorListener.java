// Stand-in for CJT2325's CameraView library (not served by the registry): only the members this
// app calls.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
