/*
 * Starts at most one download per url into the app's external "downFile" directory, through a
 * shared singleton. A url is skipped when its file already exists, when it is already in flight,
 * or when it has been attempted twice. The download listener takes the url out of the in-flight
 * list on timeout or finish, so a later call can try it again within the attempt limit. Progress
 * reports are passed straight to the caller's callback.
 */
package app.download;

import android.content.Context;

import com.meltabex.station01.net.OkClientHelper;

import app.callback.DownloadListener;
import app.callback.ProgressCallback;
import app.util.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPool {

    public static DownloadPool instance;

    public static DownloadPool getInstance() {
        synchronized (DownloadPool.class) {
            if (instance == null) {
                instance = new DownloadPool();
            }
        }
        return instance;
    }

    public ArrayList<String> downloading = new ArrayList<>();

    public HashMap<String,Integer> failCounts = new HashMap<>();

    public void download(Context context, String url, ProgressCallback callback){

        File downloadDir = context.getExternalFilesDir("downFile");
        if(!downloadDir.exists())
            downloadDir.mkdirs();
        File cacheFile = new File(downloadDir, common.util.DisplayUtils.Companion.fileNameFor(url));
        if(cacheFile.exists())
            return;
        // Guards against a second concurrent download of the same url while the first is still
        // running.
        if(downloading.contains(url))
            return;
        // Give up on a url after two attempts
        if(failCounts.containsKey(url))
            if(failCounts.get(url) >= 2)
                return;

        // The count rises on every attempt, not only on failures: the first call stores 1 and the
        // second 2, and a third call is then refused by the check above.
        failCounts.put(url,failCounts.get(url) != null ? failCounts.get(url)+1:1);

        // Marked as in flight before the request starts; only onTimeout and onFinish clear this
        // mark.
        downloading.add(url);

        OkClientHelper.downloadFile(url, new DownloadListener(){

            @Override
            public void onTimeout() {
                FileLogger.log("DownLoadPool:-> 文件下载超时,再次下载" , System.currentTimeMillis());
                // Clearing the in-flight mark on timeout is what allows a later download call to
                // retry the url, as long as the attempt count is still under 2.
                downloading.remove(url);
            }

            @Override
            public void onFinish() {
                downloading.remove(url);
            }

            @Override
            public void onProgress(float progress, String filePath) {
                callback.onProgress(progress, filePath);
            }
        });
    }
}
