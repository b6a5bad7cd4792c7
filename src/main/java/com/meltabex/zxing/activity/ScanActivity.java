/*
 * Runs the QR scan screen. It asks for camera permission, waits for the preview surface, then
 * opens the camera, sizes the crop frame and starts a CaptureActivityHandler. Text decoded from
 * the camera (handleDecodeResult) or from a picked album image (onActivityResult) is routed by
 * marker to group, user or PC-login screens, and then the activity finishes. onPause releases the
 * handler and the camera, and onResume rebuilds them, either at once when hasSurface is set or
 * from the surface callback.
 */
package com.meltabex.zxing.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.module.contact.UserDetailsActivity;
import com.meltabex.station01.module.other.ScanGroupDetailsActivity;
import com.meltabex.station01.module.windows.PCLoginConfirmAct;

import com.base.util.file.FileNameUtils;

import app.LayoutIds;
import app.ViewIds;
import modules.station.scan.camera.CameraManager;
import modules.station.scan.camera.FeedbackManager;
import modules.station.scan.camera.InactivityTimer;
import modules.station.scan.decoding.BitmapDecoder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanActivity extends BaseAct {

    /**
     * Both views are looked up in initParams and are read in initCamera to scale the crop frame.
     */
    public View previewView = null;
    public RelativeLayout containerLayout = null;

    /**
     * Created in initCamera and set to null in onPause, so getHandler can return null.
     */
    public CaptureActivityHandler captureHandler;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the callback.
     */
    public boolean hasSurface;

    public InactivityTimer inactivityTimer;

    /**
     * These are sizes in camera preview pixels, set through setCropWidth and setCropHeight so
     * CameraManager gets the same values.
     */
    public int cropWidth = 0;
    public int cropHeight = 0;

    /**
     * Passed to FeedbackManager on each decoded result.
     */
    public boolean playBeep = true;
    public boolean vibrate = true;

    @Override
    public int getLayoutResId() {
        return LayoutIds.scanLayout;
    }

    @Override
    public void initView() {
        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is the only one that onRequestPermissionsResult handles; a denial
            // there closes the screen.
            ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
        }
        // CameraManager must be initialised here before initCamera or onPause call
        // CameraManager.get().
        CameraManager.init(this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public void initData() {
        findViewById(ViewIds.backId).setOnClickListener(this::onBackClick);
    }

    @Override
    public void initParams() {
        previewView = findViewById(ViewIds.previewId);
        containerLayout = findViewById(ViewIds.containerId);
        // The request with code 1 is made only when camera and storage permission are both
        // missing, and its result is not acted on.
        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScanActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public Handler getHandler() {
        return captureHandler;
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 扫描成功后可播放声音
     *
     * @param result 二维码信息
     */
    public void handleDecodeResult(Result result) {
        // A successful scan counts as activity, so the inactivity timer starts again.
        inactivityTimer.onActivity();
        FeedbackManager.playFeedback(this, playBeep);
        String resultString = result.getText();
        // The markers are matched anywhere in the text, and in this order. The id is the text
        // after the last colon; "group:abc:123" gives "123".
        if (resultString.contains("group:")) {
            String gid = resultString.substring(resultString.lastIndexOf(":") + 1);
            startActivity(new Intent(this, ScanGroupDetailsActivity.class).putExtra("gid", gid));
        } else if (resultString.contains("user:")) {
            String uid = resultString.substring(resultString.lastIndexOf(":") + 1);
            startActivity(new Intent(this, UserDetailsActivity.class).putExtra("uid", uid));
        } else if (resultString.contains("01pclogin:")) {
            // Every occurrence of the marker is removed; "01pclogin:xyz" gives "xyz".
            startActivity(new Intent(this, PCLoginConfirmAct.class).putExtra("code", resultString.replace("01pclogin:", "")));
        } else {
            showToast("无效二维码", false);
        }
        // The screen closes after every result, including an invalid code.
        finish();
    }

    public final void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // 打开Camera硬件设备
            CameraManager.get().openDriver(surfaceHolder);
            // 根据屏幕方向获取预览图宽高并转换顺序
            Point point = CameraManager.get().getCameraResolution();
            // The resolution's x and y are swapped; a 1920×1080 camera resolution gives width 1080
            // and height 1920.
            AtomicInteger width = new AtomicInteger(point.y);
            AtomicInteger height = new AtomicInteger(point.x);

            // 按预览分辨率换算扫描框的宽高
            int x = containerLayout.getWidth() * width.get() / previewView.getWidth();
            int y = containerLayout.getHeight() * height.get() / previewView.getHeight();

            setCropWidth(x);
            setCropHeight(y);
        } catch (IOException | RuntimeException e) {
            // On any failure the driver is closed and the method returns before a handler is
            // created.
            CameraManager.get().closeDriver();
            // Before the camera permission is granted, opening fails on purpose and says nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showToast("相机打开失败", false);
            }
            return;
        }
        // A new handler is made only when onPause has cleared the old one, so a resume never
        // starts a second decode thread.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
        // The value is also written to a static CameraManager field, so the framing size is shared
        // with it.
        CameraManager.framingWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
        CameraManager.framingHeight = cropHeight;
    }

    public void btn(View view) {
        // Only the album view responds; it opens the picker with request code 1, which
        // onActivityResult checks for.
        if (view.getId() == ViewIds.albumId) {
            FileNameUtils.pickImage(ScanActivity.this, 1);
        }
    }

    /**
     * 这里处理选取的图片
     *
     * @param requestCode 1-相册
     * @param resultCode  result code
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick is handled; other results, or a cancelled pick, leave the
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            ContentResolver resolver = getContentResolver();
            // 相册路径
            Uri mediaPath = data.getData();
            Result result = null;
            try {
                // The bitmap is decoded in full and passed to BitmapDecoder; a null result means
                // no code was found.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, mediaPath);
                result = BitmapDecoder.decode(bitmap);
                if (null != result) {
                    String resultString = result.getText();
                    // A picked image routes group, user and 01pclogin codes as a camera scan does.
                    // Anything else shows the invalid-code tip.
                    if (resultString.contains("group:")) {
                        String gid = resultString.substring(resultString.lastIndexOf(":") + 1);
                        startActivity(new Intent(this, ScanGroupDetailsActivity.class).putExtra("gid", gid));
                    } else if (resultString.contains("user:")) {
                        String uid = resultString.substring(resultString.lastIndexOf(":") + 1);
                        startActivity(new Intent(this, UserDetailsActivity.class).putExtra("uid", uid));
                    } else if (resultString.contains("01pclogin:")) {
                        startActivity(new Intent(this, PCLoginConfirmAct.class).putExtra("code", resultString.replace("01pclogin:", "")));
                    } else {
                        showToast("无效二维码", false);
                    }
                } else {
                    showToast("未识别到图片中的二维码", false);
                }
            } catch (IOException e) {
                showToast("未识别到图片中的二维码", false);
                e.printStackTrace();
            } finally {
                // Runs after success, no code found or an IOException, so the screen closes after
                // any attempt that reaches here.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The timer is shut down before the base class cleans up.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The handler stops the preview and joins the decode thread before the driver is
            // closed.
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as when the dialog is cancelled, counts as a denial.
        if (requestCode == 0 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showToast("请打开相机权限", false);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(ViewIds.surfaceId);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that outlived the pause is reused right away; otherwise the camera opens from
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The guard keeps the camera from opening twice if onResume and the callback
                    // both run.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clearing the flag makes the next onResume wait for a new surface again.
                    hasSurface = false;
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }
            });
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }
}
