// Stand-in for CJT2325's CameraView library (not served by the registry): only the members this
// app calls. A plain FrameLayout that opens no camera and shows no buttons, so nothing is ever
// captured or recorded and the settings and listeners it is given are never used.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {

    public JCameraView(Context context) {
        super(context);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSaveVideoPath(String path) {
    }

    public void setMediaQuality(int quality) {
    }

    public void setFeatures(int state) {
    }

    public void setJCameraLisenter(JCameraListener listener) {
    }

    public void setErrorLisenter(ErrorListener listener) {
    }

    public void setLeftClickListener(ClickListener listener) {
    }

    public void setRightClickListener(ClickListener listener) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
