/*
 * A full-screen dialog fragment, shared as one instance, that explains what will happen to a
 * chosen file or folder and then runs its download. show() picks a message and a button layout
 * from session flags, the expiry check, the APK install permission and whether a local copy
 * exists. Pressing download calls resetViews() to switch to the progress layout and hands the job
 * to TaskExecutor. FileRecord and ContentType events are wrapped into Messages for a main-looper
 * Handler, which then updates the percentage or shows an error. The instance registers with
 * EventBus in onCreate and unregisters when dismissed.
 */
package com.pelvomex.officemessenger.ui.base

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ErrorType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.WriteMode
import com.pelvomex.officemessenger.databinding.DownloadingBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.ContentType
import com.pelvomex.officemessenger.projectlib.data.FileKeysEvent
import com.pelvomex.officemessenger.projectlib.data.FileRecord
import com.pelvomex.officemessenger.projectlib.file.FileView
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct
import app.common.AndroidUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.Locale

class FileDownloadDialog : DialogFragment() {
    companion object {
        @Volatile
        private var instance: FileDownloadDialog? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FileDownloadDialog {
            if (peekInstance() == null) setInstance(FileDownloadDialog())

            return peekInstance() as FileDownloadDialog
        }

        private fun peekInstance(): FileDownloadDialog? {
            return instance
        }

        private fun setInstance(instance: FileDownloadDialog?) {
            FileDownloadDialog.instance = instance
        }

        /**
         * Entry point for the Handler's progress messages, which arrive here already on the main
         * thread.
         */
        private fun handleProgress(dialog: FileDownloadDialog, progress: Int) {
            dialog.updateProgress(progress)
        }

        /**
         * Entry point for the Handler's error messages, which are likewise delivered on the main
         * thread.
         */
        private fun handleState(dialog: FileDownloadDialog, errorType: ErrorType) {
            dialog.showStatus(errorType)
        }
    }

    /**
     * Set in onCreateView; touching it before the view exists throws
     * UninitializedPropertyAccessException, which is why show() calls showNow first.
     */
    private lateinit var binding: DownloadingBinding
    /**
     * Set by show() and read later by resetViews and by the Open button built in updateProgress.
     */
    private var fileView: FileView? = null

    /**
     * Bound to the main looper so that view changes caused by events on background threads run on
     * the UI thread.
     */
    private val handler: DownloadHandler = DownloadHandler(Looper.getMainLooper())

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog)

        // Pairs with the unregister in onDismiss, so events reach the dialog only while it is
        // alive.
        EventBus.getDefault().register(this)

        // Both session flags are cleared on creation; the Cancel button set up in resetViews turns
        // the update flag back on.
        SessionState.setUpdateAvailable(false)
        SessionState.setConnected(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DownloadingBinding.inflate(inflater, container, false)

        // A transparent window background means only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Default action only; show() and updateProgress replace this listener.
        binding.confirmButton.setOnClickListener { dismiss() }

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The isRegistered check prevents the exception EventBus throws when unregistering a
        // subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDismiss(dialog)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: FileRecord) {
        // Code 400 marks progress; the handler casts obj to Int, so FileRecord.index must arrive
        // as an Int.
        val message: Message = Message()
        message.what = 400
        message.obj = eEvent.index

        handler.sendMessage(message)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ContentType) {
        // Code 402 marks an error; the handler casts obj to ErrorType.
        val message: Message = Message()
        message.what = 402
        message.obj = eEvent.type

        handler.sendMessage(message)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: FileKeysEvent) {
        // Runs on the posting thread because @Subscribe uses the default thread mode, and it never
        // touches the views.
        val keys: ArrayList<Long> = eEvent.keys
        val name: String = eEvent.name
        val mode: Int = eEvent.mode

        // Each key gets its own task, with the flag choosing the folder or the file variant; an
        // empty list queues nothing.
        for (fileKey in keys) {
            if (eEvent.flag) {
                TaskExecutor.getInstance().downloadFolderEntry(fileKey, name, mode)
            } else {
                TaskExecutor.getInstance().downloadFileEntry(fileKey, name, mode)
            }
        }
    }

    /**
     * Values above 100 are clamped for display (130 shows "100%"), while values below 0 pass
     * through unchanged.
     */
    private fun updateProgress(progress: Int) {
        val percent: Int
        if (progress > 100) {
            percent = 100
        } else {
            percent = progress
        }

        // Tests the raw value, so the completed layout appears only when progress is exactly 100.
        // It makes the dialog cancelable again and offers Close or Open.
        if (progress == 100) {
            setCancelable(true)
            binding.closeButton.visibility = View.GONE
            binding.secondaryButton.setText(R.string.FileList_Download_Close)
            binding.secondaryButton.visibility = View.VISIBLE
            binding.secondaryButton.setOnClickListener {
                dismiss()
            }
            binding.confirmButton.setText(R.string.FileList_Download_Open)
            binding.confirmButton.visibility = View.VISIBLE
            binding.confirmButton.setOnClickListener {
                dismiss()

                val downloadRoot = PathConfig.downloadRoot
                // The path is built by plain string concatenation of the download root and the
                // file name, not by File(parent, child).
                val path = downloadRoot + fileView?.fileName

                ProjectUtil.openFilePath(activity, path)
            }
        }

        binding.percentText.text = String.format("%d%%", percent)
        binding.progressBar.progress = percent
    }

    /**
     * Switches to the progress layout at the start of a download. Setting isCancelable to false
     * keeps Back and outside taps from closing the dialog.
     */
    private fun resetViews() {
        isCancelable = false
        binding.confirmButton.visibility = View.GONE
        binding.confirmButton.visibility = View.GONE
        binding.secondaryButton.visibility = View.GONE
        binding.closeButton.visibility = View.VISIBLE
        binding.progressLayout.visibility = View.VISIBLE
        binding.closeButton.setText(R.string.Message_Delete_Alert_Cancel_Text)
        // The first tap sets the update flag and relabels the button as Close; only a second tap
        // dismisses the dialog.
        binding.closeButton.setOnClickListener {
            SessionState.setUpdateAvailable(true)
            binding.closeButton.setText(R.string.FileList_Download_Close)
            binding.closeButton.setOnClickListener {
                dismiss()
            }
        }
        binding.messageText.visibility = View.GONE
        binding.fileNameText.text = fileView?.fileName
        binding.percentText.text = "0%"
        binding.progressBar.progress = 0
    }

    /**
     * ErrorType values other than these three leave messageText as it was, yet it is still made
     * visible below.
     */
    private fun showStatus(errorType: ErrorType) {
        if (errorType == ErrorType.EXPIRE) {
            binding.messageText.setText(R.string.Notification_File_Download_Content_Delete)
        } else if (errorType == ErrorType.FILE_NAME_LONG) {
            binding.messageText.setText(R.string.FileList_Download_File_Too_Long)
        } else if (errorType == ErrorType.SOCKET_EXCEPTION) {
            binding.messageText.setText(R.string.Login_NetworkError)
        }

        // Hides the progress and leaves Close as the only action.
        binding.messageText.visibility = View.VISIBLE
        binding.progressLayout.visibility = View.GONE
        binding.secondaryButton.visibility = View.GONE
        binding.confirmButton.visibility = View.GONE
        binding.closeButton.setText(R.string.FileList_Download_Close)
        binding.closeButton.visibility = View.VISIBLE

        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Does nothing when activity is null. showNow commits synchronously, so onCreateView has
     * already run and binding is set before the next lines use it.
     */
    fun show(activity: FragmentActivity?, fileView: FileView, ignoreExpiry: Boolean) {
        if (activity == null) {
            return
        }

        if (!isVisible()) {
            val transactionManager: FragmentManager = activity.supportFragmentManager
            showNow(transactionManager, "FileDownLoading")
        }

        this.fileView = fileView

        // Returns the buttons to a baseline of Close only, because a reused instance may still
        // show buttons from an earlier call.
        binding.closeButton.setText(R.string.FileList_Download_Close)
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        binding.secondaryButton.visibility = View.GONE
        binding.closeButton.visibility = View.VISIBLE
        binding.confirmButton.visibility = View.GONE

        // Stays true below API 26 and for files that are not APKs; it is cleared only when this
        // app may not request package installs.
        var isUnknowns: Boolean = true

        if (AndroidUtils.getExtension(fileView.fileName) == "apk" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) isUnknowns = false
        }

        // The checks run in a fixed order and the first match wins: blocked download, then expiry,
        // then install permission, then file versus folder. For example, a file that is not a doc
        // preview gets the block message even if it is also expired.
        if (!SessionState.isMobileFileDownload() && !fileView.isDocPreview) {
            binding.messageText.setText(R.string.FileList_Download_Message_Block)
        } else if (fileView.fileKey <= SessionState.getStartTime() && !ignoreExpiry) {
            binding.messageText.setText(R.string.Notification_File_Download_Content_Expire)
        } else if (!isUnknowns) {
            binding.messageText.setText(R.string.Notification_Non_Market_App_Download_Content)
            binding.confirmButton.setText(R.string.Notification_Non_Market_App_Download_Content_Setting_Ok_Text)
            binding.confirmButton.visibility = (View.VISIBLE)
            binding.confirmButton.setOnClickListener {
                dismiss()

                // Opens the system page where the user can allow this package to install apps.
                val intentUnknown = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intentUnknown.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intentUnknown)
            }
        } else if (fileView.isFile) {
            // Reached when mobile download is off but the file is a doc preview; Open asks
            // MessageDispatcher for a preview instead of downloading.
            if (!SessionState.isMobileFileDownload() && fileView.isDocPreview) {
                binding.messageText.text = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Message_Preview), fileView.fileName, AndroidUtils.formatFileSize(fileView.fileSize)
                )
                binding.secondaryButton.setText(R.string.FileList_Download_Close)
                binding.secondaryButton.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener {
                    dismiss()
                }
                binding.closeButton.setText(R.string.FileList_Download_Open)
                binding.closeButton.visibility = View.VISIBLE
                binding.closeButton.setOnClickListener {
                    MessageDispatcher.getInstance().requestPreview(fileView.fileKey)

                    dismiss()
                }
            } else {
                // Checks for a local copy under the download root by file name.
                val file: File = File(PathConfig.downloadRoot, fileView.fileName)

                // With no local copy and no doc preview, only the download message is set;
                // otherwise an Open button is added.
                if (!file.exists() && !fileView.isDocPreview) {
                    binding.messageText.text = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Message), fileView.fileName, AndroidUtils.formatFileSize(fileView.fileSize)
                    )
                } else {
                    binding.messageText.text = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Message_Open), fileView.fileName, AndroidUtils.formatFileSize(fileView.fileSize)
                    )
                    binding.secondaryButton.setText(R.string.FileList_Download_Close)
                    binding.secondaryButton.visibility = View.VISIBLE
                    binding.secondaryButton.setOnClickListener {
                        dismiss()
                    }
                    binding.closeButton.setText(R.string.FileList_Download_Open)
                    binding.closeButton.visibility = View.VISIBLE
                    binding.closeButton.setOnClickListener {
                        // Open the local copy if present, otherwise request it
                        if (file.exists()) {
                            ProjectUtil.openFile(activity, file)
                        } else {
                            MessageDispatcher.getInstance().requestPreview(fileView.fileKey)
                        }

                        dismiss()
                    }
                }
                // Every file that reaches this branch gets the download button, whether or not a
                // local copy exists.
                binding.confirmButton.setText(R.string.FileList_Download_OK)
                binding.confirmButton.visibility = View.VISIBLE
                binding.confirmButton.setOnClickListener {
                    resetViews()
                    // resetViews runs first so the progress layout is in place before progress
                    // events arrive.
                    TaskExecutor.getInstance().downloadFile(fileView.fileKey, true, ignoreExpiry)
                }
                // Overwrites any Close action that secondaryButton received above, so this branch
                // ends with secondaryButton acting as Forward.
                binding.secondaryButton.setText(R.string.Message_Receive_Menu_Forwarding)
                binding.secondaryButton.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener {
                    dismiss()
                    // The current task is stored before MessageSendAct starts; the intent carries
                    // the file key and the FILE_FORWARDING write mode.
                    SessionState.setCurrentTask(fileView)

                    val intent = Intent(activity, MessageSendAct::class.java)
                    intent.putExtra(ExtraKey.MESSAGE_KEY.name, fileView.fileKey)
                    intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.FILE_FORWARDING.name)
                    activity.startActivity(intent)
                }
            }
        } else if (File(PathConfig.downloadRoot, fileView.fileName).exists()) {
            if (SessionState.isConnected()) {
                binding.messageText.setText(R.string.FileList_Download_Folder_Message_Dup)
                binding.secondaryButton.setText(R.string.FileList_Download_Close)
                binding.secondaryButton.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener {
                    dismiss()
                }
                binding.closeButton.setText(R.string.FileList_Download_Open)
                binding.closeButton.visibility = View.VISIBLE
                binding.closeButton.setOnClickListener {
                    dismiss()

                    // Opens the file explorer in check mode on the local folder of the same name.
                    val intent = Intent(activity, FileExplorerAct::class.java)
                    intent.putExtra(ExtraKey.IS_CHECK_MODE.name, true)
                    intent.putExtra(ExtraKey.FOLDER_NAME.name, fileView.fileName)
                    activity.startActivity(intent)
                }
            } else {
                binding.messageText.text = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Folder_Message_Open), fileView.fileName, AndroidUtils.formatFileSize(fileView.fileSize))
                binding.confirmButton.setText(R.string.FileList_Download_OK)
                binding.confirmButton.visibility = View.VISIBLE
                binding.confirmButton.setOnClickListener {
                    resetViews()
                    TaskExecutor.getInstance().downloadFolder(fileView.fileKey, ignoreExpiry)
                }
                binding.secondaryButton.setText(R.string.Message_Receive_Menu_Forwarding)
                binding.secondaryButton.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener {
                    dismiss()
                    SessionState.setCurrentTask(fileView)

                    val intent = Intent(activity, MessageSendAct::class.java)
                    intent.putExtra(ExtraKey.MESSAGE_KEY.name, fileView.fileKey)
                    intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.FILE_FORWARDING.name)
                    activity.startActivity(intent)
                }
                binding.closeButton.setText(R.string.FileList_Download_Open)
                binding.closeButton.visibility = View.VISIBLE
                binding.closeButton.setOnClickListener {
                    dismiss()

                    val intent = Intent(activity, FileExplorerAct::class.java)
                    intent.putExtra(ExtraKey.IS_CHECK_MODE.name, true)
                    intent.putExtra(ExtraKey.FOLDER_NAME.name, fileView.fileName)
                    activity.startActivity(intent)
                }
            }
        } else if (SessionState.isConnected()) {
            binding.messageText.setText(R.string.FileList_Download_Folder_Message_Dup)
        } else {
            // A folder with no local copy while not connected offers download and forwarding.
            binding.messageText.text = String.format(Locale.getDefault(), activity.getString(R.string.FileList_Download_Folder_Message), fileView.fileName, AndroidUtils.formatFileSize(fileView.fileSize))
            binding.confirmButton.setText(R.string.FileList_Download_OK)
            binding.confirmButton.visibility = View.VISIBLE
            binding.confirmButton.setOnClickListener {
                resetViews()
                TaskExecutor.getInstance().downloadFolder(fileView.fileKey, ignoreExpiry)
            }
            binding.secondaryButton.setText(R.string.Message_Receive_Menu_Forwarding)
            binding.secondaryButton.visibility = View.VISIBLE
            binding.secondaryButton.setOnClickListener {
                dismiss()
                SessionState.setCurrentTask(fileView)

                val intent = Intent(activity, MessageSendAct::class.java)
                intent.putExtra(ExtraKey.MESSAGE_KEY.name, fileView.fileKey)
                intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.FILE_FORWARDING.name)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Inner, so it can reach the dialog that owns it. The looper!! throws NullPointerException if
     * it is given null, but the dialog always passes the main looper.
     */
    inner class DownloadHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            val what = msg.what

            // 400: download progress, 402: download error
            if (what == 400) {
                // Throws ClassCastException if obj is not an Int.
                handleProgress(this@FileDownloadDialog, msg.obj as Int)
            } else if (what == 402) {
                handleState(this@FileDownloadDialog, msg.obj as ErrorType)
            }
        }
    }
}
