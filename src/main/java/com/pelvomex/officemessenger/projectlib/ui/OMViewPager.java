/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, both touch hooks return
 * false.
 */
package com.pelvomex.officemessenger.projectlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OMViewPager extends ViewPager {
    private boolean pagingEnabled = true;

	public OMViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit means the base pager never sees the event while disabled, so swipes
        // neither get intercepted nor move pages.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean isEnabled) {
        pagingEnabled = isEnabled;
    }
}
