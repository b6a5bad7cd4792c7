/*
 * Runs on the scan activity's thread and drives the capture cycle. It asks CameraManager for
 * preview frames, which go to the decode thread's handler, and for auto-focus callbacks, which
 * come back to this handler. The decode thread posts results back here. The state field gates each
 * step: frames and focus are requested only from PREVIEW, and a decoded result moves the state to
 * SUCCESS. quit must be called before the handler is dropped so the camera preview and the decode
 * thread both stop.
 */
package com.meltabex.zxing.activity;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import app.ViewIds;
import modules.station.scan.camera.CameraManager;
import modules.station.scan.camera.DecodeThread;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {
    
    public State state;
    public DecodeThread decodeThread = null;
    public ScanActivity activity = null;

    public enum State {
        PREVIEW, // 预览
        SUCCESS, // 成功
        DONE // 结束
    }

    public CaptureActivityHandler(ScanActivity activity) {
        this.activity = activity;

        // 初始化解码线程
        this.decodeThread = new DecodeThread(activity); // 创建新线程
        this.decodeThread.start(); // 开启线程
        // The state starts as SUCCESS, not PREVIEW, because restartPreviewAndDecode only acts from
        // SUCCESS and would otherwise skip the first frame and focus request.
        this.state = State.SUCCESS; // 状态 <- 成功

        // 开启cameraManager预览
        CameraManager.get().startPreview();
        // 重启预览和解码
        this.restartPreviewAndDecode();
    }

    public void quit() {
        state = State.DONE; // 状态 -> 停止
        CameraManager.get().stopPreview(); // 关闭预览
        // Ending the decode thread's looper lets its run loop return, so join can finish. An
        // interrupt while waiting is re-flagged on the current thread.
        decodeThread.getHandler().getLooper().quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Messages still queued are dropped so no frame, decode or focus step runs after the
        // handler stops.
        removeMessages(ViewIds.decodeSucceededMsg);
        removeMessages(ViewIds.restartPreviewMsg);
        removeMessages(ViewIds.decodeMsg);
        removeMessages(ViewIds.autoFocusMsg);
    }

    @Override
    public void handleMessage(Message message) {
        int mMessageWhat = message.what;
        if (mMessageWhat == ViewIds.autoFocusMsg) {
            // 自动聚焦
            if (this.state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, ViewIds.autoFocusMsg);
            }
        } else if (mMessageWhat == ViewIds.restartPreviewAndDecodeMsg) {
            //重启预览与解码
            this.restartPreviewAndDecode();
        } else if (mMessageWhat == ViewIds.decodeSucceededMsg) {
            // 解析成功
            this.state = State.SUCCESS;

            // 调用回调接口
            activity.handleDecodeResult((Result)message.obj);
        } else if (mMessageWhat == ViewIds.restartPreviewMsg) {
            // 重启预览
            this.state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(this.decodeThread.getHandler(),
                    ViewIds.decodeMsg);
        }
    }

    /**
     * 启动预览与解码
     */
    public final void restartPreviewAndDecode() {
        // Only one frame-and-focus round starts per success; calls made in PREVIEW or DONE do
        // nothing.
        if (this.state == State.SUCCESS) {
            // 状态 -> 预览
            this.state = State.PREVIEW;
            // 在取景框内扫描图形
            CameraManager.get().requestPreviewFrame(this.decodeThread.getHandler(), ViewIds.decodeMsg);
            // 请求自动对焦
            CameraManager.get().requestAutoFocus(this, ViewIds.autoFocusMsg);
        }
    }
}
