/*
 * Turns flings on a view into swipe callbacks. The touch listener feeds every event to a
 * GestureDetector whose listener classifies the fling by its dominant velocity axis, and only a
 * swipe to the right calls the OnDoneCallback.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener
{
	private final GestureDetector gestureDetector;
	private OnDoneCallback swipeHandler;

	public SwipeDetector(Context context, OnDoneCallback swipeHandler)
	{
		this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
		this.swipeHandler = swipeHandler;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return(gestureDetector.onTouchEvent(event));
	}

	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning false means the gesture detector does not claim the down event, so onTouch
			// reports it as unhandled.
			return(false);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean result = false;

			// Flings slower than 100 px/s on both axes are ignored; otherwise the larger axis
			// decides, e.g. velocities (300, -120) count as a swipe to the right.
			if(Math.abs(velocityX) >= 100 || Math.abs(velocityY) >= 100)
			{
				if(Math.abs(velocityX) > Math.abs(velocityY))
				{
					if(velocityX >= 0.0f)
					{
						Log.i("TAG", "swipe right");

						if(null != swipeHandler)
						{
							swipeHandler.onDone();
						}
					}
					else
					{
						Log.i("TAG", "swipe left");
					}
				}
				else
				{
					if(velocityY >= 0.0f)
					{
						Log.i("TAG", "swipe down");
					}
					else
					{
						Log.i("TAG", "swipe up");
					}
				}
			}

			// Always false, so a fling is never reported as consumed.
			return(result);
		}
	}
}
