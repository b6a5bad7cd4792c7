/*
 * Uploads a list of files to OSS one at a time through a single OssUploader, starting as soon as
 * it is constructed. The head of pendingFiles is uploaded; on success it is reported and removed,
 * and the next one starts. Once the list is empty, onFinished is called.
 */
package app.net;

import android.content.Context;

import com.meltabex.station01.entity.OssToken;

import app.callback.UploadItemListener;

import java.util.LinkedList;
import java.util.List;

public class UploadQueue {
    public  UploadCallback listener;
    public  LinkedList<String> pendingFiles=new LinkedList<>();
    public  Context context;
    public  String bucket;
    public  String endpoint;
    public  String ossUrl;
    public String bizType="conversation";
    public final OssUploader uploader;
    public UploadQueue(Context context, String endpoint, String bucket,
                       String subPath, OssToken tokenBean,
                       UploadCallback listener, List<String> pendingFiles) {
        this.pendingFiles.clear();
        this.context=context;
        if (pendingFiles!=null) this.pendingFiles.addAll(pendingFiles);
        this.listener=listener;
        this.endpoint=endpoint;
        this.bucket=bucket;
        ossUrl=tokenBean.getUrl();
        if (subPath!=null)this.bizType=subPath;
        uploader = new OssUploader(tokenBean.getAccessKeyId(), tokenBean.getAccessKeySecret(), tokenBean.getSecurityToken());
        // Callbacks can fire during construction, before the caller holds the instance; an empty
        // list calls onFinished at once.
        this.uploadNext();
    }

    public void uploadNext() {
        if (pendingFiles != null) {
            if (pendingFiles.size() > 0) {
                uploadFile(pendingFiles.getFirst());
            } else {
                if (listener!=null) {
                    listener.onFinished();
                    pendingFiles.clear();
                }
            }
        }
    }

    public final void uploadFile(String file) {
        try {
            uploader.upload(context, endpoint, bucket, file, bizType, new UploadItemListener() {
                @Override
                public void onFailure() {
                    // A failed file stays at the head and uploadNext is not called, so the
                    // remaining files are not attempted.
                    if (listener!=null) listener.onFailure();
                }
                @Override
                public void onSuccess(String url) {
                    try {
                        // The count is the number of files still to go after this one: three files
                        // report 2, 1 and 0, then onFinished follows.
                        if (listener!=null) listener.onUploaded(ossUrl + "/" + url, pendingFiles.size() - 1);
                        pendingFiles.removeFirst();
                    } catch (Exception e) {
                        listener.onFailure();
                    }
                    uploadNext();
                }
            });
        }catch (NullPointerException e){
            if (listener!=null) listener.onFailure();
        }
    }
}
