package app.support;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import e.b.a.n.m.h.c_2;
import e.b.a.r.g_2;
import e.b.a.r.k.i_2;

/**
 * Passes the outcome of a GIF request to an optional callback. A null callback means both outcomes
 * are ignored.
 */
public final class GifRequestListener implements g_2<c_2> {
    public ImageLoadCallback callback;

    public GifRequestListener(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean c(c_2 resource, Object model, i_2<c_2> target, DataSource dataSource, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            currentCallback.onSuccess(resource.e());
        }

        // Both outcome methods return false.
        return false;
    }

    @Override
    public boolean b(GlideException e, Object model, i_2<c_2> target, boolean isFirstResource) {
        ImageLoadCallback currentCallback = this.callback;
        if (currentCallback != null) {
            // A missing exception or message becomes "", so onError never receives null.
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
