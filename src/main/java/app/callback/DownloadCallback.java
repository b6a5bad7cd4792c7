package app.callback;

/**
 * Progress and outcome of the update apk download (OkClientHelper.downloadFile).
 */
public interface DownloadCallback {
    void onFailure();

    void onSuccess();

    /** progress is a fraction, 1.0 when done; message is the file being written. */
    void onProgress(float progress, String message);
}
