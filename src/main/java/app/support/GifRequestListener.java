/*
 * Adapts a Glide GIF request to ImageLoadCallback. On success the callback gets the animation's
 * first frame as a bitmap, on failure a text reason, and Glide keeps handling the target itself.
 */
package app.support;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GifRequestListener implements RequestListener<GifDrawable> {
    /**
     * Null disables both notifications.
     */
    public ImageLoadCallback callback;

    public GifRequestListener(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            // ImageLoadCallback only accepts a Bitmap, so the GifDrawable's first frame is passed
            // instead of the animation.
            currentCallback.onSuccess(resource.getFirstFrame());
        }

        // False leaves the event unconsumed, so Glide still shows the GIF in its target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            // The empty default covers a null exception or a null message.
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
