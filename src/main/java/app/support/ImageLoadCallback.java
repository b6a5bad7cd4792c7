/*
 * Reports an image load as either a bitmap or a failure reason string.
 */
package app.support;

import android.graphics.Bitmap;

/* 图片加载结果回调接口 */
public interface ImageLoadCallback {
    void onSuccess(Bitmap bitmap);

    void onError(String reason);
}
