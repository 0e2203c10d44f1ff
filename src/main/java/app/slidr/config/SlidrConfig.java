/*
 * Settings read by the slide panel and SwipeCallback. Only the listener and position can be set,
 * through Builder; every other field keeps the default given in the private constructor.
 */
package app.slidr.config;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class SlidrConfig {
    private float alpha;
    private int color;
    private float scrimAlpha;
    private float edgeOffset;
    private float shadowSize;
    private float distanceThreshold;
    private boolean edgeOnly;
    private SlidrListener listener;
    private float swipeSensitivity;
    private EdgePosition position;

    private SlidrConfig() {
        this.alpha = 1.0f;
        this.color = Color.BLACK;
        this.scrimAlpha = 0.8f;
        this.edgeOffset = 0f;
        this.shadowSize = 5f;
        this.distanceThreshold = 0.25f;
        this.edgeOnly = false;
        this.swipeSensitivity = 0.18f;
        this.position = EdgePosition.LEFT;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    /**
     * Multiplies by swipeSensitivity, fixed at 0.18, so a distance of 100 becomes 18.
     */
    public float scaleBySensitivity(float distance) {
        return distance * swipeSensitivity;
    }

    /**
     * May be null, since Builder need not set it; SwipeCallback checks before each call.
     */
    public SlidrListener getListener() {
        return listener;
    }

    public EdgePosition getPosition() {
        return position;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public float getEdgeOffset() {
        return edgeOffset;
    }

    public float getScrimAlpha() {
        return scrimAlpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public static class Builder {
        /**
         * Created once per Builder; the setters write straight into it.
         */
        private SlidrConfig config;

        public Builder() {
            config = new SlidrConfig();
        }

        /**
         * Returns the same instance each time, so setter calls after build also change configs
         * already returned.
         */
        public SlidrConfig build() {
            return config;
        }

        public Builder setListener(SlidrListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder setPosition(EdgePosition position) {
            config.position = position;
            return this;
        }
    }
}
