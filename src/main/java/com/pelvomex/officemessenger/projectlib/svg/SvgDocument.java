package com.pelvomex.officemessenger.projectlib.svg;

import android.graphics.Path;
import android.graphics.RectF;

/** The outline of an SVG file (all its paths in one Path) and the box it is drawn in. */
public class SvgDocument {
    public final Path path = new Path();
    public final RectF viewBox = new RectF();
}
