package app.callback;

/**
 * Outcome of one OssUploader upload.
 */
public interface UploadItemListener {
    void onFailure();

    /** url is the object key of the uploaded file. */
    void onSuccess(String url);
}
