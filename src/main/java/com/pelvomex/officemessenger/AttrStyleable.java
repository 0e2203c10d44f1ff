package com.pelvomex.officemessenger;

/**
 * The theme colours the screens read with obtainStyledAttributes, by index: 3 the theme's accent
 * (tints, counts), 6 the primary colour, 7 its dark variant, 12 the unread marker. Sorted by id,
 * as obtainStyledAttributes requires.
 */
public final class AttrStyleable {
    public static final int[] THEME_ATTRS = {
            android.R.attr.colorForeground,
            android.R.attr.colorBackground,
            android.R.attr.textColorPrimary,
            android.R.attr.colorControlActivated,
            android.R.attr.colorButtonNormal,
            android.R.attr.colorControlHighlight,
            android.R.attr.colorPrimary,
            android.R.attr.colorPrimaryDark,
            android.R.attr.colorAccent,
            android.R.attr.colorEdgeEffect,
            android.R.attr.colorBackgroundFloating,
            android.R.attr.titleTextColor,
            android.R.attr.colorSecondary,
    };
}
