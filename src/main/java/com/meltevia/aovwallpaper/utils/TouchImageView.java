/*
 * Lets the user pinch-zoom a shown bitmap and drag it while enlarged, by switching the view from
 * fitted scaling to a matrix it edits itself. A ScaleGestureDetector sees every touch. On the
 * first pinch after a new bitmap it copies the fitted image matrix into zoomMatrix, then scales
 * that matrix about the fingers' focus. Single-finger moves translate the same matrix, but only
 * while zoom is above 1. setImageBitmap returns the view to fitted scaling, so the next pinch
 * starts again from the new fit.
 */
package com.meltevia.aovwallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image a pinch zooms and a one-finger drag moves while zoomed. A new bitmap
 * starts fitted to the view; the first pinch takes over that fitted matrix and changes it.
 */
public class TouchImageView extends ImageView {
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    // the zoom relative to the fitted image, 1 when not zoomed
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only the first pinch after fitting copies the matrix; later pinches keep editing
                // zoomMatrix, so drags and scales add up.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // zoom is the product of every factor so far, e.g. 1 × 1.5 × 0.8 = 1.2, which
                // still allows dragging.
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // zoomMatrix is left as it is; the next scale begin overwrites it, because the scale type
        // is no longer MATRIX.
        setScaleType(ScaleType.FIT_CENTER);
        zoom = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        int pointer = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            // the first finger lifts: follow the one that stays, without a jump
            pointer = 1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && zoom > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(zoomMatrix);
        }
        // Recorded on every event, including down and pointer-up, so the next move's delta starts
        // from the current finger rather than a stale point.
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
}
