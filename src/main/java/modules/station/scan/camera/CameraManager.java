package modules.station.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera (android.hardware.Camera): it opens on the preview surface, starts and stops
 * the preview, hands one preview frame at a time to a handler and focuses.
 */
public final class CameraManager {
    private static CameraManager instance;
    /** Size of the scan frame, set by the scan screen. */
    public static int framingWidth;
    public static int framingHeight;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
        }
    }

    /** The preview frame's size, as the camera delivers it (landscape). */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message: obj the NV21 bytes, arg1 and arg2 its width and height. */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback((data, device) ->
                    handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget());
        }
    }

    /** Focuses, and 1.5 s after it has, sends message to handler (which asks again while previewing). */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            camera.autoFocus((success, device) -> handler.sendEmptyMessageDelayed(message, 1500L));
        }
    }
}
