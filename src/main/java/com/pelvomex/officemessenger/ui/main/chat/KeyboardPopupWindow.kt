/*
 * Measures the on-screen keyboard's height and reports it. An invisible popup, zero pixels wide
 * and full height, is shown on the activity's decor view, and its window resizes with the soft
 * keyboard. After each layout of the popup's content, and after a 100 ms delay, the popup's
 * visible frame is compared with the decor view's. A positive difference is saved in SettingsStore
 * for the current orientation, and every difference is passed to the listener. getKeyboardHeight
 * later reads the saved value back.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.pelvomex.officemessenger.projectlib.SettingsStore

class KeyboardPopupWindow(private val activity: Activity) : PopupWindow(activity)
{
	var keyboardListener: KeyboardListener? = null

	//1.Interface Declarations ------------------------------------------------------------------------------
	interface KeyboardListener
	{
		fun onKeyboardChanged(height: Int, orientation: Int)
	}

	//2.Private variables -------------------------------------------------------------------------------------
	private var decorView: View? = null
	/**
	 * A plain, empty View serves as the popup's content; only its window's visible frame is
	 * measured.
	 */
	private val contentView: View? = View(activity)

	//3.Initialize -------------------------------------------------------------------------------------------
	init
	{
		setContentView(contentView)
		//softInputMode ------------------------------------------------------------------------------------
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
		// The popup must take part in input-method layout, so that its window shrinks when the
		// keyboard opens.
		setInputMethodMode(INPUT_METHOD_NEEDED)
		//Set the width -------------------------------------------------------------------------------------
		width = 0
		// Zero width keeps the popup from covering anything, and full height lets any shrink of
		// its frame match the keyboard.
		height = WindowManager.LayoutParams.MATCH_PARENT
		contentView?.viewTreeObserver
			?.addOnGlobalLayoutListener {
				// Each layout pass queues a check on the looper of the thread that runs the
				// callback, 100 ms later.
				Handler().postDelayed({ checkKeyboardHeight() }, 100)
			}
		showAtDecorView()
	}

	//4.Current screen orientation-------------------------------------------------------------------------------
	private val orientation: Int
		get() = activity.resources.configuration.orientation

	//5.Methods --------------------------------------------------------------------------------------------
	//Checks the keyboard height-----------------------------------------------------------------------------
	private fun checkKeyboardHeight()
	{
		val r = Rect()
		val r1 = Rect()
		contentView?.getWindowVisibleDisplayFrame(r)
		decorView?.getWindowVisibleDisplayFrame(r1)
		// Example: decor frame 1920 tall, popup frame 1100 tall gives 820. With the keyboard
		// closed the frames match and the result is 0.
		val height = r1.height() - r.height()
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (height > 0)
			{
				SettingsStore.setKeyboardPortHeight(height)
			}
		}
		else
		{
			if (height > 0)
			{
				SettingsStore.setKeyboardLandHeight(height)
			}
		}
		// The listener is called even when the height is 0 or less, so it also learns that the
		// keyboard closed. The stored value is left as it was.
		notifyKeyboardChanged(height, orientation)
	}

	//Notifies the keyboard height change---------------------------------------------------------------------------
	private fun notifyKeyboardChanged(height: Int, orientation: Int)
	{
		keyboardListener?.onKeyboardChanged(height, orientation)
	}

	//6.Show -------------------------------------------------------------------------------------
	private fun showAtDecorView()
	{
		// The guard stops a second showing. Posting to the decor view runs showAtLocation from its
		// queue rather than during construction.
		if (!isShowing)
		{
			setBackgroundDrawable(ColorDrawable(0))
			decorView = activity.window.decorView
			//Show it -----------------------------------------------------------------------------------------
			decorView?.post { showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0) }
		}
	}

	//8.Release -------------------------------------------------------------------------------------------------
	fun release()
	{
		// The listener is cleared first, so checks already posted still run but reach nobody.
		keyboardListener = null
		dismiss()
	}

	//9.Get keyboard height-------------------------------------------------------------------------------------
	fun getKeyboardHeight(): Int =
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			/**
			 * Returns the last positive height saved for this orientation, even while the keyboard
			 * is closed.
			 */
			SettingsStore.getKeyboardLandHeight()
		else
			SettingsStore.getKeyboardPortHeight()
}
