/*
 * A full-screen dialog for choosing the system, light or dark theme. When its view is created it
 * ticks the box matching the mode stored in SettingsStore. Tapping a row stores the new mode,
 * re-ticks the boxes, calls ProjectUtil.applyNightMode, dismisses the dialog and then calls the
 * listener. The showing flag is shared by show, showDarkMode, dismiss and onDismiss. A second show
 * while the dialog is open is ignored, and dismiss while it is closed does nothing.
 */
package com.pelvomex.officemessenger.ui.main.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ThemeMode
import com.pelvomex.officemessenger.databinding.DarkModeViewBinding
import com.pelvomex.officemessenger.projectlib.OnDismissListener
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SettingsStore

class DarkModeDialog(private val listener: OnDismissListener): DialogFragment() {
    /**
     * The framework needs a no-argument constructor to re-create a fragment. This one installs a
     * listener that does nothing, so a restored dialog notifies no one when a mode is chosen.
     */
    constructor() : this(OnDismissListener {})
    private lateinit var binding: DarkModeViewBinding
    /**
     * Guards against adding the dialog twice. It is set by show/showDarkMode and cleared in
     * dismiss() and onDismiss().
     */
    private var showing = false
    private fun updateCheckedState(){
        // Exactly one box ends up checked: LIGHT checks the second, DARK the first, and SYSTEM or
        // any other value the third. For example, a stored DARK gives first=true, second=false,
        // third=false.
        when(SettingsStore.getDarkModeType()){
            ThemeMode.LIGHT -> {
                binding.thirdCheck.setChecked(false)
                binding.secondCheck.setChecked(true)
                binding.firstCheck.setChecked(false)
            }
            ThemeMode.DARK -> {
                binding.thirdCheck.setChecked(false)
                binding.secondCheck.setChecked(false)
                binding.firstCheck.setChecked(true)
            }
            else -> {
                binding.thirdCheck.setChecked(true)
                binding.secondCheck.setChecked(false)
                binding.firstCheck.setChecked(false)
            }
        }
    }
    private fun onSystemClicked(view: View) {
        SettingsStore.setDarkModeType(ThemeMode.SYSTEM)
        applyThemeAndDismiss()
    }
    private fun onLightClicked(view: View) {
        SettingsStore.setDarkModeType(ThemeMode.LIGHT)
        applyThemeAndDismiss()
    }
    private fun onDarkClicked(view: View) {
        SettingsStore.setDarkModeType(ThemeMode.DARK)
        applyThemeAndDismiss()
    }
    private fun applyThemeAndDismiss(){
        // The boxes are re-ticked before dismiss. The listener runs last, after the stored mode
        // and the night mode have already been updated.
        updateCheckedState()
        ProjectUtil.applyNightMode()
        dismiss()
        listener.onDismiss()
    }

    override fun dismiss() {
        // Uses the state-loss variant so dismissing after state is saved does not throw; other
        // exceptions go to LogHelper.logError.
        if (showing) {
            showing = false
            try {
                super.dismissAllowingStateLoss()
            } catch (ex: Exception) {
                LogHelper.logError(ex)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Back press or an outside touch closes the dialog without going through dismiss().
        // Resetting the flag here keeps a stale true from blocking the next show.
        showing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DarkModeViewBinding.inflate(inflater, container, false).apply{
            thirdLayout.setOnClickListener(::onSystemClicked)
            secondLayout.setOnClickListener(::onLightClicked)
            firstLayout.setOnClickListener(::onDarkClicked)
        }
        // This must come after binding is assigned, because updateCheckedState reads the binding.
        updateCheckedState()
        return binding.root
    }
    override fun show(manager: FragmentManager, tag: String?) {
        if (showing) return
        showing = true
        try {
            val ft = manager.beginTransaction()
            // Removing and re-adding in one transaction lets an instance that is still attached be
            // shown again. commitAllowingStateLoss avoids the exception a plain commit throws once
            // state is saved.
            if (isAdded) ft.remove(this)
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            // Resetting the flag keeps a failed show from leaving the dialog marked as open.
            showing = false
            LogHelper.logError(ex)
        }
    }

    fun showDarkMode(fragmentManager: FragmentManager) {
        if (showing) return
        showing = true
        try {
            // This goes through DialogFragment.show rather than the override above. A failure is
            // logged and the flag is undone.
            super.show(fragmentManager, "darkMode")
        } catch (ex: Exception) {
            showing = false
            LogHelper.logError(ex)
        }
    }
}
