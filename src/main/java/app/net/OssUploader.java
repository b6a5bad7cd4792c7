/*
 * Uploads one local file to an Alibaba Cloud OSS bucket using temporary STS credentials. upload
 * builds a fresh OSSClient from the stored credentials and settings, derives an object key from
 * the type and a random name, and sends the file asynchronously, with webp images first re-saved
 * as JPEG by compressWebp. It then reports the object key or a failure to the given
 * UploadItemListener.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.meltabex.station01.core.App;

import common.util.DisplayUtils;

import app.callback.UploadItemListener;

import app.util.FileLogger;
import app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class OssUploader {
    public String endpoint = "oss-cn-shenzhen.aliyuncs.com";
    public OSSCredentialProvider credentials = null;
    public ClientConfiguration clientConfig;
    public OSSAsyncTask uploadTask;
    public OssUploader(String mAccessKeyId, String mAccessKeySecret, String mSecurityToken) {
        credentials = new OSSStsTokenCredentialProvider(mAccessKeyId, mAccessKeySecret, mSecurityToken);
        if (clientConfig==null) {
            clientConfig =  new ClientConfiguration();
            clientConfig.setConnectionTimeout(30 * 1000); // 连接超时
            clientConfig.setSocketTimeout(30 * 1000); // socket超时
            clientConfig.setMaxConcurrentRequest(15); // 最大并发请求数
            // With zero retries, any network or service error reaches onFailure on the first
            // attempt.
            clientConfig.setMaxErrorRetry(0); // 错误重试次数
        }
    }

    /**
     * 生成oss下的文件名
     */
    public static String generateObjectName(String file) {
        String extension ;
        String fileName = "and_";
        // Keeps the extension with its dot: "img/a.png" gives "and_<uuid>.png". A name ending in
        // "gif" gets ".gif" even without a dot. With no dot, substring(-1) throws and the catch
        // returns "and_<uuid>" with no extension; a null name ends the same way.
        try {
            if (file.endsWith("gif")) {
                extension = ".gif";
            } else {
                int t = file.lastIndexOf(".");
                String mExtension = file.substring(t);
                extension = mExtension;
            }
            return fileName + UUID.randomUUID() + extension;
        } catch (Exception e) {
            return fileName + UUID.randomUUID().toString();
        }
    }

    /**
     * 开始上传任务
     */
    public void upload(Context context, String endpoint, String bucket, String file, String type, UploadItemListener itemListener) {
        // A non-empty endpoint replaces the stored one for this call and for later calls on the
        // same instance.
        if (!TextUtils.isEmpty(endpoint)) {
            this.endpoint = endpoint;
        }
        OSS instance = new OSSClient(context, this.endpoint, credentials, clientConfig);
        // Keys are <prefix><type>/<generated name>, e.g. type "avatar" with "a.png" gives
        // "and/avatar/and_<uuid>.png"; type "conversation" uses "expired/". The extension comes
        // from the original path even when compressWebp supplies a JPEG copy.
        String pathPre="and/";
        if("conversation".equals(type)){
            pathPre="expired/";
        }
        PutObjectRequest request  = new PutObjectRequest(bucket, pathPre+type+"/" + generateObjectName(file), compressWebp(file));
        request.setCRC64(OSSRequest.CRC64Config.YES);
        // Only the latest task is kept in uploadTask; the listener gets the bare object key, and
        // UploadQueue puts the public URL base in front of it.
        uploadTask = instance.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                itemListener.onSuccess(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The listener is told first, and the logging after it is best effort: if reading
                // clientExcepion throws, for instance because it is null, the service error code
                // is logged instead, and any further exception is dropped.
                itemListener.onFailure();
                try {
                    FileLogger.log("AliLoadManager:文件上传失败"+clientExcepion.getMessage(), System.currentTimeMillis());
                    LogUtil.log("OssUploader", "上传失败 : " + clientExcepion.getMessage());
                } catch (Exception e) {
                    try {
                        FileLogger.log("AliLoadManager:文件上传失败"+serviceException.getErrorCode(), System.currentTimeMillis());
                        LogUtil.log("OssUploader", "上传失败 : " + serviceException.getErrorCode());
                    }catch (Exception b){}

                }
            }
        });
    }

    /**
     * webp 图片转存为 jpeg
     */
    public String compressWebp(String path) {
        // Decodes the full bitmap, not only its bounds, to learn the MIME type. Only a webp file,
        // and only while an app context is available, is rewritten as a quality-100 JPEG into a
        // new image file whose path is returned. Any other file, or a write error, returns the
        // original path.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;
        if ("image/webp".equals(mimeType)) {
            Context appContext = App.Companion.getAppContext();
            if (appContext != null) {
                File file = DisplayUtils.createImageFile(appContext);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    if (bitmap != null)
                        bitmap.recycle();
                }
            }
        }
        return path;
    }
}
