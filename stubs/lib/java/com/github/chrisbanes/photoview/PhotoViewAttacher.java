/*
 * Stand-in for the PhotoView library's attacher, whose served versions need AndroidX: gives an
 * ImageView pinch zoom (ScaleGestureDetector, 1x to 3x around the fingers) and one- or
 * two-finger pan, both through the image matrix. The image starts fitted and centred, and is kept
 * from sliding off the view.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Fits the drawable into the view, centred.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the fit.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private Drawable fittedDrawable;
    private int fittedDrawableWidth, fittedDrawableHeight, fittedViewWidth, fittedViewHeight;
    private float lastFocusX, lastFocusY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setAttacher(this);
        }
        scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        fitImage();
    }

    /**
     * Lets go of the view, so another attacher can take it over.
     */
    void detach() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // ImageView asks for a layout when a drawable of another size is set, e.g. when an image
        // loader replaces the placeholder, so a new image is fitted here too.
        fitImage();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fitImage();
        scaleGestureDetector.onTouchEvent(event);

        // The pan follows the centre of the fingers still down, so adding or lifting a finger
        // does not make the image jump.
        int action = event.getActionMasked();
        int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != liftedIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count > 0) {
            float focusX = sumX / count;
            float focusY = sumY / count;
            if (action == MotionEvent.ACTION_MOVE && !scaleGestureDetector.isInProgress()) {
                panBy(focusX - lastFocusX, focusY - lastFocusY);
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
        }

        // A zoomed image or a pinch keeps the touch; a fitted image lets a surrounding pager
        // take a one-finger swipe.
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // Touch points include the padding; the image is drawn inside it.
        suppMatrix.postScale(applied, applied, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
        keepInBounds();
        applyMatrix();
    }

    private void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        keepInBounds();
        applyMatrix();
    }

    /**
     * Fits the current drawable into the view and drops any zoom, unless the drawable and both
     * sizes are the ones already fitted.
     */
    private void fitImage() {
        Drawable drawable = imageView.getDrawable();
        int drawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int drawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        int viewWidth = contentWidth();
        int viewHeight = contentHeight();
        if (drawable == fittedDrawable && drawableWidth == fittedDrawableWidth && drawableHeight == fittedDrawableHeight
                && viewWidth == fittedViewWidth && viewHeight == fittedViewHeight) {
            return;
        }
        fittedDrawable = drawable;
        fittedDrawableWidth = drawableWidth;
        fittedDrawableHeight = drawableHeight;
        fittedViewWidth = viewWidth;
        fittedViewHeight = viewHeight;

        baseMatrix.reset();
        suppMatrix.reset();
        if (drawableWidth > 0 && drawableHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise removes any
     * gap between its edge and the view's edge.
     */
    private void keepInBounds() {
        if (fittedDrawableWidth <= 0 || fittedDrawableHeight <= 0) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, fittedDrawableWidth, fittedDrawableHeight);
        drawMatrix.mapRect(displayRect);
        suppMatrix.postTranslate(correction(displayRect.left, displayRect.right, contentWidth()),
                correction(displayRect.top, displayRect.bottom, contentHeight()));
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private int contentWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int contentHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
