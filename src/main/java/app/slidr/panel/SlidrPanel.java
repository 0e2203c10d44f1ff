/*
 * Lets the user drag one child along a single axis through ViewDragHelper. DragCallback clamps
 * each move and updates the shared percent, which both the scrim in onDraw and the listener read.
 * On release a settle starts toward a target, and computeScroll runs it frame by frame. Once the
 * helper is idle, the final percent decides between opened and closed.
 */
package app.slidr.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.slidr.config.EdgePosition;
import app.slidr.config.SlidrConfig;
import app.slidr.config.SlidrInterface;

/**
 * Holds one view and lets the user drag it away along the config's edge. Released past the
 * config's distance threshold, the view slides out and the listener's onBackPressed closes the
 * screen; released before it, the view slides back and onPanelOpened is reported.
 */
public class SlidrPanel extends FrameLayout {

    public interface PanelSlideListener {
        void onStateChanged(int state);

        void onSlide(float percent);

        void onPanelOpened();

        void onBackPressed();
    }

    private final View decorView;
    private final SlidrConfig config;
    private final ViewDragHelper dragHelper;
    private PanelSlideListener listener;
    /**
     * Moved share of the panel size, 0 to 1; the callback writes it, and onDraw and the idle check
     * read it.
     */
    private float percent;

    public SlidrPanel(Context context, View decorView, SlidrConfig config) {
        super(context);
        this.decorView = decorView;
        this.config = config;
        // FrameLayout skips onDraw by default; without this the scrim would never be painted.
        setWillNotDraw(false);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setOnPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public SlidrInterface getDefaultInterface() {
        return new SlidrInterface() {
        };
    }

    private boolean vertical() {
        EdgePosition p = config.getPosition();
        return p == EdgePosition.TOP || p == EdgePosition.BOTTOM || p == EdgePosition.VERTICAL;
    }

    /** +1 when the view leaves towards the end (right / down), -1 towards the start, 0 for both. */
    private int direction() {
        switch (config.getPosition()) {
            case LEFT:
            case TOP:
                return 1;
            case RIGHT:
            case BOTTOM:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Keeps the offset within one panel size on the allowed side. With LEFT and width 1080, -50
     * becomes 0 and 1200 becomes 1080; with no single direction, both sides are allowed.
     */
    private int clamp(int offset, int size) {
        int d = direction();
        if (d > 0) return Math.max(0, Math.min(offset, size));
        if (d < 0) return Math.min(0, Math.max(offset, -size));
        return Math.max(-size, Math.min(offset, size));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle one step; posting again each frame keeps the animation running until
        // it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scrim fades as the child leaves: scrim alpha 0.8 at percent 0.25 gives 255 * 0.8 *
        // 0.75 = 153.
        int alpha = (int) (255 * config.getScrimAlpha() * (1f - percent));
        canvas.drawColor(Color.argb(alpha, Color.red(config.getColor()), Color.green(config.getColor()), Color.blue(config.getColor())));
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the given view can be dragged; touches on any other child start no drag.
            return child == decorView;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return vertical() ? 0 : clamp(left, getWidth());
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return vertical() ? clamp(top, getHeight()) : 0;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return vertical() ? 0 : getWidth();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return vertical() ? getHeight() : 0;
        }

        @Override
        public void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
            int size = vertical() ? getHeight() : getWidth();
            // Example: left 540 on a 1080-wide panel gives 0.5; a zero size gives 0 rather than
            // dividing by zero.
            percent = size == 0 ? 0f : Math.abs(vertical() ? top : left) / (float) size;
            invalidate();
            if (listener != null) listener.onSlide(percent);
        }

        @Override
        public void onViewReleased(@NonNull View child, float xvel, float yvel) {
            int offset = vertical() ? child.getTop() : child.getLeft();
            int size = vertical() ? getHeight() : getWidth();
            // Must be strictly above the threshold: a percent equal to it springs back.
            boolean away = percent > config.getDistanceThreshold();
            // The exit side follows the offset's sign. With threshold 0.25, left 400 of 1080
            // (0.37) settles at +1080, and left -400 settles at -1080.
            int target = away ? (offset >= 0 ? size : -size) : 0;
            if (vertical()) {
                dragHelper.settleCapturedViewAt(0, target);
            } else {
                dragHelper.settleCapturedViewAt(target, 0);
            }
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (listener != null) listener.onStateChanged(state);
            if (state == ViewDragHelper.STATE_IDLE && listener != null) {
                // A settle home ends at exactly 0, and one away ends at size/size = 1.
                if (percent == 0f) {
                    listener.onPanelOpened();
                } else if (percent >= 1f) {
                    listener.onBackPressed();
                }
            }
        }
    }
}
