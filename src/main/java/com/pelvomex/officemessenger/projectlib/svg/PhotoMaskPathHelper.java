/*
 * Supplies PathHelper's clip path from an SVG outline. createPath loads the parsed raw resource
 * through SvgCache, then maps it from its viewBox onto the view's rectangle.
 */
package com.pelvomex.officemessenger.projectlib.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/** Clips to the outline of an SVG raw resource, stretched over the view. */
public class PhotoMaskPathHelper extends PathHelper {
    private final int maskResId;

    public PhotoMaskPathHelper(int maskResId) {
        this.maskResId = maskResId;
    }

    @Override
    protected Path createPath(int width, int height) {
        // context is set only by init, so before init no path is made and draw falls back to
        // normal drawing.
        if (context == null) {
            return null;
        }
        SvgDocument svg = SvgCache.loadSvg(context, maskResId);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so the mask's aspect ratio is not kept.
        matrix.setRectToRect(svg.viewBox, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        // The outline is transformed on a copy, so svg.path keeps its viewBox coordinates.
        Path path = new Path(svg.path);
        path.transform(matrix);
        return path;
    }
}
