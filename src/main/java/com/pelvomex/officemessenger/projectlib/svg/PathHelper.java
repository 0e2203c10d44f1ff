package com.pelvomex.officemessenger.projectlib.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Draws a view's image clipped to a path fitted to the view's size. draw returns false while
 * there is no image, no size or no path, and the view then draws itself as usual.
 */
public abstract class PathHelper {
    protected Context context;
    protected Drawable drawable;
    protected int width;
    protected int height;
    private final Path clipPath = new Path();

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        clipPath.reset();
        Path path = createPath(width, height);
        if (path != null) {
            clipPath.set(path);
        }
    }

    /** The clip path for a view of this size, or null for none. */
    protected abstract Path createPath(int width, int height);

    public boolean draw(Canvas canvas) {
        if (drawable == null || width <= 0 || height <= 0 || clipPath.isEmpty()) {
            return false;
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        // Centre-crop: the image covers the view and keeps its aspect ratio.
        int iw = drawable.getIntrinsicWidth(), ih = drawable.getIntrinsicHeight();
        if (iw > 0 && ih > 0) {
            float scale = Math.max((float) width / iw, (float) height / ih);
            int dw = Math.round(iw * scale), dh = Math.round(ih * scale);
            drawable.setBounds((width - dw) / 2, (height - dh) / 2, (width + dw) / 2, (height + dh) / 2);
        } else {
            drawable.setBounds(0, 0, width, height);
        }
        drawable.draw(canvas);
        canvas.restoreToCount(save);
        return true;
    }
}
