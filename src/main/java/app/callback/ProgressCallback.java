package app.callback;

/**
 * Progress of a DownloadPool download.
 */
public interface ProgressCallback {
    /** progress is a fraction, 1.0 when done; filePath is the file being written. */
    void onProgress(float progress, String filePath);
}
