/*
 * A full-screen progress dialog for a file transfer that back presses cannot close; getInstance
 * hands out one shared instance. Callers open it with showProgress, update it with updateProgress,
 * and close it with dismissProgress, or the user taps the cancel view. Each reset passes the
 * transfer ID to SessionState as the last sync time and resets the elapsed time.
 */
package com.pelvomex.officemessenger.ui.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.DialogFileLoadingBinding
import com.pelvomex.officemessenger.projectlib.SessionState

class FileLoadingDialog : DialogFragment() {
    private var binding: DialogFileLoadingBinding? = null
    /**
     * showProgress sets these after showNow returns. The reset that onCreate runs during showNow
     * therefore uses the old values, which are 0 the first time.
     */
    private var transferId: Long = 0
    private var totalSize: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog)
        // Back presses and outside touches do not close the dialog; only the cancel view or
        // dismissProgress does.
        setCancelable(false)
        resetProgress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = DialogFileLoadingBinding.inflate(inflater, container, false)
        binding = view

        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        binding?.cancelView?.setOnClickListener { dismiss() }

        return binding!!.root
    }

    /**
     * Shows the dialog at once unless it is added already, then records the transfer and size.
     * Before onCreateView runs, binding is null and the text resets are skipped.
     */
    fun showProgress(manager: FragmentManager, transferId: Long, size: Long) {

        if (!isAdded)
            showNow(manager, "FileLoading")

        totalSize = size
        this.transferId = transferId
        resetProgress()
    }

    fun dismissProgress() {
        dismiss()
    }

    fun updateProgress(progress: Int, count: Int) {
        var progress2 = progress
        // Only values above 100 are clamped: 130 shows as 100%, while 45 stays 45%.
        if (progress > 100)
            progress2 = 100

        // Here the total reads " / size", but after a reset it shows the bare size. For example,
        // with size 10 and count 3 the views read "3" and " / 10".
        binding?.totalView?.text = " / $totalSize"
        binding?.titleView?.setText(R.string.message_upload_file_title_text)
        binding?.countView?.text = count.toString()
        binding?.percentView?.text = "$progress2%"
        binding?.progressBar?.progress = progress2
    }

    private fun resetProgress() {

        SessionState.setLastSyncTime(transferId)
        SessionState.resetElapsedTime()

        binding?.totalView?.text = "$totalSize"
        binding?.titleView?.setText(R.string.message_upload_file_title_text)
        binding?.countView?.text = "1"
        binding?.percentView?.text = "0%"
        binding?.progressBar?.progress = 0
    }

    companion object {

        @Volatile
        private var instance: FileLoadingDialog? = null

        @Synchronized
        fun getInstance(): FileLoadingDialog {
            // Because this method is synchronized, two first calls at the same time still create a
            // single dialog.
            if (instance == null)
                instance = FileLoadingDialog()

            return instance!!
        }
    }
}
