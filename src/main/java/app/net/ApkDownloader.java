/*
 * Downloads an upgrade APK through OkClientHelper and reports each stage as a DownApkEvent on the
 * default EventBus: status 1 with the progress, 2 with the built APK path and the md5, and 3 on
 * failure. A shared one-slot array, currentUrl, holds the URL being downloaded, so a second
 * downloadApk call for that URL is dropped while the first is still running.
 */
package app.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meltabex.station01.net.OkClientHelper;

import app.callback.DownloadCallback;

import app.init.AppSdkInit;
import app.util.TimeUtil;

import app.event.DownApkEvent;

import java.util.Objects;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * app 升级文件下载
 */
public final class ApkDownloader {
    // 正在下载的地址，用于避免重复下载
    public static final String[] currentUrl;

    static {
        // One slot, starting empty; getCurrentUrl returns this same array, so callbacks that write
        // through it change the value downloadApk compares against.
        String[] urls = new String[1];
        for (int i = 0; i < 1; i++) {
            urls[i] = "";
        }
        currentUrl = urls;
    }
    
    public static final String[] getCurrentUrl() {
        return currentUrl;
    }
    
    @SuppressLint("StaticFieldLeak")
    public static final void downloadApk(Context context, String path, String version, String md5) {
        // A repeat call for the URL in the slot is ignored. The slot is cleared on failure and on
        // success.
        String[] current = ApkDownloader.currentUrl;
        if (Objects.equals(current[0], path)) {
            return;
        }
        current[0] = path;
        OkClientHelper.Companion.downloadFile(AppSdkInit.INSTANCE.getAppContext(), path, version, new DownloadCallback() {
            @Override
            public void onFailure() {
                ApkDownloader.getCurrentUrl()[0] = "";
                EventBus.getDefault().post(new DownApkEvent(3, 0.0F, null, null));
            }

            @Override
            public void onSuccess() {
                StringBuilder builder = new StringBuilder();
                File externalFilesDir = context.getExternalFilesDir("apk");
                // The path is built from the app's external "apk" folder, the version and the
                // current time, e.g. version "2.1.0" gives .../apk/app_2_1_0_<formatted time>.apk;
                // it is not taken from the download call.
                String apkPath = builder.append(externalFilesDir == null ? null
                        : externalFilesDir.getAbsolutePath()).append("/app_")
                        .append(version.replace(".", "_")).append('_')
                        .append(TimeUtil.Companion.formatTime(System.currentTimeMillis())).append(".apk").toString();
                ApkDownloader.getCurrentUrl()[0] = "";
                EventBus.getDefault().post(new DownApkEvent(2, 0.0F, apkPath, md5));
            }

            @Override
            public void onProgress(float progress, String message) {
                // Re-claims the slot on each progress tick, which keeps duplicate calls blocked
                // while the download runs.
                ApkDownloader.getCurrentUrl()[0] = path;
                EventBus.getDefault().post(new DownApkEvent(1, progress, null, null));
            }
        });
    }
}
