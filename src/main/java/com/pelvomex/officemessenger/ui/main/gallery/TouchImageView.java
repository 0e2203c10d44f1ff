/*
 * Shows a drawable that can be pinch-zoomed between 1x and a maximum and dragged while zoomed,
 * using the view's image matrix as the only transform. While the zoom is 1, onMeasure fits and
 * centers the drawable and records its fitted size. The scale listener, drag handler and clamping
 * all multiply that size by the current zoom, so gestures rely on a measure pass having run first.
 * A touch listener passes every event to the scale detector, then pans, ends gestures, or treats a
 * release within 3 px of the press as a click. Each step ends by clamping the translation.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private static final int PINCH_ZOOM_MODE = 2;
    private static final int DRAG_MODE = 1;
    private static final int NONE_MODE = 0;

    private final PointF lastTouch = new PointF();
    private final PointF startTouch = new PointF();

    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;

    private int viewWidth;
    private int viewHeight;
    private int touchMode = NONE_MODE;
    private float maxZoom = 3f;
    private float currentZoom = 1f;

    private int previousSize;

    private float[] matrixValues;
    private float contentWidth;
    private float contentHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouch(context);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = PINCH_ZOOM_MODE;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is recomputed against the clamped zoom so the matrix scale and
            // currentZoom stay in step. At 2.8 with a factor of 1.2 the zoom would be 3.36, so it
            // becomes 3 and the matrix scales by 3/2.8, about 1.07.
            float scaleChange = detector.getScaleFactor();
            float previousZoom = currentZoom;
            currentZoom *= scaleChange;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleChange = maxZoom / previousZoom;
            } else if (currentZoom < 1f) {
                currentZoom = 1f;
                scaleChange = 1f / previousZoom;
            }
            // While the scaled image still fits the view along either axis, it is scaled about the
            // view's center; otherwise it is scaled about the fingers' focus point.
            if (contentWidth * currentZoom <= viewWidth
                    || contentHeight * currentZoom <= viewHeight) {
                imageMatrix.postScale(scaleChange, scaleChange,
                        viewWidth / 2, viewHeight / 2);
            } else {
                imageMatrix.postScale(scaleChange, scaleChange,
                        detector.getFocusX(), detector.getFocusY());
            }
            clampTranslation();
            return true;
        }
    }

    /**
     * Reads the current translation from the matrix and shifts it back inside the allowed range on
     * each axis, taking the fitted size times the zoom as the content size.
     */
    private void clampTranslation() {
        imageMatrix.getValues(matrixValues);
        float currentX = matrixValues[Matrix.MTRANS_X];
        float currentY = matrixValues[Matrix.MTRANS_Y];
        float adjustX = correctAxisOffset(currentX, viewWidth, contentWidth * currentZoom);
        float adjustY = correctAxisOffset(currentY, viewHeight, contentHeight * currentZoom);
        if (adjustX != 0 || adjustY != 0)
            imageMatrix.postTranslate(adjustX, adjustY);
    }

    private float correctAxisOffset(float translation, float viewSide, float contentLength) {
        float minBound = 0, maxBound = 0;
        // Smaller content must lie fully inside the view, and larger content must cover it. For a
        // 1000 px side and 1500 px content the range is -500 to 0, so a translation of -600
        // returns 100 and one of 20 returns -20.
        if (contentLength <= viewSide) {
            minBound = 0;
            maxBound = viewSide - contentLength;
        } else {
            minBound = viewSide - contentLength;
            maxBound = 0;
        }
        if (translation < minBound) {
            return -translation + minBound;
        } else if (translation > maxBound) {
            return -translation + maxBound;
        }
        return 0;
    }

    private void initTouch(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // The MATRIX scale type makes the ImageView draw with the matrix set here.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent touchEvent) {
                // Every event reaches the scale detector first, so onScaleBegin can switch to
                // pinch mode before the MOVE below is handled, and moves during a pinch do not
                // pan.
                scaleDetector.onTouchEvent(touchEvent);
                PointF currentTouch = new PointF(touchEvent.getX(), touchEvent.getY());
                switch (touchEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currentTouch);
                        startTouch.set(lastTouch);
                        touchMode = DRAG_MODE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == DRAG_MODE) {
                            float dragX = currentTouch.x - lastTouch.x;
                            float dragY = currentTouch.y - lastTouch.y;
                            float adjustedDx = constrainAxis(dragX, viewWidth, contentWidth * currentZoom);
                            float adjustedDy = constrainAxis(dragY, viewHeight, contentHeight * currentZoom);
                            imageMatrix.postTranslate(adjustedDx, adjustedDy);
                            clampTranslation();
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = NONE_MODE;
                        int distanceX = (int) Math.abs(currentTouch.x - startTouch.x);
                        int distanceY = (int) Math.abs(currentTouch.y - startTouch.y);
                        if (distanceX < 3 && distanceY < 3)
                            performClick();
                        break;
                    // Lifting one of two fingers ends the gesture, so dragging does not resume
                    // until the next press.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE_MODE;
                        break;
                }
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    private float constrainAxis(float axisDelta, float viewSide, float contentLength) {
        if (contentLength <= viewSide) {
            return 0;
        } else {
            return axisDelta;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // previousSize holds the last height but is compared with both sides. For a view whose
        // width and height differ, this block therefore runs on every measure pass with a non-zero
        // size.
        if ((previousSize != viewWidth || previousSize != viewHeight)
                && viewWidth != 0 && viewHeight != 0) {
            previousSize = viewHeight;
            // The fit is computed only at zoom 1, so a zoomed image keeps its matrix and is only
            // clamped to the new size.
            if (currentZoom == 1.0f) {
                Drawable sampleDrawable = getDrawable();
                // With no drawable, or a zero intrinsic side, the method returns before clamping
                // and the matrix is left as it was.
                if (sampleDrawable == null || sampleDrawable.getIntrinsicWidth() == 0 || sampleDrawable.getIntrinsicHeight() == 0)
                    return;
                int bmWidth = sampleDrawable.getIntrinsicWidth();
                int bmHeight = sampleDrawable.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
                // For a 1080x1920 view and a 2000x1000 image the factor is min(0.54, 1.92) = 0.54.
                // That gives 1080x540 content with 690 px above and below and none at the sides.
                float scaleFactor = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);
                imageMatrix.setScale(scaleFactor, scaleFactor);
                float spaceVertical = (viewHeight - (scaleFactor * bmHeight)) / 2;
                float spaceHorizontal = (viewWidth - (scaleFactor * bmWidth)) / 2;
                imageMatrix.postTranslate(spaceHorizontal, spaceVertical);
                contentWidth = viewWidth - 2 * spaceHorizontal;
                contentHeight = viewHeight - 2 * spaceVertical;
                setImageMatrix(imageMatrix);
            }
            clampTranslation();
        }
    }

    /**
     * A lower maximum takes effect on the next scale step, which clamps the zoom to it.
     */
    public void setMaxZoom(float max) {
        maxZoom = max;
    }

}
