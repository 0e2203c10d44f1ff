/*
 * An image view that hands its drawing to a path helper built from a raw resource. The helper is
 * kept told of the view's size and current drawable, and the view falls back to normal drawing
 * when the helper does not paint.
 */
package com.pelvomex.officemessenger.projectlib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.svg.PathHelper;
import com.pelvomex.officemessenger.projectlib.svg.PhotoMaskPathHelper;

public class SquircleView extends AppCompatImageView {

    private PathHelper pathHelper;

    public SquircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPathHelper(context, attrs, 0);
    }

    private void initPathHelper(Context context, AttributeSet attrs, int defStyle) {
        getPathHelper().init(context, attrs, defStyle);
    }

    /**
     * Creating the helper on first use lets every override below reach it, even if one is called
     * before the constructor body runs. It is protected so a subclass can supply a different
     * helper.
     */
    protected PathHelper getPathHelper() {
        if (pathHelper == null) {
            pathHelper = new PhotoMaskPathHelper(R.raw.photo_mask);
        }

        return pathHelper;
    }

    @Override
	public void onDraw(Canvas canvas) {
		if (!getPathHelper().draw(canvas)) {
			// path helper 가 그리지 않은 경우 기본 그리기
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // The helper is given the new size only after the base class has handled the change.
        getPathHelper().setSize(w, h);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

        // This passes getDrawable() rather than the bitmap, so all three setters give the helper
        // the drawable the base class now holds.
        getPathHelper().setDrawable(getDrawable());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

        getPathHelper().setDrawable(getDrawable());
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

        getPathHelper().setDrawable(getDrawable());
	}
}
