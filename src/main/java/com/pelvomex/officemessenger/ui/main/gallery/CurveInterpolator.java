/*
 * Eases progress with f(t) = 1 - anchor^(-t) + duration*t; f(0) is 0, and scale divides by f(1) so
 * input 1 gives exactly 1.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.animation.TimeInterpolator;

public class CurveInterpolator implements TimeInterpolator {
    private final int anchor, duration;
    private final float scale;

    public CurveInterpolator(int anchor, int duration) {
        this.anchor = anchor;
        this.duration = duration;
        // Example: anchor 2, duration 0 gives f(1) = 0.5, so scale is 2.
        this.scale = 1 / easeCurve(1, anchor, duration);
    }

    private static float easeCurve(float t, int a, int d) {
        return (float) (-Math.pow(a, -t)) + 1 + d * t;
    }

    @Override
    public float getInterpolation(float input) {
        return easeCurve(input, anchor, duration) * scale;
    }
}
