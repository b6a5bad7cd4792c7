/*
 * Adapts a Glide bitmap request to ImageLoadCallback. It forwards the loaded bitmap on success and
 * a text reason on failure, and Glide still places the result in its target.
 */
package app.support;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class BitmapRequestListener implements RequestListener<Bitmap> {
    /**
     * May be null; both callbacks then do nothing but return.
     */
    public ImageLoadCallback callback;

    public BitmapRequestListener(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            currentCallback.onSuccess(resource);
        }

        // Returning false tells Glide the event is not consumed, so it still sets the bitmap on
        // the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            // Starts empty so onError gets "" when the exception or its message is null.
            String message = "";
            if (e != null) {
                String localizedMessage = e.getLocalizedMessage();
                if (localizedMessage != null) {
                    message = localizedMessage;
                }
            }

            currentCallback.onError(message);
        }

        return false;
    }
}
