/*
 * Edges or axes a panel may be swiped from; SlidrConfig defaults to LEFT.
 */
package app.slidr.config;

public enum EdgePosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    VERTICAL,
    HORIZONTAL
}
