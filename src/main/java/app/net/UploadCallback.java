/*
 * Reports an UploadQueue batch: each file's URL and remaining count, completion, or failure.
 */
package app.net;

public interface UploadCallback {
    void onUploaded(String url, int size);
    void onFinished();
    void onFailure();
}
