/*
 * Shows a drawable through an image matrix that one finger drags and two fingers pinch, between
 * the fitted scale and five times it. fitImage rebuilds the matrix whenever a drawable is set or
 * the size changes, and sets fitScale, the floor the pinch handler clamps to. Each touch event
 * goes to the ScaleGestureDetector first, then to one tracked pointer for panning. Both post their
 * change onto the same imageMatrix and push it back with setImageMatrix.
 */
package com.meltabex.station01.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture the user moves with one finger and zooms with two (from 1x to 5x of the
 * fitted size). A new image starts fitted and centred.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 5f;

    /**
     * Holds only uniform scales and translations, which is what lets currentScale read the zoom
     * from one entry.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the would-be scale, then turns it back into a relative factor. With
                // fitScale 0.5, current 2.3 and a pinch factor of 1.2, the target 2.76 is cut to
                // 2.5, so the matrix is scaled by about 1.087 around the focus point.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * factor));
                factor = target / current;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view and centres it. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout, or with no intrinsic size, nothing can be fitted, so matrix and fitScale
        // keep their earlier values.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Fits the whole image. A 2000 x 1000 drawable in a 1080 x 1920 view takes min(0.54, 1.92)
        // = 0.54 and becomes 1080 x 540, and is then moved down by 690 to centre it.
        fitScale = Math.min(viewWidth / (float) dw, viewHeight / (float) dh);
        imageMatrix.reset();
        imageMatrix.postScale(fitScale, fitScale);
        imageMatrix.postTranslate((viewWidth - dw * fitScale) / 2f, (viewHeight - dh * fitScale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, the remaining one takes over the drag.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // Takes index 1 when the first pointer lifts and index 0 otherwise;
                    // lastX/lastY are reset so the drag does not jump by the distance between the
                    // fingers.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) break;
                float x = event.getX(index);
                float y = event.getY(index);
                // The detector has already seen this event, so isInProgress is current. While
                // pinching, the move is not applied as a pan, but lastX/lastY still follow the
                // finger, so panning resumes without a jump.
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }
}
