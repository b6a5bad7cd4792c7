/*
 * Shows a short Snackbar with the given text, laid out centered with 16 dp side margins. It does
 * nothing for a null or empty message.
 */
package app.support;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import common.util.DisplayUtils;

public final class SnackbarUtilsKt {
    public static final void showMessage(View anchor, String message) {

        // Any exception while building or showing the snackbar is swallowed, so the caller never
        // sees a failure.
        try {

            if (message != null && message.length() != 0) {
                Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT);

                View view = snackbar.getView();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                // Copies only the width and height from the snackbar view's existing params into
                // new FrameLayout params, dropping any other settings they held.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
                params.gravity = Gravity.CENTER;

                DisplayUtils.Companion displayUtils = DisplayUtils.Companion;

                Context context = anchor.getContext();

                params.setMarginStart((int) displayUtils.dpToPx(context, 16.0F));

                context = anchor.getContext();

                params.setMarginEnd((int) displayUtils.dpToPx(context, 16.0F));

                view.setLayoutParams(params);
                snackbar.show();

            }
        } catch (Exception ignored) {
        }

    }

}
