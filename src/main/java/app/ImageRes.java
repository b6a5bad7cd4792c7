package app;

import org.calnodex.activit.R;

/** Ids of the app's drawable resources, under the names the code uses. */
public final class ImageRes {
    public static final int image_placeholder = R.drawable.image_placeholder;

    private ImageRes() {
    }
}
