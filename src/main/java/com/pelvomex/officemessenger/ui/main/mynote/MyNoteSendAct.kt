/*
 * Composes a personal note with a subject, a rich-text body and attached files, either as a new
 * note or, in modify mode, as an edit of the note with id noteId. Attachments arrive as local
 * paths from the camera, gallery, video chooser, file explorer and file list screens through
 * onActivityResult, and all of them land in shared_file_list. On send, sendNote and
 * FileUploadedEvent take turns: one file goes up per call, each returned key is appended to
 * share_forwarding_list, and the note is dispatched once the two lists are the same length. A
 * NoteChangedEvent whose id matches m_count closes the screen. Unsent text and files are stored as
 * JSON in SettingsStore when state is saved, restored by restoreDraft, and cleared in finish;
 * onGlobalLayout tracks the keyboard height so the emoticon popup can take its size.
 */
package com.pelvomex.officemessenger.ui.main.mynote

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.FileProvider
import app.common.AndroidUtils
import com.google.gson.Gson
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.NoteDraft
import com.pelvomex.officemessenger.constants.NotifyType
import com.pelvomex.officemessenger.databinding.ChatPopupWindowBinding
import com.pelvomex.officemessenger.databinding.RichEditorBindingBase
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.UploadProgressEvent
import com.pelvomex.officemessenger.projectlib.data.FileUploadedEvent
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent
import com.pelvomex.officemessenger.projectlib.data.ServerErrorEvent
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import com.pelvomex.officemessenger.ui.base.FileLoadingDialog
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonGridAdapter
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonPopupFrag
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem
import com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct
import org.greenrobot.eventbus.Subscribe
import yuku.ambilwarna.AmbilWarnaDialog
import java.io.File
import java.util.Locale

/**
 * Registers itself as the click, touch, dialog action, global layout and emoticon listener, so one
 * instance handles input from every widget and popup on the screen.
 */
class MyNoteSendAct : BaseActivity<BaseViewModel, RichEditorBindingBase>(BaseViewModel::class.java),
    View.OnClickListener,
    ProjectDialogs.ActionListener,
    View.OnTouchListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    EmoticonGridAdapter.OnEmoticonClickListener {

    /**
     * True after a touch-up on the subject field; while it is set, onGlobalLayout skips all
     * keyboard handling until the body is touched or the screen turns to landscape.
     */
    private var titleTouched = false

    /**
     * Created in initViews with popupHeight, which is still 0 then; showEmoticonPopup resizes it
     * before each show.
     */
    private lateinit var mPopupWindow: PopupWindow

    /**
     * Equals the last nonzero keyboard height seen in onGlobalLayout, so the emoticon panel opens
     * at the same height as the keyboard it replaces.
     */
    private var popupHeight = 0
    private var keyboardVisible = false
    /**
     * Kept between layout passes so a drop in keyboard height can be detected; 0 until the first
     * pass.
     */
    private var lastKeyboardHeight = 0

    private lateinit var emoticonFragment: EmoticonPopupFrag
    /**
     * Cleared once a move goes more than 15 px from the touch-down point on both axes.
     */
    private var isTap = false
    private var touchDownX = 0f
    private var touchDownY = 0f
    private val popupBinding by lazy { ChatPopupWindowBinding.inflate(LayoutInflater.from(this)) }
    /**
     * Local paths of the files to upload, in upload order; the pickers keep it at 20 entries or
     * fewer.
     */
    private var shared_file_list: ArrayList<String> = ArrayList()
    /**
     * Server file keys; in modify mode these are the note's current attachments, otherwise one key
     * per uploaded entry of shared_file_list, at the same index.
     */
    private val share_forwarding_list: ArrayList<Long> = ArrayList()
    /**
     * Request code of the latest dispatch; a NoteChangedEvent finishes the screen only when its id
     * matches this value.
     */
    private var m_count = AndroidUtils.randomRequestCode()
    private var noteId = 0L
    private var contentHtml = ""
    private var sendMode = NotifyType.NONE
    private var textColor = Color.BLACK
    /**
     * Editor font size step, held between 1 and 7 by the size buttons.
     */
    private var fontSize = 3
    /**
     * Target path of the last camera capture, read back when request 84 returns.
     */
    private var cameraFilePath = ""

    private fun getTextColor(): Int {
        return textColor
    }

    private fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    override val titleRes: Int get() {
        return R.string.MyNote_Send_Title
    }

    /**
     * Touch listeners on the subject and body fields feed titleTouched, which controls whether
     * onGlobalLayout reacts to keyboard changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        binding.etInfoTitle.setOnTouchListener(this)
        binding.tvFile.setOnClickListener(this)
        binding.ivRegFile.setOnClickListener(this)
        binding.etContents.setEditorFontSize(15)
        binding.etContents.setOnTouchListener(this)
        binding.etContents.setInputEnabled(true)
        binding.etContents.setIsSend(false)
        binding.etContents.setIsEdite(false)
        binding.etContents.setPlaceholder(getString(R.string.Message_Send_Hint))
        // The new text is passed on, but onEditorTextChanged only asks the editor for its state
        // and does not read the argument.
        binding.etContents.setOnTextChangeListener {
            onEditorTextChanged(it)
        }

        // The formatting menu starts hidden, and the editor toggle button opens and closes it.
        binding.cvEditContents.llEditorMenu.visibility = View.GONE
        binding.cvEditContents.ibActionDefault.setOnClickListener(this)
        binding.cvEditContents.ibActionBold.setOnClickListener(this)
        binding.cvEditContents.ibActionItalic.setOnClickListener(this)
        binding.cvEditContents.ibActionStrikethrough.setOnClickListener(this)
        binding.cvEditContents.ibActionUnderline.setOnClickListener(this)
        binding.cvEditContents.ibActionFontSizeUp.setOnClickListener(this)
        binding.cvEditContents.ibActionFontSizeDown.setOnClickListener(this)
        binding.cvEditContents.ibActionTxtColor.setOnClickListener(this)
        binding.cvEditContents.ibActionInsertLink.setOnClickListener(this)
        binding.cvEditContents.ibActionEmoticon.isSelected = false
        binding.cvEditContents.ibActionEmoticon.visibility = View.GONE
        binding.cvEditContents.ibActionEditor.setOnClickListener(this)
        binding.cvEditContents.ibActionEditor.isSelected = false
        // a long press opens the full-screen editor on the body (its result: 86)
        binding.cvEditContents.ibActionEditor.setOnLongClickListener {
            // The body HTML is compressed before it goes into the extra, and the result for 86 is
            // decompressed the same way.
            startActivityForResult(Intent(this, MessageEditorAct::class.java)
                .putExtra("Html", ProjectUtil.compressString(binding.etContents.html)), 86)
            true
        }
        binding.etContents.setOnDecorationChangeListener { text, styles ->
            onDecorationChanged(text, styles)
        }
        // Every layout pass of the content view calls onGlobalLayout, which is how keyboard
        // showing and hiding is noticed.
        window.decorView.findViewById<View>(android.R.id.content).viewTreeObserver
            .addOnGlobalLayoutListener(this)

        // -1 is MATCH_PARENT, so the placeholder fills the width at popupHeight, which is 0 at
        // this point.
        binding.llItemEmoticon.setLayoutParams(LinearLayout.LayoutParams(-1, popupHeight))
        popupBinding.llPopupCamera.setOnClickListener(this)
        popupBinding.llPopupPhoto.setOnClickListener(this)
        popupBinding.llPopupVideo.setOnClickListener(this)
        popupBinding.llPopupFile.setOnClickListener(this)
        // The emoticon fragment must already be in the layout under llItemEmoticon, or this cast
        // throws.
        emoticonFragment = supportFragmentManager.findFragmentById(R.id.llItemEmoticon) as EmoticonPopupFrag
        emoticonFragment.setEmoticonListener(this, this)

        mPopupWindow = PopupWindow(popupBinding.root, -1, popupHeight, false)
        // Loading the existing note is posted as message 3 rather than run here, so
        // handleUiMessage does it on a later pass of the message loop.
        this.uiHandler.sendEmptyMessage(3)

        // Draft values are applied after the message is posted, so any fields the note load sets
        // later overwrite the draft's subject and body.
        restoreDraft()
    }

    /**
     * Reads the JSON draft from SettingsStore and restores files, body and subject, each only when
     * present. A draft that fails to parse is logged and ignored, which leaves the screen
     * unchanged.
     */
    private fun restoreDraft() {
        SettingsStore.getNewNote()?.let { note ->
            try {
                val noteDao = Gson().fromJson(note, NoteDraft::class.java)
                noteDao?.let { draft ->
                    draft.fileList?.let { fileList ->
                        if (fileList.size > 0) {
                            shared_file_list.clear()
                            shared_file_list.addAll(fileList)
                            updateFileInfo()
                        }
                    }

                    draft.html?.let { html ->
                        binding.etContents.html = html
                    }

                    draft.subject?.let { subject ->
                        binding.etInfoTitle.setText(subject)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override val layoutRes: Int get() {
        return R.layout.activity_mynote_send
    }

    /**
     * Clearing the stored draft here means that any path leaving through finish, including a send
     * or a discard, leaves no draft behind.
     */
    override fun finish() {
        SettingsStore.setNewNote(null)
        super.finish()
    }

    /**
     * Portrait shows the bottom button row. Landscape hides it, shows the title row and resets
     * titleTouched, so keyboard tracking in onGlobalLayout starts again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.llButton.visibility = View.VISIBLE
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.llButton.visibility = View.GONE
            binding.llTitle.visibility = View.VISIBLE
            this.titleTouched = false
        }
        if (binding.cvEditContents.ibActionEmoticon.isSelected) {
            binding.cvEditContents.ibActionEmoticon.isSelected = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key gives 0, and NotifyType.fromName maps the notification extra to the send
        // mode that decides between modify and send in sendNote.
        noteId = intent.getLongExtra(ExtraKey.KEY.name, 0)
        sendMode = NotifyType.fromName(intent.getStringExtra(ExtraKey.FCM_NOTIFICATION.name))
        // Both extras are taken off the intent once they are read.
        intent.removeExtra(ExtraKey.KEY.name)
        intent.removeExtra(ExtraKey.FCM_NOTIFICATION.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.etContents.destroy()
    }

    /**
     * Only the event carrying the current request code finishes the screen; events for other
     * requests are ignored.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: NoteChangedEvent) {
        val midMsg = eEvent.noteId.toInt()
        if (midMsg == m_count) {
            this@MyNoteSendAct.finish()
        }
    }

    /**
     * Derives keyboard height from the visible frame and, when it drops, closes the emoticon
     * popup. Example: a pass reporting 800 px followed by one reporting 0 gives 800 - 0 > 0, so
     * the popup is dismissed and the emoticon button deselected.
     */
    override fun onGlobalLayout() {
        if (!this.titleTouched) {
            val r = Rect()
            val decorView = window.decorView
            decorView.getWindowVisibleDisplayFrame(r)
            val screenSize = Point()
            windowManager.defaultDisplay.getSize(screenSize)
            // The part of the screen hidden below the visible frame is the soft keyboard.
            val keyboardHeight = screenSize.y - r.bottom
            // A positive difference means the keyboard got smaller or went away since the last
            // pass.
            if (lastKeyboardHeight - keyboardHeight > 0) {
                mPopupWindow.dismiss()
                binding.llItemEmoticon.visibility = View.GONE
                binding.cvEditContents.ibActionEmoticon.isSelected = false
            }
            lastKeyboardHeight = keyboardHeight
            if (keyboardHeight > 0) {
                keyboardVisible = true
                // Only nonzero heights reach this line, so popupHeight keeps the last real
                // keyboard height after the keyboard closes.
                if (popupHeight != keyboardHeight) {
                    popupHeight = keyboardHeight
                }
                // While the keyboard is up, the bottom buttons are hidden and the title row is
                // shown; the else branch swaps them back.
                binding.llButton.visibility = View.GONE
                binding.llTitle.visibility = View.VISIBLE
                if (popupBinding.llItemEmoticon.visibility != View.VISIBLE) {
                    ProjectUtil.hideKeyboard(this@MyNoteSendAct)
                }
            } else {
                keyboardVisible = false
                binding.llButton.visibility = View.VISIBLE
                binding.llTitle.visibility = View.GONE
            }
        }
    }

    /**
     * Sending first checks the combined size of the files that still exist against the session
     * limit. A limit below 1 means no check is done. Example: a 10 MiB limit with 12 MiB of files
     * shows the toast with 10 and sends nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.string.MyNote_Send_Send) {
            var size: Long = 0
            for (file in shared_file_list) {
                val f = File(file)
                if (f.exists()) {
                    size += f.length()
                }
            }
            // This limit covers the combined size of all attachments; the per-file check happens
            // when files are picked.
            val limitBytes = SessionState.fileTransferTotalLimitBytes
            if (1L <= limitBytes && limitBytes < size) {
                AndroidUtils.showToast(
                    String.format(
                        Locale.getDefault(), getString(R.string.File_Upload_Size_Limit_Message), (SessionState.fileTransferTotalLimitBytes / 1024 / 1024)
                    )
                )
            } else {
                // Set to false here before the send; the error handler for 403 and onUserLeaveHint
                // set it back to true.
                SessionState.loggedIn = false
                // Outside modify mode the key list has to start empty, because sendNote uses its
                // size as the index of the next file to upload.
                if (sendMode != NotifyType.MODIFY) {
                    share_forwarding_list.clear()
                }
                // This message has no obj, so the 601 handler returns without touching the
                // progress dialog.
                uiHandler.sendEmptyMessage(601)
                // sendNote returns false only when the subject is empty, and in that case no
                // progress UI is shown.
                if (sendNote()) {
                    if (shared_file_list.size > 0) {
                        ProjectUtil.hideKeyboard(this@MyNoteSendAct)
                        // The progress dialog receives the total byte count and the file count,
                        // and 601 messages later move it forward.
                        FileLoadingDialog.getInstance().showProgress(supportFragmentManager, size, shared_file_list.size.toLong())
                    } else {
                        showLoading()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The Send item uses the string resource id as its item id, and onOptionsItemSelected compares
     * against that same id.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menu.add(0, R.string.MyNote_Send_Send, 0, R.string.MyNote_Send_Send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Back does nothing while loading. A completely empty note closes at once; anything else hides
     * the keyboard and asks for confirmation first.
     */
    override fun onBackPressed() {
        binding.cvEditContents.ibActionEmoticon.isSelected = false
        if (isLoading) {
            return
        }
        // Both values are unwrapped with !!, so the editor's html and the title text must not be
        // null here.
        if (binding.etContents.html!!.isEmpty() && binding.etInfoTitle.getText()!!.isEmpty()) {
            this@MyNoteSendAct.finish()
        } else {
            ProjectUtil.hideKeyboard(this@MyNoteSendAct)
            ProjectDialogs.showCancelConfirm(this@MyNoteSendAct, this)
        }
    }

    override fun onClick(v: View) {
        val i = v.id
        when (i) {
            // The picker labels are the same strings that onAction compares against to choose a
            // source.
            R.id.ivRegFile -> {
                val listItems = arrayOf<CharSequence>(
                    getString(R.string.Message_Send_File_Camera),
                    getString(R.string.Message_Send_File_Photo),
                    getString(R.string.Message_Send_File_Video),
                    getString(R.string.Message_Send_File_File)
                )
                ProjectDialogs.showItemChooser(this, this, listItems)
            }
            // Modify mode passes the server keys of the existing attachments, while a new note
            // passes local paths. Both cases return under 70, and that result replaces
            // shared_file_list.
            R.id.tvFile -> if (sendMode == NotifyType.MODIFY) {
                Intent(this@MyNoteSendAct, FileListAct::class.java).apply {
                    putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MY_NOTE_FORWARDING.name)
                    putExtra(ExtraKey.ARR_STR_FILE_LIST.name, share_forwarding_list)
                    startActivityForResult(this, 70)
                }
            } else {
                Intent(this@MyNoteSendAct, FileListAct::class.java).apply {
                    putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MESSAGE_SEND.name)
                    putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name, shared_file_list)
                    startActivityForResult(this, 70)
                }
            }
            // Same rule as onBackPressed, but with the note-specific cancel dialog and without the
            // loading guard.
            R.id.ibBack -> if (binding.etContents.html!!.isEmpty() && binding.etInfoTitle.getText()!!.isEmpty()) {
                finish()
            } else {
                ProjectUtil.hideKeyboard(this)
                ProjectDialogs.showNoteCancelConfirm(this, this)
            }
            // Toggles the formatting menu, and the button's selected state mirrors whether the
            // menu is visible.
            R.id.ibActionEditor -> if (binding.cvEditContents.ibActionEditor.isSelected) {
                binding.cvEditContents.llEditorMenu.visibility = View.GONE
                binding.cvEditContents.ibActionEditor.isSelected = false
            } else {
                binding.cvEditContents.llEditorMenu.visibility = View.VISIBLE
                binding.cvEditContents.ibActionEditor.isSelected = true
            }
            R.id.ibActionBold -> binding.etContents.toggleBold()
            R.id.ibActionItalic -> binding.etContents.toggleItalic()
            R.id.ibActionStrikethrough -> binding.etContents.toggleStrikeThrough()
            R.id.ibActionUnderline -> binding.etContents.toggleUnderline()
            R.id.ibActionTxtColor -> showColorPicker()
            R.id.ibActionDefault -> binding.etContents.removeFormat()
            // The selected state tracks whether the popup is open; the button itself is hidden in
            // initViews.
            R.id.ibActionEmoticon -> if (binding.cvEditContents.ibActionEmoticon.isSelected) {
                dismissEmoticonPopup()
                binding.cvEditContents.ibActionEmoticon.isSelected = false
            } else {
                showEmoticonPopup()
                binding.cvEditContents.ibActionEmoticon.isSelected = true
            }
            R.id.ibActionInsertLink -> ProjectDialogs.showLinkModeChooser({ mode ->
                insertLinkByMode(
                    mode
                )
            }, this)
            // Clamped to 1..7 before applying. Example: at 7, a press keeps 7 and sets 7 again.
            R.id.ibActionFontSizeUp -> {
                if (fontSize < 7) fontSize++
                binding.etContents.setFontSize(fontSize)
            }
            R.id.ibActionFontSizeDown -> {
                if (fontSize > 1) fontSize--
                binding.etContents.setFontSize(fontSize)
            }
            else -> {
            }
        }
    }

    /**
     * Handles both the file source chosen in the picker dialog and the confirm result "DeleteOk".
     * Session persistence is turned off before leaving for another app, and onActivityResult turns
     * it back on.
     */
    override fun onAction(action: String) {
        BaseActivity.shouldPersistSession = false
        if (action == getString(R.string.Message_Send_File_Photo)) {
            Intent(this@MyNoteSendAct, GalleryAct::class.java).apply {
                startActivityForResult(this, 87)
                overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change)
            }
        } else if (action == getString(R.string.Message_Send_File_Camera)) {
            // A millisecond timestamp in the name gives each capture its own file in the download
            // directory; request 84 reads this path back.
            cameraFilePath = PathConfig.downloadDir + "camera_" + System.currentTimeMillis() + ".jpg"
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@MyNoteSendAct, "com.pelvomex.officemessenger.provider", File(cameraFilePath)))
                putExtra("scale", true)
                // On these older SDK levels the output URI is also put in clipData, along with
                // read and write grant flags, so the camera app can write to the FileProvider URI.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    clipData = ClipData.newRawUri("", FileProvider.getUriForFile(this@MyNoteSendAct, "com.pelvomex.officemessenger.provider", File(cameraFilePath)))
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivityForResult(this, 84)
            }
        } else if (action == getString(R.string.Message_Send_File_Video)) {
            // Any app that returns video content can answer, and the result URI is turned into a
            // file path under request 61.
            Intent().apply {
                setAction(Intent.ACTION_GET_CONTENT)
                setType("video/*")
                startActivityForResult(Intent.createChooser(this, null), 61)
            }
        } else if (action == getString(R.string.Message_Send_File_File)) {
            Intent(this@MyNoteSendAct, FileExplorerAct::class.java).apply {
                putExtra(ExtraKey.IS_CHECK_MODE.name, false)
                putExtra(ExtraKey.FOLDER_NAME.name, "")
                // The current paths go along so the explorer knows what is already chosen; the
                // result under 62 is filtered again here.
                putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name, shared_file_list)
                startActivityForResult(this, 62)
            }
        } else if (action == "DeleteOk") {
            finish()
        }
    }

    private fun onEditorTextChanged(text: String) {
        binding.etContents.getState()
    }

    /**
     * Resets all four style icons to normal, then lights each one named in styleFlags. The text
     * colour is read from the state text.
     */
    private fun onDecorationChanged(text: String, styleFlags: List<*>) {
        binding.cvEditContents.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_normal)
        binding.cvEditContents.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_normal)
        binding.cvEditContents.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_normal)
        binding.cvEditContents.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_normal)
        for (i in styleFlags.indices) {
            when (styleFlags[i].toString()) {
                "ITALIC" -> binding.cvEditContents.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_on)
                "BOLD" -> binding.cvEditContents.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_on)
                "UNDERLINE" -> binding.cvEditContents.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_on)
                "STRIKETHROUGH" -> binding.cvEditContents.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_on)
            }
        }
        // The editor state text carries the current colour as "RGB(r, g, b)".
        if (text.indexOf("RGB") > -1) {
            val temp = text.substring(text.indexOf("RGB"))
            val colorTemp = temp.substring(4, temp.length - 1)
            val RGB = colorTemp.split(",".toRegex()).toTypedArray()
            for (i in RGB.indices) {
                RGB[i] = RGB[i].trim { it <= ' ' }
            }
            textColor = Color.rgb(RGB[0].toInt(), RGB[1].toInt(), RGB[2].toInt())
            binding.cvEditContents.ibActionTxtColor.setColorFilter(textColor)
        }
    }

    /**
     * Closes the emoticon and formatting menus first, then opens the input dialog for the chosen
     * link mode; any other mode does nothing.
     */
    private fun insertLinkByMode(mode: String) {
        binding.cvEditContents.ibActionEmoticon.isSelected = false
        binding.cvEditContents.ibActionEditor.isSelected = false
        binding.cvEditContents.llEditorMenu.visibility = View.GONE
        if (mode == getString(R.string.Notification_Input_Link_Mode_Image_Text)) {
            ProjectDialogs.showImageLinkInput({
                insertImageLink(
                    it
                )
            }, this)
        } else if (mode == getString(R.string.Notification_Input_Link_Mode_Nomal_Text)) {
            ProjectDialogs.showLinkInput({ insertTextLink(it) }, this)
        }
    }

    private fun insertImageLink(url: String) {
        var url = url
        if (TextUtils.indexOf(url, "http://") != 0 && TextUtils.indexOf(url, "https://") != 0) {
            url = "http://$url"
            binding.etContents.insertImage(url, null)
        } else {
            binding.etContents.insertImage(url, null)
        }
    }

    private fun insertTextLink(url: String) {
        if (TextUtils.indexOf(url, "http://") != 0 && TextUtils.indexOf(url, "https://") != 0) {
            val fullUrl = "http://$url"
            binding.etContents.insertLink(fullUrl, url)
        } else {
            binding.etContents.insertLink(url, url)
        }
    }

    /**
     * The dialog opens on the current colour. On OK, the field, the editor and the button tint all
     * take the new colour; cancel leaves everything unchanged.
     */
    private fun showColorPicker() {
        val dialog = AmbilWarnaDialog(this@MyNoteSendAct, getTextColor(), false, object : AmbilWarnaDialog.OnAmbilWarnaListener {
            override fun onCancel(dialog: AmbilWarnaDialog) {}
            override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
                setTextColor(color)
                binding.etContents.setTextColor(getTextColor())
                binding.cvEditContents.ibActionTxtColor.setColorFilter(getTextColor())
            }
        })
        dialog.show()
    }

    private fun dismissEmoticonPopup() {
        // Returns early when the popup is showing with its emoticon panel already hidden.
        if (mPopupWindow.isShowing && popupBinding.llItemEmoticon.visibility == View.GONE) {
            return
        }
        popupBinding.rlItemEmoticon.visibility = View.GONE
        popupBinding.llItemEmoticon.visibility = View.GONE
        this.mPopupWindow.dismiss()
    }

    /**
     * Returns early when the panel is already on screen. Otherwise it shows the popup at
     * popupHeight, and the in-layout placeholder of the same height appears only while the
     * keyboard is down, so the content above is pushed up by the panel's height.
     */
    private fun showEmoticonPopup() {
        if (mPopupWindow.isShowing && popupBinding.llItemEmoticon.visibility == View.VISIBLE) {
            return
        }
        popupBinding.llItemEmoticon.visibility = View.VISIBLE
        popupBinding.rlItemEmoticon.visibility = View.GONE
        val heightPixels = this.popupHeight
        val orientation = resources.configuration.orientation
        this.mPopupWindow.height = heightPixels
        // 80 is the gravity argument, and the x and y offsets are 0.
        this.mPopupWindow.showAtLocation(this.binding.etContents, 80, 0, 0)
        this.binding.llItemEmoticon.setLayoutParams(LinearLayout.LayoutParams(-1, heightPixels))
        this.binding.llItemEmoticon.setVisibility(if (this.keyboardVisible) View.GONE else View.VISIBLE)
    }

    /**
     * Applies the draft that onSaveInstanceState stored in SettingsStore; the Bundle itself
     * carries none of the note data.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        restoreDraft()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val note = NoteDraft()
        note.fileList = shared_file_list
        note.html = binding.etContents.html
        note.subject = binding.etInfoTitle.getText().toString()
        // An empty note is not stored, which leaves any previously saved draft in place.
        if (!note.isEmpty) {
            SettingsStore.setNewNote(Gson().toJson(note))
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * MotionEvent actions 0, 1 and 2 are down, up and move. Every branch returns false, so the
     * views keep their normal touch handling. Example: a down at (10,10) followed by a move at
     * (30,30) gives differences of 20 on both axes, which clears isTap.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            0 -> {
                this.isTap = true
                this.touchDownX = motionEvent.x
                this.touchDownY = motionEvent.y
                return false
            }
            1 -> {
                when (view.getId()) {
                    // A tap on the subject field turns off keyboard layout handling in
                    // onGlobalLayout.
                    R.id.etInfoTitle -> this.titleTouched = true
                    R.id.etContents -> {
                        // Coming back to the body from the subject field shows the title row, and
                        // keyboard tracking resumes.
                        if (this.titleTouched) {
                            binding.llButton.setVisibility(View.GONE)
                            binding.llTitle.setVisibility(View.VISIBLE)
                        }
                        this.titleTouched = false
                    }
                }
                view.performClick()
                return false
            }
            2 -> {
                val diffX = this.touchDownX - motionEvent.x
                if (this.isTap && Math.abs(diffX) > 15.0f && Math.abs(this.touchDownY - motionEvent.y) > 15.0f) {
                    this.isTap = false
                }
                return false
            }
            else -> return false
        }
    }

    /**
     * Files go up one per call, in list order. While fewer file keys than local paths exist, the
     * path at index share_forwarding_list.size is uploaded, and each FileUploadedEvent appends the
     * returned key and calls this again. Only when the counts match is the note registered. With 3
     * paths, that is calls for indexes 0, 1 and 2, then registerNote.
     */
    private fun sendNote(): Boolean {
        // An empty subject stops the send before anything is uploaded or dispatched.
        val title = binding.etInfoTitle.getText().toString()
        if (title.isEmpty()) {
            ProjectUtil.hideKeyboard(this@MyNoteSendAct)
            AndroidUtils.showToast(getString(R.string.MyNote_Send_Error_Title))
            return false
        }
        val content = ProjectUtil.compressString(binding.etContents.html)
        if (sendMode == NotifyType.MODIFY) {
            // A fresh request code each call means only the event for this step can finish the
            // screen.
            m_count = AndroidUtils.randomRequestCode()
            // Modify mode sends the existing file keys directly, without uploading any local
            // paths.
            MessageDispatcher.getInstance().modifyNote(noteId, title, content, share_forwarding_list, m_count)
        } else if (shared_file_list.size != share_forwarding_list.size) {
            m_count = AndroidUtils.randomRequestCode()
            TaskExecutor.getInstance().uploadFile(shared_file_list[share_forwarding_list.size], m_count)
        } else {
            m_count = AndroidUtils.randomRequestCode()
            MessageDispatcher.getInstance().sendMyNote(title, content, share_forwarding_list, m_count)
        }
        return true
    }

    /**
     * Message 3 loads the stored note, 601 moves the upload progress forward, and 403 ends the
     * upload with a server message.
     */
    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            3 -> {
                // No stored note for noteId leaves the fields as the draft or defaults left them.
                val note = ChatHelper.getNote(noteId) ?: return
                binding.etInfoTitle.setText(note.subject)
                binding.etContents.html = note.content
                contentHtml = note.content
                if (note.isFlagged) {
                    if (sendMode == NotifyType.MODIFY) {
                        val files = ChatHelper.getNoteFiles(noteId)
                        if (files.size == 0) return
                        var nPosition = 0L
                        var count = 0
                        var isExpire = false
                        for (f in files) {
                            // Only files whose key is greater than SessionState.startTime are kept
                            // as attachments. Example: of three files, if two are newer, count is
                            // 2, the size is their sum, and the expired dialog is shown for the
                            // third.
                            if (f.fileKey > SessionState.startTime) {
                                share_forwarding_list.add(f.fileKey)
                                count++
                                nPosition += f.fileSize
                            } else {
                                isExpire = true
                            }
                        }
                        if (count != 0) {
                            val description = String.format(
                                Locale.getDefault(),
                                getString(R.string.Message_Send_File_Text),
                                count,
                                AndroidUtils.formatFileSize(nPosition)
                            )
                            binding.tvFile.text = description
                            binding.ivRegFile.visibility = View.GONE
                            binding.tvFile.isClickable = true
                        } else {
                            binding.tvFile.text = ""
                            binding.ivRegFile.visibility = View.GONE
                            binding.tvFile.isClickable = false
                        }
                        if (isExpire) {
                            ProjectDialogs.showForwardingExpired(this)
                        }
                    }
                } else {
                    // In modify mode a note that is not flagged gets no file rows at all.
                    if (sendMode == NotifyType.MODIFY) {
                        binding.llFile.visibility = View.GONE
                        binding.llRegFile.visibility = View.GONE
                    }
                }
            }
            601 -> {
                val param = msg.obj
                // Messages without an Int progress, such as the empty 601 sends, are ignored here.
                if (param !is Int) return
                // The second argument is the 1-based number of the file now uploading. Example:
                // with two keys already collected, progress is reported for file 3.
                FileLoadingDialog.getInstance().updateProgress(param, share_forwarding_list.size + 1)
            }
            // Closes the progress dialog and resets the loggedIn flag that was cleared before the
            // send.
            403 -> {
                FileLoadingDialog.getInstance().dismissProgress()
                SessionState.loggedIn = true
                ProjectDialogs.showServerMessage(this)
            }
        }
    }

    override fun onEmoticonSelected(id: Long) {
        // Formats the image address from the API base URL and the emoticon id, and inserts it into
        // the body with size argument 128.
        val emoticonTag = String.format(Locale.getDefault(), PathConfig.apiBaseUrlHttp + "/web/emoticon/%d.png", id)
        binding.etContents.insertEmoticon(emoticonTag, 128)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Undoes the false set in onAction before leaving for an external picker.
        BaseActivity.shouldPersistSession = true
        // A cancelled or failed result changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                62 -> {
                    // New paths must exist, be non-empty strings and not already be chosen. The
                    // first file that fails isNonEmptyFile sets the overflow flag and stops the
                    // scan.
                    val arrayList = ArrayList<String>()
                    var isFileSizeOverflow = false

                    data?.let {
                        // The !! means a RESULT_OK from the explorer must carry the list extra, or
                        // this throws.
                        val fileList = it.getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)!!
                        for (i in fileList.indices) {
                            if (File(fileList[i]).exists() && fileList[i].isNotEmpty() && !shared_file_list.contains(fileList[i])) {
                                if (ProjectUtil.isNonEmptyFile(fileList[i])) {
                                    arrayList.add(fileList[i])
                                } else {
                                    isFileSizeOverflow = true
                                    break
                                }
                            }
                        }
                    }

                    // The count check runs first and the batch is added all or nothing. Example:
                    // 18 chosen plus 3 new gives 21 > 20, so the toast shows and none of the 3 are
                    // added.
                    if (shared_file_list.size + arrayList.size > 20) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20))
                    } else if (isFileSizeOverflow) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), AndroidUtils.formatFileSize(SessionState.getFileTransferLimitBytes())))
                    } else {
                        shared_file_list.addAll(arrayList)
                        updateFileInfo()
                    }
                }
                84 -> {
                    // A capture is refused once 20 files are chosen, and also when cameraFilePath
                    // fails isNonEmptyFile.
                    if (shared_file_list.size >= 20) {
                        ProjectDialogs.showFileCountLimit(this)
                    } else if (ProjectUtil.isNonEmptyFile(cameraFilePath)) {
                        shared_file_list.add(cameraFilePath)
                        updateFileInfo()
                    } else {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                    }
                }
                87 -> if (data != null) {
                    val fileList = data.getParcelableArrayListExtra<GalleryItem>(ExtraKey.ARR_STR_FILE_LIST.name)!!
                    val temp = ArrayList<String>()
                    var isFileSizeOverflow = false
                    // Gallery items are checked in order, and duplicates are skipped without an
                    // error. The first failing file stops the scan, and then none of the batch is
                    // added.
                    for (file in fileList) {
                        if (ProjectUtil.isNonEmptyFile(file.path)) {
                            if (!shared_file_list.contains(file.path)) {
                                temp.add(file.path)
                            }
                        } else {
                            isFileSizeOverflow = true
                            break
                        }
                    }

                    if (shared_file_list.size + temp.size > 20) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20))
                    } else if (isFileSizeOverflow) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), AndroidUtils.formatFileSize(SessionState.getFileTransferLimitBytes())))
                    } else {
                        shared_file_list.addAll(temp)
                        updateFileInfo()
                    }
                }
                61 -> {
                    // The chosen video URI is resolved to a file path. An empty path or a
                    // duplicate is ignored without a message, and the count and size rules then
                    // apply as for the camera.
                    val path = AndroidUtils.getRealPathFromUri(this, data?.data)

                    if (path.isEmpty()) return

                    if (shared_file_list.contains(path)) return

                    if (shared_file_list.size >= 20) {
                        ProjectDialogs.showFileCountLimit(this)
                        return
                    }

                    if (!ProjectUtil.isNonEmptyFile(path)) {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())

                        return
                    }

                    shared_file_list.add(path)
                    updateFileInfo()
                }
                86 -> {
                    // Result of the full-screen editor; the HTML comes back compressed and
                    // replaces the whole body.
                    val html = ProjectUtil.decompressString(data?.getStringExtra(ExtraKey.STR_HTML.name))
                    contentHtml = html
                    binding.etContents.html = contentHtml
                }
                70 -> {
                    // The returned list replaces the local paths as a whole, and a result with no
                    // extra keeps the current list.
                    shared_file_list = data?.getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name) ?: shared_file_list
                    updateFileInfo()
                }
                else -> {}
            }
        }
    }

    /**
     * Each finished upload appends its key and calls sendNote again, which uploads the next path
     * or registers the note once every path has a key.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: FileUploadedEvent) {
        val fileId = eEvent.fileKey
        share_forwarding_list.add(fileId)
        sendNote()
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: UploadProgressEvent) {
        // This first message has no obj and the handler ignores it; the second one carries the
        // progress value.
        this.uiHandler.sendEmptyMessage(601)
        val message = Message()
        message.what = 601
        message.obj = eEvent.progress
        this.uiHandler.sendMessage(message)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ServerErrorEvent) {
        // Server errors go through the UI handler as message 403, so the dialog changes run there.
        this.uiHandler.sendEmptyMessage(403)
    }

    /**
     * The file label shows the number of chosen paths and the summed size of those that still
     * exist. An empty list clears the label.
     */
    private fun updateFileInfo() {
        var description = ""

        if (shared_file_list.size > 0) {
            var nPosition: Long = 0

            for (shared_file_path in shared_file_list) {
                val file = File(shared_file_path)
                if (file.exists()) {
                    nPosition += file.length()
                }
            }

            description = String.format(Locale.getDefault(), getString(R.string.Message_Send_File_Text), shared_file_list.size, AndroidUtils.formatFileSize(nPosition))
        }

        binding.tvFile.text = description
    }

    /**
     * Leaving the app while the progress dialog is visible resets loggedIn and shows the
     * upload-failed alert.
     */
    override fun onUserLeaveHint() {
        if (FileLoadingDialog.getInstance().isVisible) {
            SessionState.loggedIn = true
            ProjectDialogs.showFileUploadFailAlert(this, this)
        }
        super.onUserLeaveHint()
    }
}
