package app.callback;

/**
 * Progress of a file download into the downFile folder (OkClientHelper.downloadFile).
 */
public interface DownloadListener {
    void onTimeout();

    /** Called once at the end, whatever the outcome. */
    void onFinish();

    /** progress is a fraction, 1.0 when done; filePath is the file being written. */
    void onProgress(float progress, String filePath);
}
