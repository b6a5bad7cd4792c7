package modules.station.scan.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltabex.zxing.activity.ScanActivity;

import java.util.concurrent.CountDownLatch;

import app.ViewIds;

/**
 * The thread on which preview frames are decoded; its handler receives the frames, reads a code in
 * the scan frame and answers the scan screen's handler with decodeSucceededMsg and the Result, or
 * with restartPreviewMsg, which asks for the next frame.
 */
public final class DecodeThread extends Thread {
    private final CountDownLatch ready = new CountDownLatch(1);
    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler handler;

    public DecodeThread(Activity activity) {
        this.activity = (ScanActivity) activity;
        setDaemon(true);
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        ready.countDown();
        Looper.loop();
    }

    /** The frame is landscape and the screen portrait: the scan frame's width lies along the frame's height. */
    private void decode(byte[] data, int width, int height) {
        int cropWidth = CameraManager.framingHeight;
        int cropHeight = CameraManager.framingWidth;
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, width, height, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, false))));
        } catch (ReaderException ignored) {
        } finally {
            reader.reset();
        }
        Handler capture = activity.getHandler();
        if (capture != null) {
            Message.obtain(capture, result != null ? ViewIds.decodeSucceededMsg : ViewIds.restartPreviewMsg, result).sendToTarget();
        }
    }
}
