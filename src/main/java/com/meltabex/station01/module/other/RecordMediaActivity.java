/*
 * Camera screen built on JCameraView that hands one photo or video back to its caller through
 * setResult. Photos are written as quality-100 JPEGs under ".cache/image" in the app's external
 * files directory. Videos go to the directory given in initView. The result carries "path" and
 * "type", where 1 means photo and 2 means video. The left and right buttons finish without setting
 * a result, so the caller gets the default canceled result. The camera is paused and resumed with
 * the activity.
 */
package com.meltabex.station01.module.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.meltabex.station01.core.BaseEmptyActivity;

import com.cjt2325.cameralibrary.listener.JCameraListener;
import app.LayoutIds;
import app.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RecordMediaActivity extends BaseEmptyActivity {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutResId() {
        return LayoutIds.activityRecordMedia;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initView() {
        File externalFilesDir = getExternalFilesDir("");
        // getExternalFilesDir returns null when external storage is unavailable, and that null
        // path is then handed to the camera view.
        String path = externalFilesDir == null ? null : externalFilesDir.getAbsolutePath();
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setSaveVideoPath(path);
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setMediaQuality(2000000);
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setFeatures(259);
    }

    @Override
    public void initData() {
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                try {
                    File captureFile = new File(getExternalFilesDir(""), ".cache/image");
                    if (!captureFile.exists()) {
                        captureFile.mkdirs();
                    }
                    // Each capture gets a new file named after the current millisecond, such as
                    // "<millis>.jpg".
                    File file = new File(captureFile, System.currentTimeMillis() + ".jpg");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // A null bitmap still leaves an empty file, and its path is returned with
                    // RESULT_OK.
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    }
                    fileOutputStream.close();
                    // If anything above throws, the user is told and the screen stays open.
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("path", file.getAbsolutePath())
                            .putExtra("type", 1));
                    finish();
                } catch (Exception e) {
                    showToast("保存失败");
                }
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // The camera view's own output location is passed through unchanged as "path".
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("path", url)
                        .putExtra("type", 2));
                finish();
            }

        });
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setErrorLisenter(new CameraErrorListener());
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setLeftClickListener(() -> finish());
        ((JCameraView) findCachedView(ViewIds.jCameraView)).setRightClickListener(() -> finish());
    }

    @Override
    public void onPause() {
        // The camera is paused after the activity pauses and resumed after it resumes.
        super.onPause();
        ((JCameraView) findCachedView(ViewIds.jCameraView)).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((JCameraView) findCachedView(ViewIds.jCameraView)).onResume();
    }

    /**
     * Same lookup cache as the other screens: misses are not stored, hits stay for the activity's
     * lifetime.
     */
    public View findCachedView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view == null)
                return null;
            viewCache.put(viewId, view);
        }
        return view;
    }
}
