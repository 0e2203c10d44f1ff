package com.pelvomex.officemessenger.projectlib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports the direction of a drag on a scrolling view: onCancel while the finger moves up (the
 * content scrolls on, toward its end), onConfirm while it moves down. The touch is never consumed,
 * so the view still scrolls.
 */
public class ScrollTouchListener implements View.OnTouchListener {
    private final ActionCallback callback;
    private float lastY;

    public ScrollTouchListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (dy < 0) {
                    callback.onCancel();
                } else if (dy > 0) {
                    callback.onConfirm();
                }
                lastY = event.getY();
                break;
        }
        return false;
    }
}
