/*
 * A full-screen loading dialog with an animated icon that back presses cannot close. An isShowing
 * flag makes repeated show calls do nothing until dismiss runs. The flag is set before the
 * fragment is added and cleared again if adding throws. dismiss clears the flag, stops the
 * animation and removes the dialog while allowing state loss.
 */
package com.pelvomex.officemessenger.ui.base

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.LayoutLoadingBinding

/**
 * 로딩 Dialog Fragment
 */
class LoadingDialog : DialogFragment() {
    private var binding: LayoutLoadingBinding? = null
    private var isShowing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog)
        setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutLoadingBinding.inflate(inflater, container, false)
        // The icon's background must be an AnimationDrawable. It is started here because the
        // binding only exists from this point on, so on first use the starts in showLoading and
        // show find a null binding.
        val draw = binding?.iconView?.background as AnimationDrawable
        draw.start()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        return binding?.root
    }

    /**
     * The flag turns true as soon as a show is attempted, before the dialog appears on screen.
     */
    val isShowingState: Boolean
        get() = isShowing

    /**
     * Calls DialogFragment's own show, bypassing the override below. An exception is logged and
     * leaves the dialog not showing.
     */
    fun showLoading(manager: FragmentManager) {
        if (isShowing) {
            return
        }

        isShowing = true
        try {
            super.show(manager, "loading")
            (binding?.iconView?.background as AnimationDrawable?)?.start()

        } catch (e: Exception) {
            isShowing = false
            LogHelper.logError(e)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (isShowing)  {
            return
        }

        isShowing = true
        try {
            val transaction = manager.beginTransaction()
            // Removing the fragment first lets the same instance be added again in one transaction
            // while it is still attached.
            if(isAdded) {
                transaction.remove(this) // fragment가 이미 추가되어 있다면, fragment remove
            }
            transaction.add(this, tag) // fragment 추가 후 commitAllowingStateLoss() 해줘야 함
            // Allowing state loss lets this commit run after the host has saved its state, where a
            // plain commit would throw.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            isShowing = false
            LogHelper.logError(e)
        }
        (binding?.iconView?.background as AnimationDrawable?)?.start()
    }

    override fun dismiss() {
        // dismiss acts only after a show, so a second dismiss, or one without a show, is ignored.
        if (isShowing) {
            isShowing = false
            val draw = binding?.iconView?.background
            if (draw != null)
                (draw as AnimationDrawable).stop()
            try {
                super.dismissAllowingStateLoss()
            } catch (e: Exception) {
                LogHelper.logError(e)
            }
        }
    }


}
