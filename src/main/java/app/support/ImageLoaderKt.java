/*
 * Loads images into an ImageView through Glide and skips the work when the view's activity is
 * finishing. The rounded-corner entry points build RequestOptions with optional crop and corner
 * transforms. The mask overloads substitute defaults for each argument whose bit is set, then
 * delegate. loadImage picks a GIF or bitmap request from the URL text and attaches the matching
 * listener, so ImageLoadCallback hears the outcome. It shows the fallback resource while loading,
 * on error, or when no content is given.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.youth.banner.util.BannerUtils;

import app.DrawableRes;
import app.ImageRes;
import app.util.LogUtil;
import common.ext.EmptyTarget;
import common.ext.GlideTarget;
import common.ext.ImageTarget;

import java.net.URI;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/* 图片加载工具类 */
public final class ImageLoaderKt {

    /**
     * Null yields false and a finishing Activity yields false; any other context, such as the
     * application context, counts as alive.
     */
    public static final boolean isContextAlive(Context context) {
        boolean result = true;
        if (context == null ) {
            result = false;
        } else if (context instanceof Activity) {
            result = !((Activity)context).isFinishing();
        } else if ((Object) context instanceof Fragment) {
            result = !((Fragment)(Object)context).requireActivity().isFinishing();
        }

        return result;
    }

    /**
     * The match ignores case: "a.GIF?w=1" counts as a GIF, while "a.gif.jpg" and any non-String
     * model such as a Uri or resource id do not.
     */
    public static final boolean isGifUrl(Object url) {
        boolean isGif;
        if (url instanceof String && StringsKt.contains((CharSequence)url, ".gif", true) && !StringsKt.endsWith((String)url, ".jpg", true)) {
            isGif = true;
        } else {
            isGif = false;
        }

        return isGif;
    }

    /**
     * A radius of 0 adds no transform. For FIT_CENTER, CENTER_INSIDE, CENTER and CENTER_CROP the
     * image is center-cropped before its corners are rounded; other scale types get rounding
     * alone. The dp radius is converted to pixels and truncated to int, with zero margin.
     */
    @SuppressLint({"CheckResult"})
    public static final void loadRounded(ImageView view, Object url, float radiusDp, int defaultImgResId, CornerType cornerType, ImageLoadCallback callback) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        if (radiusDp != 0.0F) {
            // 这些缩放类型下与圆角变换组合使用
            com.bumptech.glide.load.resource.bitmap.CenterCrop scaleTransformation = null;
            if (view.getScaleType() == ImageView.ScaleType.FIT_CENTER
                    || view.getScaleType() == ImageView.ScaleType.CENTER_INSIDE
                    || view.getScaleType() == ImageView.ScaleType.CENTER
                    || view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                scaleTransformation = new com.bumptech.glide.load.resource.bitmap.CenterCrop();
            }
            if (scaleTransformation == null) {
                options.transform(new RoundedCornersTransformation((int) BannerUtils.dp2px(radiusDp), 0, cornerType));
            } else {
                options.transform(scaleTransformation, new RoundedCornersTransformation((int) BannerUtils.dp2px(radiusDp), 0, cornerType));
            }
        }

        loadImage(view, url, options, defaultImgResId, callback);
    }

    public static void loadRounded(ImageView view, Object url, float radiusDp, int defaultImgResId, CornerType cornerType, ImageLoadCallback callback, int defaultsMask, Object marker) {
        // Each set bit replaces one argument with its default: 2 sets the radius to 0, 4 sets the
        // placeholder, 8 sets the corner type to ALL and 16 sets the callback to null. marker is
        // ignored.
        if ((defaultsMask & 2) != 0) {
            radiusDp = 0.0F;
        }

        if ((defaultsMask & 4) != 0) {
            defaultImgResId = DrawableRes.image_placeholder;
        }

        if ((defaultsMask & 8) != 0) {
            cornerType = CornerType.ALL;
        }

        if ((defaultsMask & 16) != 0) {
            callback = null;
        }

        loadRounded(view, url, radiusDp, defaultImgResId, cornerType, callback);
    }

    public static final void loadWithDefaults(ImageView view, Object url, float radiusDp, int defaultImgResId) {
        // Mask 24 is 8 plus 16, so corners default to ALL and no callback is attached, while the
        // given radius and placeholder are kept.
        loadRounded(view, url, radiusDp, defaultImgResId, null, null, 24, null);
    }

    public static void loadWithDefaults(ImageView view, Object url, float radiusDp, int defaultImgResId, int defaultsMask, Object marker) {
        // Bit 4 substitutes ImageRes.image_placeholder, a different resource class from the
        // DrawableRes default used by loadRounded.
        if ((defaultsMask & 4) != 0) {
            defaultImgResId = ImageRes.image_placeholder;
        }

        loadWithDefaults(view, url, radiusDp, defaultImgResId);
    }

    public static final void loadImage(ImageView view, Object content, com.bumptech.glide.request.RequestOptions options, int defaultImgResId, ImageLoadCallback callback) {
        if (isContextAlive(view.getContext())) {
            try {

                ImageTarget target;
                // Null content shows the fallback resource directly and starts no request.
                if (content == null) {

                    view.setImageResource(defaultImgResId);
                    return;
                }

                if (content instanceof  String) {
                    // A string that URI.create rejects becomes "", so the request below gets an
                    // empty model instead of the malformed text.
                    try {
                        URI.create((String) content);
                    } catch (Exception uriError) {

                        uriError.printStackTrace();
                        content = "";
                    }
                }

                // GIFs bypass the disk cache and are already placed into the view here; the
                // resulting target is then wrapped and its load method called.
                if (isGifUrl(content)) {

                    com.bumptech.glide.request.target.ViewTarget gifTarget = ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(view.getContext()).asGif().load(content)
                        .apply(options).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).placeholder(defaultImgResId)).error(defaultImgResId))
                            .listener(new GifRequestListener(callback)).into(view);

                    target = (ImageTarget)(new GlideTarget(gifTarget));
                } else {

                    target = (ImageTarget)EmptyTarget.INSTANCE;
                }

                if (target instanceof GlideTarget) {

                    ((GlideTarget)target).load();
                } else {
                    // target is only ever GlideTarget or EmptyTarget as assigned above, so this
                    // throw is not reached. Past it, non-GIF content loads as a bitmap without the
                    // animation.
                    if (!Intrinsics.areEqual(target, EmptyTarget.INSTANCE)) {

                        throw new NoWhenBranchMatchedException();
                    }

                    ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(view.getContext()).asBitmap().load(content).apply(options)
                            .dontAnimate()).placeholder(defaultImgResId)).error(defaultImgResId))
                            .listener(new BitmapRequestListener(callback)).into(view);
                }
            } catch (Exception loadError) {

                // Any failure while building or starting a request is printed and not rethrown.
                loadError.printStackTrace();
            }

        } else {
            // Views whose context is gone are logged and left untouched.
            LogUtil.companion.log("ImageView load", "==>\u9875\u9762\u5df2\u9500\u6bc1\u4e0d\u52a0\u8f7d");
        }
    }

}
