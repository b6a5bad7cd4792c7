package modules.station.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera. The camera device is not driven here (this is a plain stand-in): opening
 * it reports that no camera is available, so the scan screen falls back to decoding a picture the
 * user picks.
 */
public final class CameraManager {
    private static CameraManager instance;
    /** Size of the scan frame, set by the scan screen. */
    public static int framingWidth;
    public static int framingHeight;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        throw new IOException("no camera");
    }

    public Point getCameraResolution() {
        return new Point(0, 0);
    }

    public void closeDriver() {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void requestPreviewFrame(Handler handler, int message) {
    }

    public void requestAutoFocus(Handler handler, int message) {
    }
}
