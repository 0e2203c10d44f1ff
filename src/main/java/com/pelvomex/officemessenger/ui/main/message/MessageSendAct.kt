/*
 * Composes and sends a message with three recipient lists, local attachments, server files to
 * forward, a rich-text body and an optional reservation time. onCreate reads the launch extras,
 * restores a saved draft and posts UI message 3 so that loadMessageSource can prefill content for
 * the WriteMode. Pickers and member screens report back through onActivityResult. Sending is a
 * chain: sendMessage2 starts one step, and the reserve, forwarding and upload events call it again
 * until uploadedFileKeys covers every file. Background events reach the views through uiHandler
 * codes 302, 1100 and 403, and onSaveInstanceState keeps a JSON draft in SettingsStore that
 * restoreDraft reads back.
 */
package com.pelvomex.officemessenger.ui.main.message

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.common.AndroidUtils
import app.common.DateFormats
import com.google.gson.Gson
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.DeliveryType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageDraft
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.MessageSendData
import com.pelvomex.officemessenger.constants.WriteMode
import com.pelvomex.officemessenger.databinding.ActivityMessageSendBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.MinTimePickerDialog
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.ForbiddenEvent
import com.pelvomex.officemessenger.projectlib.data.ForwardingDoneEvent
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent
import com.pelvomex.officemessenger.projectlib.data.ReserveResultEvent
import com.pelvomex.officemessenger.projectlib.data.FileUploadedEvent
import com.pelvomex.officemessenger.projectlib.data.UploadProgressEvent
import com.pelvomex.officemessenger.projectlib.member.FileData
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import com.pelvomex.officemessenger.ui.base.FileLoadingDialog
import com.pelvomex.officemessenger.ui.main.chat.KeyboardPopupWindow
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonGridAdapter
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonPopupFrag
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem
import com.pelvomex.officemessenger.ui.main.messageeditor.MessageEditorAct
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct
import java.io.File
import java.text.ParseException
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import yuku.ambilwarna.AmbilWarnaDialog

/**
 * The activity is its own listener for clicks, chooser and dialog actions, editor touches,
 * emoticon picks and keyboard height changes. onClick, onAction, onSelect, onTouch,
 * onEmoticonSelected and onKeyboardChanged each dispatch on which control or label reported.
 */
class MessageSendAct : BaseActivity<BaseViewModel, ActivityMessageSendBinding>(BaseViewModel::class.java), View.OnClickListener, ProjectDialogs.ActionListener, View.OnTouchListener, ProjectDialogs.ItemSelectListener, EmoticonGridAdapter.OnEmoticonClickListener, KeyboardPopupWindow.KeyboardListener {
    /**
     * Set on a touch-down in the editor and cleared once a later move strays more than 15 pixels
     * on both axes.
     */
    private var isClickCandidate = false
    /**
     * Touch-down coordinates that onTouch compares later move events against.
     */
    private var downX = 0.0f
    private var downY = 0.0f
    /**
     * True while the reservation checkbox is on. sendMessage2 uses it to pick the reserve variant
     * of each check, forward, upload and send call.
     */
    private var isReserved = false
    /**
     * Stays false until a successful ReserveResultEvent. Only then does sendMessage2 move past the
     * reservation check to the file and send steps.
     */
    private var skipReserveCheck = false
    /**
     * The chosen send time in whole seconds since the epoch, computed as Date.getTime() / 1000. It
     * is reset to 0 when the reservation is switched off and is passed into MessageSendData.
     */
    private var reserveTime: Long = 0
    /**
     * A seconds value from a failed ReserveResultEvent. UI message 1100 multiplies it by 1000
     * before formatting it for the toast.
     */
    private var reserveFailTime: Long = 0
    /**
     * "year-month-day" text from onDateSet, with the month already shifted to one-based. onTimeSet
     * appends the time to it before parsing.
     */
    private var reserveDate = ""
    /**
     * Hour and minute text in the form "h:m" from onTimeSet, with no zero padding.
     */
    private var reserveTimeText = ""
    /**
     * The target file given to the camera app as its output URI. Result 84 reads this same path
     * back, so it must still hold the value when the camera returns.
     */
    private var cameraImagePath = ""
    /**
     * The emoticon grid fragment, found in the layout during onCreate. It reports picks back
     * through onEmoticonSelected.
     */
    private lateinit var emoticonFrag: EmoticonPopupFrag
    /**
     * Watches the keyboard height. Its listener points at this activity only between onResume and
     * onPause, and the watcher is released in onDestroy.
     */
    private var keyboardHelper: KeyboardPopupWindow? = null
    /**
     * Key of the message being answered, forwarded or resent, read from the launch Intent.
     * loadMessageSource looks it up through ChatHelper, and sendMessage2 passes it on in
     * MessageSendData.
     */
    private var messageKey: Long = 0
    /**
     * The current editor text colour. It seeds the colour picker, takes the picker's choice, and
     * is re-read from the "RGB(...)" text in onDecorationChanged.
     */
    private var textColor: Int
    /**
     * The editor font size step, which the size buttons keep between 1 and 7; it starts at 3.
     */
    private var fontSize: Int
    /**
     * Decides the title, how loadMessageSource prefills the screen, whether forwarded files are
     * part of the send, and the writeOption sent with the message.
     */
    private var writeType: WriteMode
    /**
     * Member keys of the main recipients. When members are picked for one list, the other two
     * lists go to SelectMemberAct as hidden members.
     */
    private val receiveMemberIds: ArrayList<Long>
    private val referMemberIds: ArrayList<Long>
    private val hiddenReferMemberIds: ArrayList<Long>
    /**
     * Local attachments, held as file paths or as URI strings that start with "content". Their
     * order is the upload order used by sendMessage2. Whenever files are added, the combined count
     * with forwardFiles is checked against 20.
     */
    private var filePaths: ArrayList<String>
    /**
     * Keys returned by finished forwards and uploads. Its size is the cursor sendMessage2 uses to
     * choose the next file, and it is cleared before each send.
     */
    private val uploadedFileKeys: ArrayList<Long>
    /**
     * Server files to forward. In the forwarding modes sendMessage2 handles all of these before
     * any entry of filePaths, so their keys come first in uploadedFileKeys.
     */
    private var forwardFiles: ArrayList<FileData>
    /**
     * Request id for the current step, replaced with a fresh random code by each sendMessage2
     * step. The last one goes into MessageSendData and is the id that the MessageListEvent handler
     * compares against.
     */
    private var sessionId: Int
    override val titleRes: Int
        get() = R.string.empty
    override val layoutRes: Int
        get() = R.layout.activity_message_send

    init {
        this.textColor = -16777216
        this.fontSize = 3
        // Stays NONE until onCreate reads the write-type extra, and restoreDraft may overwrite it
        // afterwards.
        this.writeType = WriteMode.NONE
        this.receiveMemberIds = ArrayList()
        this.referMemberIds = ArrayList()
        this.hiddenReferMemberIds = ArrayList()
        this.filePaths = ArrayList()
        this.uploadedFileKeys = ArrayList()
        this.forwardFiles = ArrayList()
        this.sessionId = AndroidUtils.randomRequestCode()
    }

    /**
     * Applies results that the event handlers below post through uiHandler. Code 3 comes from
     * onCreate, 302 from UploadProgressEvent, 1100 from a failed ReserveResultEvent and 403 from
     * ForbiddenEvent.
     */
    override fun handleUiMessage(msg: Message) {
        val type = msg.what
        if (type == 3) {
            loadMessageSource()
        } else if (type == 302) {
            val obj = msg.obj
            if (obj is Int) {
                // Progress for the file in flight: uploadedFileKeys holds the finished files, so
                // with two keys already stored this reports file 3.
                FileLoadingDialog.getInstance().updateProgress(obj, this.uploadedFileKeys.size + 1)
            }
        } else if (type == 1100) {
            // Closes whichever indicator the send button opened: the progress dialog when there
            // are local files, otherwise the plain loading view.
            if (this.filePaths.size > 0) {
                FileLoadingDialog.getInstance().dismissProgress()
            } else {
                hideLoading()
            }
            // reserveFailTime is in seconds and formatFullDate takes milliseconds, hence the *
            // 1000.
            val message = String.format(Locale.getDefault(), getString(R.string.Message_Reserve_Date_Fail_Text), AndroidUtils.formatFullDate(this.reserveFailTime * 1000))
            AndroidUtils.showToast(message)
        } else if (type == 403) {
            // Both indicators are dropped and the session is marked cancelled before the server's
            // message is shown.
            FileLoadingDialog.getInstance().dismissProgress()
            hideLoading()
            SessionState.setCancelled(true)
            ProjectDialogs.showServerMessage(this)
        }
    }

    /**
     * Wires only the member labels, the file label, the add-file row and the send button; onCreate
     * wires the remaining controls.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        binding.tvReceiveMember.setOnClickListener(this)
        binding.tvReferMember.setOnClickListener(this)
        binding.tvHiddenReferMember.setOnClickListener(this)
        binding.tvFile.setOnClickListener(this)
        binding.llAddFile.setOnClickListener(this)
        binding.tvSend.setOnClickListener(this)
    }

    /**
     * A newHeight of 100 or less counts as the keyboard being closed. When it opens, the panel
     * area takes the keyboard's height so the emoticon panel can later fill the same space, and
     * the bottom bar and file row are hidden.
     */
    override fun onKeyboardChanged(newHeight: Int, diff: Int) {
        if (newHeight <= 100) {
            // While the emoticon button is selected the panel stays up, because the keyboard was
            // hidden to show emoticons in its place.
            if (!binding.includeEditor.ibActionEmoticon.isSelected) {
                binding.llKeyboardPanel.root.setVisibility(View.GONE)
                binding.llBottom.setVisibility(View.VISIBLE)
                binding.llGap.setVisibility(View.GONE)
                // updateForwardFileInfo sets this tag only when there are forwarded files, so the
                // row returns only if it has something to show.
                if (binding.llFileInfo.getTag() != null) {
                    binding.llFileInfo.setVisibility(View.VISIBLE)
                }
            }
            binding.appBar.setVisibility(View.VISIBLE)
        } else {
            val keyboardHelper = this.keyboardHelper
            if (keyboardHelper != null) {
                val layoutParams = LinearLayout.LayoutParams(-1, keyboardHelper.getKeyboardHeight())
                binding.llKeyboardPanel.root.setLayoutParams(layoutParams)
            }
            binding.llKeyboardPanel.root.setVisibility(View.VISIBLE)
            binding.includeEditor.ibActionEmoticon.setSelected(false)
            binding.llBottom.setVisibility(View.GONE)
            binding.llGap.setVisibility(View.VISIBLE)
            binding.llFileInfo.setVisibility(View.GONE)
            // Orientation 2 is landscape. There the app bar is hidden as well while the keyboard
            // is up, and it comes back when the keyboard closes.
            if (Resources.getSystem().getConfiguration().orientation == 2) {
                binding.appBar.setVisibility(View.GONE)
            }
        }
        // llKeyboardPanel is a binding, so invalidateAll makes it rebind after the visibility and
        // size changes above.
        binding.llKeyboardPanel.invalidateAll()
    }

    override fun onEmoticonSelected(emoticonNo: Long) {
        // Builds the emoticon image URL from the server base URL and the emoticon number; for
        // example, number 7 ends in "/web/emoticon/7.png".
        val emoticonPath = String.format(Locale.getDefault(), "${PathConfig.serverUrl}/web/emoticon/%d.png", emoticonNo)
        binding.etContents.insertEmoticon(emoticonPath, 128)
    }

    override fun finish() {
        // Clears the stored draft on every exit, so a draft saved by onSaveInstanceState is not
        // restored into the next compose screen.
        SettingsStore.setNewMessage(null)
        super.finish()
    }

    /**
     * Called with the label chosen in the add-file chooser, or with "DeleteOk" from the cancel
     * confirmation. Labels are matched against the same string resources that onClick uses to
     * build the chooser.
     */
    override fun onAction(action: String) {
        // shouldPersistSession is cleared before leaving for the gallery, video chooser, file explorer or
        // camera.
        BaseActivity.shouldPersistSession = false
        if (action == getString(R.string.Message_Send_File_Photo)) {
            // Request code 87 comes back to the gallery branch of onActivityResult with
            // GalleryItem entries.
            startActivityForResult(Intent(this, GalleryAct::class.java), 87)
            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change)
        } else if (action == getString(R.string.Message_Send_File_Video)) {
            val intent = Intent()
            intent.setAction("android.intent.action.GET_CONTENT")
            intent.setType("video/*")
            // Request code 61 shares the content-URI branch of onActivityResult with code 60.
            startActivityForResult(Intent.createChooser(intent, null), 61)
        } else if (action == getString(R.string.Message_Send_File_File)) {
            val intent2 = Intent(this, FileExplorerAct::class.java)
            intent2.putExtra(ExtraKey.IS_CHECK_MODE.name, false)
            intent2.putExtra(ExtraKey.FOLDER_NAME.name, "")
            // Passes the current attachments along with the explorer request; its selection
            // returns under code 62.
            intent2.putExtra(ExtraKey.ARR_STR_FILE_LIST.name, this.filePaths)
            startActivityForResult(intent2, 62)
        } else if (action == getString(R.string.Message_Send_File_Camera)) {
            // Camera output goes to the download directory as camera_<millis>.jpg, so each shot
            // gets a new name.
            val sb = StringBuilder()
            sb.append(PathConfig.downloadDir)
            sb.append("camera_")
            sb.append(System.currentTimeMillis())
            sb.append(".jpg")
            this.cameraImagePath = sb.toString()
            val intent3 = Intent("android.media.action.IMAGE_CAPTURE")
            // Hands the file over as a FileProvider content URI under this app's authority rather
            // than as a raw path.
            intent3.putExtra("output", FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.provider", File(this.cameraImagePath)))
            intent3.putExtra("scale", true)
            if (Build.VERSION.SDK_INT <= 21) {
                intent3.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(this, "com.pelvomex.officemessenger.provider", File(this.cameraImagePath))))
                intent3.addFlags(3)
            }
            startActivityForResult(intent3, 84)
        } else if (action == "DeleteOk") {
            // "DeleteOk" comes from the cancel confirmation opened by onBackPressed or
            // onUserLeaveHint, and it discards the message.
            finish()
        }
    }

    /**
     * Every result first turns shouldPersistSession back on, which reverses what onAction did
     * before launching. Only RESULT_OK (-1) results are applied; each request code rewrites one
     * member list or the attachment list and refreshes its label.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        BaseActivity.shouldPersistSession = true
        if (resultCode == -1) {
            when (requestCode) {
                // Codes 1, 2 and 3 come from SelectMemberAct for the receive, refer and hidden
                // refer lists. Each replaces its whole list with the returned keys, parsed from
                // strings with toLong. A missing extra leaves the list empty, because it is
                // cleared first.
                1 -> {
                    this.receiveMemberIds.clear()
                    val memberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name)
                    memberList?.forEach {
                        receiveMemberIds.add(it.toLong())
                    }
                    updateReceiveMembers()
                }
                2 -> {
                    this.referMemberIds.clear()
                    val memberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name)
                    memberList?.forEach {
                        referMemberIds.add(it.toLong())
                    }
                    updateReferMembers()
                }
                3 -> {
                    this.hiddenReferMemberIds.clear()
                    val memberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name)
                    memberList?.forEach {
                        hiddenReferMemberIds.add(it.toLong())
                    }
                    updateHiddenReferMembers()
                }
                84 -> {
                    // Once filePaths and forwardFiles together hold 20 entries, the photo is not
                    // added.
                    if (this.filePaths.size + this.forwardFiles.size >= 20) {
                        ProjectDialogs.showFileCountLimit(this)
                        return
                    }
                    // When isNonEmptyFile fails, the size-limit dialog is shown with the session's
                    // transfer limit and nothing is added.
                    if (!ProjectUtil.isNonEmptyFile(this.cameraImagePath)) {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                        return
                    }
                    this.filePaths.add(this.cameraImagePath)
                    updateFileInfo()
                }
                86 -> {
                    if (data != null) {
                        val html = data.getStringExtra(ExtraKey.STR_HTML.name)
                        if (html != null) {
                            // The full-screen editor returns the body compressed, so it is
                            // decompressed before it replaces the editor HTML.
                            binding.etContents.html = ProjectUtil.decompressString(html)
                        }
                    }
                    updateSendButton()
                }
                87 -> {
                    if (data != null) {
                        // Gallery items that are already attached are skipped. The first item that
                        // fails isNonEmptyFile stops the loop, and then nothing is added.
                        val response = data.getParcelableArrayListExtra<GalleryItem>(ExtraKey.ARR_STR_FILE_LIST.name)
                        if (response != null) {
                            val tempFileList: ArrayList<String> = ArrayList()
                            var bRet = false
                            for (item in response) {
                                if (!ProjectUtil.isNonEmptyFile(item.getPath())) {
                                    bRet = true
                                    break
                                } else if (!this.filePaths.contains(item.getPath())) {
                                    tempFileList.add(item.getPath())
                                }
                            }
                            // The count check wins over the size check. For example, 18 attached
                            // plus 3 new gives 21, which is over 20, so the toast names the limit
                            // and no file is added even if one was also rejected for size.
                            if (this.filePaths.size + this.forwardFiles.size + tempFileList.size > 20) {
                                AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20))
                            } else if (bRet) {
                                AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), AndroidUtils.formatFileSize(SessionState.getFileTransferLimitBytes())))
                            } else {
                                // New paths are appended in the gallery's order, and only when
                                // every checked item passed.
                                this.filePaths.addAll(tempFileList)
                                updateFileInfo()
                            }
                        }
                    }
                }
                60, 61 -> {
                    // Picked content is resolved to a path. An empty result, or a path that is
                    // already attached, ends the branch without a message.
                    val contentPath = AndroidUtils.getRealPathFromUri(this, data?.data)
                    if (contentPath.isEmpty()) {
                        return
                    }
                    if (this.filePaths.contains(contentPath)) {
                        return
                    }
                    // A single added file is refused once the combined count reaches 20, so the
                    // list never grows past 20 through this branch.
                    if (this.filePaths.size + this.forwardFiles.size >= 20) {
                        ProjectDialogs.showFileCountLimit(this)
                        return
                    }
                    if (!ProjectUtil.isNonEmptyFile(contentPath)) {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                        return
                    }
                    this.filePaths.add(contentPath)
                    updateFileInfo()
                }
                // Explorer results are filtered: entries whose File does not exist, empty strings
                // and duplicates are skipped. The first remaining entry that fails isNonEmptyFile
                // stops the loop with bRet set.
                62 -> {
                    val tempFileList: ArrayList<String> = ArrayList()
                    val response = data?.getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)
                    var bRet = false
                    if (response != null) {
                        for (str in response) {
                            if (File(str).exists()) {
                                if (str.length > 0 && !this.filePaths.contains(str)) {
                                    if (!ProjectUtil.isNonEmptyFile(str)) {
                                        bRet = true
                                        break
                                    }
                                    tempFileList.add(str)
                                }
                            }
                        }
                    }
                    // Uses the same order of checks as the gallery branch: a count over 20 first,
                    // then the rejected file, and otherwise all new paths are added.
                    if (this.filePaths.size + this.forwardFiles.size + tempFileList.size > 20) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Count_Limit_Message), 20))
                    } else if (bRet) {
                        AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.FileLimit_Message), AndroidUtils.formatFileSize(SessionState.getFileTransferLimitBytes())))
                    } else {
                        this.filePaths.addAll(tempFileList)
                        updateFileInfo()
                    }
                }
                // FileListAct returns the edited list, which replaces filePaths outright. When no
                // list comes back, the old one stays and updateFileInfo just recounts it.
                63 -> {
                    if (data != null) {
                        val files = data.getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)
                        if (files != null) {
                            this.filePaths = files
                        }
                    }
                    updateFileInfo()
                }
                // Codes 65, 66 and 67 come from MessageMemberListAct. The returned ARR_STR_MEMBER
                // list replaces the matching member list, and a missing extra leaves that list
                // empty.
                65 -> {
                    this.receiveMemberIds.clear()
                    val memberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_MEMBER.name)
                    memberList?.forEach {
                        receiveMemberIds.add(it.toLong())
                    }
                    updateReceiveMembers()
                }
                66 -> {
                    this.referMemberIds.clear()
                    val tempMemberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_MEMBER.name)
                    tempMemberList?.forEach {
                        referMemberIds.add(it.toLong())
                    }
                    updateReferMembers()
                }
                67 -> {
                    this.hiddenReferMemberIds.clear()
                    val tempMemberList = data?.getStringArrayListExtra(ExtraKey.ARR_STR_MEMBER.name)
                    tempMemberList?.forEach {
                        hiddenReferMemberIds.add(it.toLong())
                    }
                    updateHiddenReferMembers()
                }
            }
        }
    }

    /**
     * Ignored while a send is loading. Otherwise an open emoticon panel is closed first; then a
     * non-empty body asks for confirmation, and an empty body leaves at once.
     */
    override fun onBackPressed() {
        if (isLoading) {
            return
        }
        // Visibility 0 is View.VISIBLE.
        if (binding.llKeyboardPanel.llEmoticonContainer.getVisibility() == 0) {
            binding.includeEditor.ibActionEmoticon.setSelected(false)
            binding.llKeyboardPanel.root.setVisibility(View.GONE)
            binding.llBottom.setVisibility(View.VISIBLE)
            binding.llGap.setVisibility(View.GONE)
            if (binding.llFileInfo.getTag() != null) {
                binding.llFileInfo.setVisibility(View.VISIBLE)
            }
            binding.llKeyboardPanel.llEmoticonContainer.setVisibility(View.GONE)
            return
        }
        // Only the HTML body length counts here, so attachments and recipients alone do not bring
        // up the confirmation.
        val text = binding.etContents.html!!.length
        if (text > 0) {
            ProjectUtil.hideKeyboard(this)
            ProjectDialogs.showCancelConfirm(this, this)
        } else {
            finish()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // Toggles the reservation. Turning it on shows a default time ten minutes ahead
            // (600000 ms) and stores it as milliseconds divided by 1000, dropping the remainder.
            // Turning it off clears the shown date and sets reserveTime back to 0.
            R.id.chkReserve -> {
                if (binding.llReserveCal.getVisibility() == 0) {
                    binding.llReserveCal.setVisibility(View.GONE)
                    binding.chkReserve.setChecked(false)
                    this.isReserved = false
                    binding.tvDate.setText("")
                    this.reserveTime = 0L
                    return
                }
                binding.llReserveCal.setVisibility(View.VISIBLE)
                binding.chkReserve.setChecked(true)
                this.isReserved = true
                val date = Date(System.currentTimeMillis() + 600000)
                binding.tvDate.setText(DateFormats.getInstance().dashDateTimeFormat.format(date))
                this.reserveTime = date.getTime() / 1000
            }
            // Copies the attachment list before it goes to FileListAct, whose result under code 63
            // replaces filePaths.
            R.id.llAddFile, R.id.tvFile -> {
                val fileList = ArrayList<String>(this.filePaths)
                val item = MessageKind.MESSAGE_SEND.name
                val intent = Intent(this, FileListAct::class.java)
                intent.putExtra(ExtraKey.FILE_LIST_TYPE.name, item)
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name, fileList)
                startActivityForResult(intent, 63)
            }
            // The forwarded-file row opens FileListAct in forward mode. FORWARDING passes the
            // forwarded file keys as strings, FILE_FORWARDING passes no list, and the other write
            // modes do nothing.
            R.id.llFileInfo -> {
                if (this.writeType == WriteMode.FORWARDING) {
                    val fileKeys = ArrayList<String>()
                    for (file in this.forwardFiles) {
                        fileKeys.add(file.getFileKey().toString())
                    }
                    val intent = Intent(this, FileListAct::class.java)
                    intent.putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MESSAGE_FORWARDING.name)
                    intent.putStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name, fileKeys)
                    startActivityForResult(intent, 64)
                    return
                }
                if (this.writeType == WriteMode.FILE_FORWARDING) {
                    val intent = Intent(this, FileListAct::class.java)
                    intent.putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MESSAGE_FILE_FORWARDING.name)
                    startActivityForResult(intent, 64)
                }
            }
            R.id.llReserveCal -> {
                // Choosing a date continues in onDateSet, which always opens the time picker next.
                val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { picker, year, month, dayOfMonth -> onDateSet(picker, year, month, dayOfMonth) }, 2015, 6, 21)
                // The earliest selectable day is the one that contains the moment five minutes
                // from now.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() + 300000)
                dialog.show()
            }
            // Before sending, sums the size of every attachment. Content URIs are measured through
            // an asset file descriptor and plain paths through File.length; entries that cannot be
            // opened or do not exist add nothing.
            R.id.tvSend -> {
                var totalSize = 0L
                for (s in this.filePaths) {
                    if (s.startsWith("content")) {
                        try {
                            val afd = contentResolver.openAssetFileDescriptor(Uri.parse(s), "r")
                            if (afd != null) {
                                totalSize += afd.length
                                afd.close()
                            }
                        } catch (e: Exception) {
                            Log.e("File Share ", "parsing Error", e)
                        }
                    } else {
                        val f = File(s)
                        if (f.exists()) {
                            totalSize += f.length()
                        }
                    }
                }
                val aLimit = SessionState.maxUploadSize()
                // A limit below 1 turns the check off. For example, with a limit of 10485760
                // bytes, 11000000 bytes of attachments are refused and the toast shows 10, the
                // limit in megabytes.
                if (1 <= aLimit && aLimit < totalSize) {
                    AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.File_Upload_Size_Limit_Message), (SessionState.maxUploadSize() / 1024) / 1024))
                    return
                }
                // The cancel flag and the key list are reset so that the new chain starts at the
                // first file.
                SessionState.setCancelled(false)
                this.uploadedFileKeys.clear()
                // A false result means validation stopped the send and already showed a toast, so
                // no indicator is opened.
                if (sendMessage2()) {
                    if (this.filePaths.size > 0) {
                        ProjectUtil.hideKeyboard(this)
                        val dialog = FileLoadingDialog.getInstance()
                        val supportFragmentManager = getSupportFragmentManager()
                        // The progress dialog gets the byte total and the number of files across
                        // both lists. handleUiMessage updates it for code 302 and closes it for
                        // 1100 or 403.
                        dialog.showProgress(supportFragmentManager, totalSize, this.filePaths.size.toLong() + this.forwardFiles.size)
                        return
                    }
                    // With no local files, for example a text-only send or one with only forwarded
                    // files, the plain loading view is shown instead.
                    showLoading()
                }
            }
            R.id.ibActionBold -> binding.etContents.toggleBold()
            R.id.ibActionDefault -> binding.etContents.removeFormat()
            R.id.ibActionEditor -> {
                if (binding.includeEditor.ibActionEditor.isSelected) {
                    binding.includeEditor.llEditorMenu.setVisibility(View.GONE)
                    binding.includeEditor.ibActionEditor.setSelected(false)
                } else {
                    binding.includeEditor.llEditorMenu.setVisibility(View.VISIBLE)
                    binding.includeEditor.ibActionEditor.setSelected(true)
                }
            }
            R.id.ibActionEmoticon -> {
                if (binding.includeEditor.ibActionEmoticon.isSelected) {
                    showKeyboard()
                    binding.includeEditor.ibActionEmoticon.setSelected(false)
                    return
                }
                showEmoticonPanel()
                binding.includeEditor.ibActionEmoticon.setSelected(true)
            }
            R.id.ibActionFontSizeDown -> {
                // At size 1 the button re-applies the same size instead of going lower.
                if (fontSize > 1) {
                    fontSize--
                }
                binding.etContents.setFontSize(this.fontSize)
            }
            R.id.ibActionFontSizeUp -> {
                // At size 7 the button re-applies the same size instead of going higher.
                if (fontSize < 7) {
                    fontSize++
                }
                binding.etContents.setFontSize(this.fontSize)
            }
            R.id.ibActionInsertLink -> ProjectDialogs.showLinkModeChooser(this, this)
            R.id.ibActionItalic -> binding.etContents.toggleItalic()
            R.id.ibActionStrikethrough -> binding.etContents.toggleStrikeThrough()
            R.id.ibActionTxtColor -> showColorPicker()
            R.id.ibActionUnderline -> binding.etContents.toggleUnderline()
            R.id.ibBack -> onBackPressed()
            // The chooser labels come from the same resources that onAction compares against,
            // offered in the order camera, photo, video, file.
            R.id.ivAddFile -> {
                val items = arrayOf<CharSequence>(getString(R.string.Message_Send_File_Camera), getString(R.string.Message_Send_File_Photo), getString(R.string.Message_Send_File_Video), getString(R.string.Message_Send_File_File))
                ProjectDialogs.showItemChooser(this, this, items)
            }
            R.id.tvReferMember, R.id.ivAddReferMember, R.id.llAddReferMember -> {
                // the text opens the current list, the add button always opens member selection
                if (this.referMemberIds.size != 0 && id != R.id.ivAddReferMember) {
                    val memberList = ArrayList<String>()
                    for (memberKey in this.referMemberIds) {
                        memberList.add(memberKey.toString())
                    }
                    val intent = Intent(this, MessageMemberListAct::class.java)
                    intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.SEND.name)
                    intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Receive_ReferMember))
                    intent.putExtra(ExtraKey.ARR_STR_MEMBER.name, memberList)
                    startActivityForResult(intent, 66)
                    return
                }
                // Keys of the receive and hidden refer lists go in as hidden members, so the
                // picker does not offer someone already placed in another list. The result under
                // code 2 replaces referMemberIds.
                val otherList = ArrayList<String>()
                for (memberKey in this.receiveMemberIds) {
                    otherList.add(memberKey.toString())
                }
                for (memberKey in this.hiddenReferMemberIds) {
                    otherList.add(memberKey.toString())
                }
                val selectList = ArrayList<String>()
                for (memberKey in this.referMemberIds) {
                    selectList.add(memberKey.toString())
                }
                val intent = Intent(this, SelectMemberAct::class.java)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Send_ReferMember))
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name, selectList)
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name, otherList)
                intent.putExtra(ExtraKey.TYPE.name, SelectMemberAct.SelectType.MESSAGE.name)
                intent.putExtra(ExtraKey.IS_ADD.name, false)
                startActivityForResult(intent, 2)
            }
            // The same flow for receivers: with a non-empty list the text opens the viewer (result
            // 65); otherwise, or from the add button, SelectMemberAct opens (result 1).
            R.id.tvReceiveMember, R.id.ivAddReceiveMember, R.id.llAddReceiveMember -> {
                if (this.receiveMemberIds.size != 0 && id != R.id.ivAddReceiveMember) {
                    val memberList = ArrayList<String>()
                    for (memberKey in this.receiveMemberIds) {
                        memberList.add(memberKey.toString())
                    }
                    val intent = Intent(this, MessageMemberListAct::class.java)
                    intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.SEND.name)
                    intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Receive_ReceiveMember))
                    intent.putExtra(ExtraKey.ARR_STR_MEMBER.name, memberList)
                    startActivityForResult(intent, 65)
                    return
                }
                val selectList = ArrayList<String>()
                for (memberKey in this.receiveMemberIds) {
                    selectList.add(memberKey.toString())
                }
                // Refer and hidden refer keys are hidden in the receiver picker.
                val otherList = ArrayList<String>()
                for (memberKey in this.referMemberIds) {
                    otherList.add(memberKey.toString())
                }
                for (memberKey in this.hiddenReferMemberIds) {
                    otherList.add(memberKey.toString())
                }
                val intent = Intent(this, SelectMemberAct::class.java)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Send_ReceiveMember))
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name, selectList)
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name, otherList)
                intent.putExtra(ExtraKey.TYPE.name, SelectMemberAct.SelectType.MESSAGE.name)
                intent.putExtra(ExtraKey.IS_ADD.name, false)
                startActivityForResult(intent, 1)
            }
            // The hidden refer list follows the same flow, with viewer result 67 and picker result
            // 3. Receive and refer keys are hidden in its picker.
            R.id.tvHiddenReferMember, R.id.ivAddHiddenReferMember, R.id.llAddHiddenReferMember -> {
                if (this.hiddenReferMemberIds.size != 0 && id != R.id.ivAddHiddenReferMember) {
                    val memberList = ArrayList<String>()
                    for (memberKey in this.hiddenReferMemberIds) {
                        memberList.add(memberKey.toString())
                    }
                    val intent = Intent(this, MessageMemberListAct::class.java)
                    intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.SEND.name)
                    intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Send_HiddenReferMember))
                    intent.putExtra(ExtraKey.ARR_STR_MEMBER.name, memberList)
                    startActivityForResult(intent, 67)
                    return
                }
                val otherList = ArrayList<String>()
                for (memberKey in this.receiveMemberIds) {
                    otherList.add(memberKey.toString())
                }
                for (memberKey in this.referMemberIds) {
                    otherList.add(memberKey.toString())
                }
                val selectList = ArrayList<String>()
                for (memberKey in this.hiddenReferMemberIds) {
                    selectList.add(memberKey.toString())
                }
                val intent = Intent(this, SelectMemberAct::class.java)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Send_HiddenReferMember))
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name, selectList)
                intent.putStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name, otherList)
                intent.putExtra(ExtraKey.TYPE.name, SelectMemberAct.SelectType.MESSAGE.name)
                intent.putExtra(ExtraKey.IS_ADD.name, false)
                startActivityForResult(intent, 3)
            }
            else -> return
        }
    }

    /**
     * Orientation 1 is portrait and 2 is landscape, and the bottom bar shows only in portrait. Any
     * rotation also closes the keyboard panel and the soft keyboard and clears the emoticon
     * button.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == 1) {
            binding.llBottom.setVisibility(View.VISIBLE)
        } else if (newConfig.orientation == 2) {
            binding.llBottom.setVisibility(View.GONE)
        }
        binding.llKeyboardPanel.root.setVisibility(View.GONE)
        binding.includeEditor.ibActionEmoticon.setSelected(false)
        ProjectUtil.hideKeyboard(this)
    }

    /**
     * Runs in this order: reads the launch extras, wires the editor and panels, posts message 3,
     * restores a draft, then attaches the layout listeners for the count badges.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch extras are read once and then removed, so later reads of getIntent() in this
        // instance no longer see the message key or write type.
        this.messageKey = getIntent().getLongExtra(ExtraKey.MESSAGE_KEY.name, 0L)
        this.writeType = WriteMode.fromName(getIntent().getStringExtra(ExtraKey.MESSAGE_WRITE_TYPE.name))
        getIntent().removeExtra(ExtraKey.MESSAGE_KEY.name)
        getIntent().removeExtra(ExtraKey.MESSAGE_WRITE_TYPE.name)
        // SEND_WITH_MEMBER starts with the single receiver passed as MEMBER_KEY; loadMessageSource
        // later only refreshes its label.
        if (this.writeType == WriteMode.SEND_WITH_MEMBER) {
            val memberKey = getIntent().getLongExtra(ExtraKey.MEMBER_KEY.name, 0L)
            getIntent().removeExtra(ExtraKey.MEMBER_KEY.name)
            this.receiveMemberIds.add(memberKey)
        }
        // Preselected receivers and shared files from the launch Intent are appended before the
        // draft is restored.
        val memberIds = getIntent().getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name)
        if (memberIds != null && memberIds.size > 0) {
            for (s in memberIds) {
                this.receiveMemberIds.add(s.toLong())
            }
            updateReceiveMembers()
        }
        val shareFiles = getIntent().getStringArrayListExtra(ExtraKey.SHARE_FILE.name)
        if (shareFiles != null && shareFiles.size > 0) {
            this.filePaths.addAll(shareFiles)
            updateFileInfo()
        }
        // The title follows the write mode: the three answer modes share one title and both
        // forwarding modes share another.
        when (this.writeType) {
            WriteMode.NONE -> setTitle(getString(R.string.Message_Send_Title))
            WriteMode.ANSWER, WriteMode.ALL_ANSWER, WriteMode.ALL_ANSWER_NEW -> setTitle(getString(R.string.Message_Receive_Menu_Answer))
            WriteMode.FORWARDING, WriteMode.FILE_FORWARDING -> setTitle(getString(R.string.Message_Receive_Menu_Forwarding))
            WriteMode.RE_SEND -> setTitle(getString(R.string.Message_Receive_Menu_Resend))
            else -> setTitle(getString(R.string.Message_Send_Title))
        }
        binding.llFileInfo.setOnClickListener(this)
        binding.llAddReceiveMember.setOnClickListener(this)
        binding.llAddReferMember.setOnClickListener(this)
        binding.llAddHiddenReferMember.setOnClickListener(this)
        binding.ivAddReceiveMember.setOnClickListener(this)
        binding.ivAddReferMember.setOnClickListener(this)
        binding.ivAddHiddenReferMember.setOnClickListener(this)
        binding.ivAddFile.setOnClickListener(this)
        // Editor setup: touches go to onTouch, text changes refresh the send button through
        // onEditorTextChanged, and input is enabled with a placeholder.
        binding.etContents.setEditorFontSize(15)
        binding.etContents.setOnTouchListener(this)
        binding.etContents.setIsSend(false)
        binding.etContents.setIsEdite(false)
        binding.etContents.setInputEnabled(true)
        binding.etContents.setPlaceholder(getString(R.string.Message_Send_Hint))
        binding.etContents.setOnTextChangeListener { text -> onEditorTextChanged(text) }
        // Shared text from the Intent becomes the initial HTML body, and the send button is
        // refreshed for it.
        if (getIntent() != null) {
            val shareText = getIntent().getStringExtra(ExtraKey.SHARE_TEXT.name)
            if (!TextUtils.isEmpty(shareText)) {
                binding.etContents.html = shareText
                updateSendButton()
            }
        }
        binding.includeEditor.llEditorMenu.setVisibility(View.GONE)
        binding.includeEditor.ibActionDefault.setOnClickListener(this)
        binding.includeEditor.ibActionBold.setOnClickListener(this)
        binding.includeEditor.ibActionItalic.setOnClickListener(this)
        binding.includeEditor.ibActionStrikethrough.setOnClickListener(this)
        binding.includeEditor.ibActionUnderline.setOnClickListener(this)
        binding.includeEditor.ibActionFontSizeUp.setOnClickListener(this)
        binding.includeEditor.ibActionFontSizeDown.setOnClickListener(this)
        binding.includeEditor.ibActionTxtColor.setOnClickListener(this)
        binding.includeEditor.ibActionInsertLink.setOnClickListener(this)
        binding.includeEditor.ibActionEmoticon.setOnClickListener(this)
        binding.includeEditor.ibActionEmoticon.setSelected(false)
        binding.includeEditor.ibActionEditor.setOnClickListener(this)
        binding.includeEditor.ibActionEditor.setSelected(false)
        // a long press opens the full-screen editor on the body (its result: 86)
        binding.includeEditor.ibActionEditor.setOnLongClickListener {
            startActivityForResult(Intent(this, MessageEditorAct::class.java)
                .putExtra("Html", ProjectUtil.compressString(binding.etContents.html)), 86)
            true
        }
        // Style changes in the editor update the toolbar icons and the colour swatch through
        // onDecorationChanged.
        binding.etContents.setOnDecorationChangeListener { text, types -> onDecorationChanged(text, types) }
        // The hidden-refer checkbox shows or hides the hidden refer row through
        // onReferVisibilityChanged.
        binding.chkHidden.setOnCheckedChangeListener { buttonView, isChecked -> onReferVisibilityChanged(buttonView, isChecked) }
        binding.llKeyboardPanel.ibPanelEmoticon.setOnClickListener(this)
        binding.llKeyboardPanel.ibPanelKeyboard.setOnClickListener(this)
        binding.llKeyboardPanel.ibPanelClose.setOnClickListener(this)
        binding.llKeyboardPanel.ibPanelRecent.setOnClickListener(this)
        binding.llKeyboardPanel.llPanelMenu.setVisibility(View.GONE)
        // The emoticon fragment is declared in the layout, so it exists by this point; the cast
        // expects an EmoticonPopupFrag.
        this.emoticonFrag = getSupportFragmentManager().findFragmentById(R.id.llItemEmoticon) as EmoticonPopupFrag
        this.emoticonFrag.setEmoticonListener(this, this)
        this.keyboardHelper = KeyboardPopupWindow(this)
        binding.llReserveCal.setOnClickListener(this)
        binding.chkReserve.setOnClickListener(this)
        binding.chkNotice.setOnClickListener(this)
        // Posting message 3 instead of calling loadMessageSource directly defers it until the
        // queued message is handled. As a result, restoreDraft below runs first and
        // loadMessageSource applies its prefill afterwards.
        this.uiHandler.sendEmptyMessage(3)
        restoreDraft()
        // Whether a name label is ellipsized is only known after layout, so each layout pass
        // recomputes the count badges.
        binding.tvReceiveMember.getViewTreeObserver().addOnGlobalLayoutListener { updateReceiveCount() }
        binding.tvReferMember.getViewTreeObserver().addOnGlobalLayoutListener { updateReferCount() }
        binding.tvHiddenReferMember.getViewTreeObserver().addOnGlobalLayoutListener { updateHiddenReferCount() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the editor and the keyboard watcher after the base teardown.
        binding.etContents.destroyEditor()
        this.keyboardHelper?.release()
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageListEvent) {
        // The send result is matched through sessionId, the id placed in MessageSendData by the
        // final step. A match sets the draft to "" and closes the screen, and finish then clears
        // it again.
        if (eEvent.getResultCount() == this.sessionId.toLong()) {
            SettingsStore.setNewMessage("")
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // The keyboard watcher reports only while this screen is in the foreground; onResume
        // attaches it again.
        this.keyboardHelper?.keyboardListener = null
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The compose state lives in the SettingsStore draft written by onSaveInstanceState, not
        // in the Bundle.
        restoreDraft()
    }

    override fun onResume() {
        super.onResume()
        this.keyboardHelper?.keyboardListener = this
    }

    /**
     * Saves the compose state as a JSON MessageDraft in SettingsStore rather than in outState.
     * Forwarded files are included only in the forwarding modes, and an empty draft is not
     * written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val draft = MessageDraft()
        draft.fileList = this.filePaths
        draft.receiveMemberList = this.receiveMemberIds
        draft.referMemberList = this.referMemberIds
        draft.hiddenMemberList = this.hiddenReferMemberIds
        draft.html = binding.etContents.html
        draft.isNotice = binding.chkNotice.isChecked()
        draft.isReserve = this.isReserved
        draft.reserveDate = binding.tvDate.getText().toString()
        draft.writeType = this.writeType.ordinal
        draft.isImportant = binding.chkImportant.isChecked()
        if (this.writeType == WriteMode.FILE_FORWARDING || this.writeType == WriteMode.FORWARDING) {
            draft.al_shareFile = this.forwardFiles
        }
        if (!draft.isEmpty) {
            // A serialization failure is ignored, and whatever was stored before stays in
            // SettingsStore.
            try {
                SettingsStore.setNewMessage(Gson().toJson(draft))
            } catch (e: Exception) {
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Touch tracking for the editor, where action 0 is down, 1 is up and 2 is move. An up always
     * calls performClick, and returning false leaves the event to the editor itself.
     */
    override fun onTouch(view: View, motion: MotionEvent): Boolean {
        val action = motion.getAction()
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    val diffX = this.downX - motion.getX()
                    val diffY = this.downY - motion.getY()
                    if (this.isClickCandidate && Math.abs(diffX) > 15.0f && Math.abs(diffY) > 15.0f) {
                        this.isClickCandidate = false
                    }
                }
            } else {
                view.performClick()
            }
        } else {
            System.currentTimeMillis()
            this.isClickCandidate = true
            this.downX = motion.getX()
            this.downY = motion.getY()
        }
        return false
    }

    /**
     * Leaving the app while the upload dialog is visible cancels the session and asks whether to
     * discard the message.
     */
    override fun onUserLeaveHint() {
        if (FileLoadingDialog.getInstance().isVisible()) {
            SessionState.setCancelled(true)
            ProjectDialogs.showCancelConfirm(this, this)
        }
        super.onUserLeaveHint()
    }

    /**
     * Handles the link-mode chooser result. The emoticon and editor menus are closed first, then
     * an image-link or text-link input dialog opens for the matching label.
     */
    override fun onSelect(selectedValue: String) {
        binding.includeEditor.ibActionEmoticon.setSelected(false)
        binding.includeEditor.ibActionEditor.setSelected(false)
        binding.includeEditor.llEditorMenu.setVisibility(View.GONE)
        if (selectedValue == getString(R.string.Notification_Input_Link_Mode_Image_Text)) {
            ProjectDialogs.showImageLinkInput({ imgUrl -> applyImageLink(imgUrl) }, this)
        }
        if (selectedValue == getString(R.string.Notification_Input_Link_Mode_Nomal_Text)) {
            ProjectDialogs.showLinkInput({ linkUrl -> applyTextLink(linkUrl) }, this)
        }
    }

    /**
     * The editor reports the active styles and a colour text. All four style icons are reset to
     * normal and then switched on for each reported type, so a style that is no longer active goes
     * back to its normal icon.
     */
    private fun onDecorationChanged(text: String, types: List<*>) {
        binding.includeEditor.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_normal)
        binding.includeEditor.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_normal)
        binding.includeEditor.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_normal)
        binding.includeEditor.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_normal)
        for (type in types) {
            when (type.toString()) {
                "ITALIC" -> binding.includeEditor.ibActionItalic.setImageResource(R.drawable.mes_edit_icon_italic_on)
                "BOLD" -> binding.includeEditor.ibActionBold.setImageResource(R.drawable.mes_edit_icon_bold_on)
                "UNDERLINE" -> binding.includeEditor.ibActionUnderline.setImageResource(R.drawable.mes_edit_icon_under_on)
                "STRIKETHROUGH" -> binding.includeEditor.ibActionStrikethrough.setImageResource(R.drawable.mes_edit_icon_str_on)
            }
        }
        // the current text colour is reported as "RGB(r, g, b)"
        if (text.indexOf("RGB") > -1) {
            // Parsing example: "RGB(12, 34, 56)" gives a tempStr that starts at "RGB".
            // substring(4, length - 1) strips "RGB(" and the final ")", leaving "12, 34, 56",
            // which splits and trims to 12, 34 and 56.
            val tempStr = text.substring(text.indexOf("RGB"), text.length)
            val values = tempStr.substring(4, tempStr.length - 1).split(",").toTypedArray()
            var i = 0
            while (i < values.size) {
                values[i] = values[i].trim { it <= ' ' }
                i++
            }
            // The parsed colour replaces textColor, so the next colour picker opens with it, and
            // it tints the colour button.
            this.textColor = Color.rgb(values[0].toInt(), values[1].toInt(), values[2].toInt())
            binding.includeEditor.ibActionTxtColor.setColorFilter(this.textColor)
        }
    }

    private fun onEditorTextChanged(text: String?) {
        binding.etContents.getState()
        updateSendButton()
    }

    /**
     * Checking the box shows the hidden refer row. Unchecking only hides the row and leaves
     * hiddenReferMemberIds unchanged.
     */
    private fun onReferVisibilityChanged(button: CompoundButton?, isChecked: Boolean) {
        findViewById<View>(R.id.llHiddenReferMember).setVisibility(if (isChecked) View.VISIBLE else View.GONE)
    }

    /**
     * The badge text uses the chat member-count format, and the badge shows only when the names do
     * not fit and the label is ellipsized.
     */
    private fun updateReceiveCount() {
        binding.tvReceiveMemberCount.setText(String.format(getString(R.string.chat_menu_member_count), receiveMemberIds.size))
        binding.tvReceiveMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvReceiveMember)) View.VISIBLE else View.GONE)
    }

    private fun updateReferCount() {
        binding.tvReferMemberCount.setText(String.format(getString(R.string.chat_menu_member_count), referMemberIds.size))
        binding.tvReferMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvReferMember)) View.VISIBLE else View.GONE)
    }

    private fun updateHiddenReferCount() {
        binding.tvHiddenReferMemberCount.setText(String.format(getString(R.string.chat_menu_member_count), hiddenReferMemberIds.size))
        binding.tvHiddenReferMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvHiddenReferMember)) View.VISIBLE else View.GONE)
    }

    /**
     * Send is enabled by any forwarded file, any local attachment or a non-empty body, and a null
     * body counts as length 0. Recipients are checked later by sendMessage2.
     */
    private fun updateSendButton()
    {
        binding.tvSend.isEnabled = forwardFiles.size > 0 || filePaths.size > 0 || (binding.etContents.html?.length ?: 0) > 0
    }

    /**
     * Reads the draft saved by onSaveInstanceState and adds its contents to the current state. The
     * finally block passes null to setNewMessage whether parsing succeeds or fails.
     */
    private fun restoreDraft() {
        val tempStr = SettingsStore.getNewMessage() ?: return
        try {
            val objDraft = Gson().fromJson(tempStr, MessageDraft::class.java)

            if (objDraft != null)
            {
                // Lists from the draft are appended rather than substituted, so entries added
                // earlier in onCreate stay.
                if (objDraft.fileList != null && objDraft.fileList.size > 0)
                {
                    filePaths.addAll(objDraft.fileList)
                    updateFileInfo()
                }

                if (objDraft.fileList != null && objDraft.receiveMemberList.size > 0)
                {
                    receiveMemberIds.addAll(objDraft.receiveMemberList)
                    updateReceiveMembers()
                }

                if (objDraft.fileList != null && objDraft.referMemberList.size > 0)
                {
                    referMemberIds.addAll(objDraft.referMemberList)
                    updateReferMembers()
                }

                if (objDraft.fileList != null && objDraft.hiddenMemberList.size > 0)
                {
                    hiddenReferMemberIds.addAll(objDraft.hiddenMemberList)
                    updateHiddenReferMembers()
                }

                if (objDraft.html != null)
                {
                    binding.etContents.html = objDraft.html
                }

                var tempCheck = objDraft.isNotice
                if (tempCheck)
                {
                    binding.chkNotice.setChecked(true)
                }

                tempCheck = objDraft.isImportant
                if (tempCheck)
                {
                    binding.chkImportant.setChecked(true)
                }

                tempCheck = objDraft.isReserve
                // A draft marked as a notice turns the reservation on, just as a reserved draft
                // does.
                if (tempCheck || objDraft.isNotice)
                {
                    binding.llReserveCal.setVisibility(View.VISIBLE)
                    binding.chkReserve.setChecked(true)
                    isReserved = true
                    // A saved time is kept only if it is later than ten minutes from now.
                    // Otherwise, or when no time was saved, the default of now plus ten minutes is
                    // used; for example, a time saved for five minutes ahead is replaced by the
                    // default.
                    val defaultDate = Date(System.currentTimeMillis() + 600000)
                    if (objDraft.reserveDate != null && objDraft.reserveDate.length > 0)
                    {
                        val savedDate = DateFormats.getInstance().dashDateTimeFormat.parse(objDraft.reserveDate)
                        if (savedDate.compareTo(defaultDate) > 0)
                        {
                            binding.tvDate.setText(DateFormats.getInstance().dashDateTimeFormat.format(savedDate))
                            reserveTime = savedDate.getTime() / 1000
                        }
                        else
                        {
                            binding.tvDate.setText(DateFormats.getInstance().dashDateTimeFormat.format(defaultDate))
                            reserveTime = defaultDate.getTime() / 1000
                        }
                    }
                    else
                    {
                        binding.tvDate.setText(DateFormats.getInstance().dashDateTimeFormat.format(defaultDate))
                        reserveTime = defaultDate.getTime() / 1000
                    }
                }

                // writeType is rebuilt from its stored ordinal and falls back to NONE when
                // fromCode returns null.
                val savedWriteType = WriteMode.fromCode(objDraft.writeType)
                writeType = savedWriteType ?: WriteMode.NONE
                if (!TextUtils.isEmpty(objDraft.title))
                {
                    setTitle(objDraft.title)
                }
                // Forwarded files from the draft replace the list, and the forwarded-file row is
                // then drawn for whatever forwardFiles holds.
                if (objDraft.al_shareFile != null && objDraft.al_shareFile.size > 0)
                {
                    forwardFiles = objDraft.al_shareFile
                }
                if (forwardFiles.size > 0)
                {
                    updateForwardFileInfo()
                }
                updateSendButton()
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        } finally
        {
            SettingsStore.setNewMessage(null)
        }
    }

    private fun applyImageLink(imgUrl: String)
    {
        if (TextUtils.indexOf(imgUrl, "http://") != 0 && TextUtils.indexOf(imgUrl, "https://") != 0)
        {
            binding.etContents.insertImage("http://" + imgUrl, null)
        } else
        {
            binding.etContents.insertImage(imgUrl, null)
        }
    }

    private fun applyTextLink(linkUrl: String)
    {
        // Follows the same scheme rule as applyImageLink, but the visible link text is always what
        // the user typed, without the added prefix.
        if (TextUtils.indexOf(linkUrl, "http://") != 0 && TextUtils.indexOf(linkUrl, "https://") != 0)
        {
            binding.etContents.insertLink("http://" + linkUrl, linkUrl)
        } else
        {
            binding.etContents.insertLink(linkUrl, linkUrl)
        }
    }

    /**
     * Joins the localized names of the receivers in list order with ", " to fill the label. It
     * writes the raw count into the badge and shows the badge only if the label is ellipsized; the
     * two functions below do the same for the other lists.
     */
    private fun updateReceiveMembers() {
        val receiveNames = StringBuilder()
        for (i in receiveMemberIds.indices) {
            val member = ProjectCache.getMember(receiveMemberIds.get(i))
            if (receiveNames.length > 0) {
                receiveNames.append(", ")
            }
            receiveNames.append(member.localizedName)
        }
        binding.tvReceiveMember.setText(receiveNames.toString())
        // The global layout listener from onCreate later rewrites this badge with the member-count
        // format.
        binding.tvReceiveMemberCount.setText(receiveMemberIds.size.toString())
        binding.tvReceiveMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvReceiveMember)) View.VISIBLE else View.GONE)
    }

    private fun updateReferMembers() {
        val referNames = StringBuilder()
        for (i in referMemberIds.indices) {
            val member = ProjectCache.getMember(referMemberIds.get(i))
            if (referNames.length > 0) {
                referNames.append(", ")
            }
            referNames.append(member.localizedName)
        }
        binding.tvReferMember.setText(referNames.toString())
        binding.tvReferMemberCount.setText(referMemberIds.size.toString())
        binding.tvReferMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvReferMember)) View.VISIBLE else View.GONE)
    }

    private fun updateHiddenReferMembers() {
        val referNames = StringBuilder()
        for (i in hiddenReferMemberIds.indices) {
            val member = ProjectCache.getMember(hiddenReferMemberIds.get(i))
            if (referNames.length > 0) {
                referNames.append(", ")
            }
            referNames.append(member.localizedName)
        }
        binding.tvHiddenReferMember.setText(referNames.toString())
        binding.tvHiddenReferMemberCount.setText(hiddenReferMemberIds.size.toString())
        binding.tvHiddenReferMemberCount.setVisibility(if (ProjectUtil.isEllipsized(binding.tvHiddenReferMember)) View.VISIBLE else View.GONE)
        // A non-empty hidden list ticks the hidden-refer checkbox, and through
        // onReferVisibilityChanged that makes the row visible.
        if (hiddenReferMemberIds.size > 0) {
            (this.findViewById<View>(R.id.chkHidden) as AppCompatCheckBox).isChecked = true
        }
    }

    /**
     * Recounts the attachments and their total size, dropping entries that no longer resolve. It
     * then writes the summary label and refreshes the send button; an empty list gives an empty
     * label.
     */
    @SuppressLint("StringFormatMatches")
    private fun updateFileInfo() {
        val fileInfo: String
        if (filePaths.size > 0) {
            var totalSize: Long = 0
            // The loop runs from the end so that removeAt(i) does not shift entries still to be
            // visited. For example, with three paths whose middle one is missing, index 2 is
            // counted, index 1 is removed and index 0 is counted, so the label shows 2 files.
            var i = filePaths.size - 1
            while (i >= 0) {
                val filePath = filePaths.get(i)
                if (filePath.startsWith("content")) {
                    try {
                        // A content URI whose open throws is removed; one that opens to a null
                        // descriptor stays but adds no size.
                        val afd = contentResolver.openAssetFileDescriptor(Uri.parse(filePath), "r")
                        if (afd != null) {
                            totalSize += afd.length
                            afd.close()
                        }
                    } catch (e: Exception) {
                        Log.e("File Share ", "parsing Error", e)
                        filePaths.removeAt(i)
                    }
                } else {
                    val f = File(filePath)
                    if (!f.exists()) {
                        filePaths.removeAt(i)
                    } else {
                        // A directory counts with the size returned by
                        // ProjectUtil.getDirectorySize.
                        val length = if (f.isDirectory) ProjectUtil.getDirectorySize(f) else f.length()
                        totalSize += length
                    }
                }
                i--
            }
            // The label gets the count left after the removals above and the formatted total of
            // those files.
            fileInfo = String.format(Locale.getDefault(), getString(R.string.Message_Send_File_Text), filePaths.size, AndroidUtils.formatFileSize(totalSize))
        } else {
            fileInfo = ""
        }
        binding.tvFile.setText(fileInfo)
        updateSendButton()
    }

    /**
     * Shows the first forwarded file's icon, name and size, plus a count line, in the forwarding
     * modes. In other modes, or with no files, the row is left as it was.
     */
    private fun updateForwardFileInfo() {
        var checkSize: Long = 0
        if ((writeType == WriteMode.FORWARDING || writeType == WriteMode.FILE_FORWARDING) && forwardFiles.size > 0) {
            checkSize = forwardFiles.size.toLong()
            val tempFile: FileData = forwardFiles.get(0)
            binding.ivFileIcon.setBackgroundResource(if (tempFile.isFile()) ProjectUtil.getFileIconRes(tempFile.getExtension()) else R.drawable.b_file_folder)
            binding.tvFileName.text = tempFile.getFileName()
            binding.tvFileSize.setText(String.format(" (%s) ", AndroidUtils.formatFileSize(tempFile.getFileSize())))
        }
        if (checkSize > 0) {
            val part1 = getString(R.string.Message_Receive_File_CountText1) + " "
            val part3 = getString(R.string.Message_Receive_File_CountText2)
            val part2 = checkSize.toString()
            val totalText = part1 + part2 + part3
            // The number in the count text is coloured with theme attribute index 3 of
            // AttrStyleable.THEME_ATTRS, falling back to default_color. The span covers exactly
            // the digits between the two text parts.
            val attrs = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
            val textColor = attrs.getColor(3, ContextCompat.getColor(this, R.color.default_color))
            attrs.recycle()
            val sb = SpannableStringBuilder(totalText)
            sb.setSpan(ForegroundColorSpan(textColor), part1.length, part1.length + part2.length, 33)
            binding.tvFileCount.text = sb
            binding.llFileInfo.visibility = View.VISIBLE
            // The tag holds the file count; onKeyboardChanged and onBackPressed re-show the row
            // only when it is set.
            binding.llFileInfo.tag = checkSize
        }
    }

    /**
     * Opens the emoticon panel at the keyboard's height and refreshes the emoticon grid, then
     * hides the soft keyboard so the panel takes its place.
     */
    private fun showEmoticonPanel() {
        binding.llKeyboardPanel.llEmoticonContainer.setVisibility(View.VISIBLE)
        val keyboardHelper = this.keyboardHelper
        if (keyboardHelper != null) {
            val layoutParams = LinearLayout.LayoutParams(-1, keyboardHelper.getKeyboardHeight())
            binding.llKeyboardPanel.root.setLayoutParams(layoutParams)
        }
        binding.llKeyboardPanel.root.setVisibility(View.VISIBLE)
        emoticonFrag.refresh()
        (getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(binding.etContents.getWindowToken(), 0)
    }

    /**
     * Shows the soft keyboard for the editor and hides the emoticon container; the caller clears
     * the emoticon button.
     */
    private fun showKeyboard() {
        (getSystemService("input_method") as InputMethodManager).showSoftInput(binding.etContents, 0)
        binding.llKeyboardPanel.llEmoticonContainer.setVisibility(View.GONE)
    }

    /**
     * The picker starts at now plus five minutes, read from hour and minute text. isToday comes
     * from onDateSet.
     */
    private fun showTimePicker(isToday: Boolean) {
        val date = Date(System.currentTimeMillis() + 300000)
        val strCurHour = DateFormats.getInstance().hourFormat.format(date)
        val strCurMinute = DateFormats.getInstance().minuteFormat.format(date)
        val dialog = MinTimePickerDialog(this, TimePickerDialog.OnTimeSetListener { picker, hourOfDay, minute -> onTimeSet(picker, hourOfDay, minute) }, strCurHour.toInt(), strCurMinute.toInt(), false)
        if (isToday) {
            // on today only times at least five minutes ahead can be picked
            dialog.setMinTime(strCurHour.toInt(), strCurMinute.toInt())
        }
        dialog.show()
    }

    private fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        // Minutes are not zero-padded, so 9:05 is written as "9:5" before it is joined to
        // reserveDate and parsed with dashDateTimeFormat.
        this.reserveTimeText = "$hourOfDay:$minute"
        val dateTime = this.reserveDate + " " + this.reserveTimeText
        val format = DateFormats.getInstance().dashDateTimeFormat
        try {
            val date = format.parse(dateTime)
            binding.tvDate.setText(format.format(date))
            // On a parse failure the label and reserveTime keep their old values.
            this.reserveTime = date.getTime() / 1000
        } catch (e1: ParseException) {
            e1.printStackTrace()
        }
    }

    /**
     * DatePicker months are zero-based, so month 0 is stored as 1. The picked day is reformatted
     * through dashDateFormat and compared with the day of now plus five minutes; the same day
     * opens the time picker with a minimum time.
     */
    private fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val date = Date(System.currentTimeMillis() + 300000)
        val format = DateFormats.getInstance().dashDateFormat
        val nowDate = format.format(date)
        this.reserveDate = year.toString() + "-" + (month + 1) + "-" + dayOfMonth
        val selectDate: String = try {
            format.format(format.parse(this.reserveDate))
        } catch (e1: ParseException) {
            e1.printStackTrace()
            ""
        }
        if (nowDate == selectDate) {
            showTimePicker(true)
        } else {
            showTimePicker(false)
        }
    }

    /**
     * Sends in steps. Each call does at most one unit of work: the reserve-time check, one file
     * forward, one file upload, or the final send. ReserveResultEvent, ForwardingDoneEvent and
     * FileUploadedEvent call this again, so the whole send is a chain of calls that ends when every
     * file has a key in uploadedFileKeys. A true result means a step was started; false means
     * validation stopped it.
     */
    private fun sendMessage2(): Boolean
    {
        // The member checks run again on every step. Hidden refer members do not count toward the
        // member limit.
        if (receiveMemberIds.size == 0)
        {
            ProjectUtil.hideKeyboard(this)
            AndroidUtils.showToast(getString(R.string.Message_Send_Error_Member))
            return false
        }
        if (receiveMemberIds.size + referMemberIds.size > SessionState.getMessageMemberLimit())
        {
            AndroidUtils.showToast(String.format(Locale.getDefault(), getString(R.string.Message_Member_Limit_Over_Text), SessionState.getMessageMemberLimit()))
            return false
        }
        if (this.isReserved)
        {
            if (binding.tvDate.getText().length == 0)
            {
                AndroidUtils.showToast(getString(R.string.Message_Reserve_Date_Null_Text))
                return false
            }
            // Once skipReserveCheck is set by a successful ReserveResultEvent, later calls in this
            // activity skip the check and go straight to uploading or sending.
            if (!skipReserveCheck) {
                // the reserve time is checked first; sending continues from the ReserveResultEvent
                sessionId = AndroidUtils.randomRequestCode()
                MessageDispatcher.getInstance().checkReserveTime(this.reserveTime, this.sessionId)
                return true
            }
        }
        // writeOption is 1 for the answer modes, 2 for the forwarding modes and 0 otherwise, and
        // it is sent in MessageSendData.
        val writeOption: Int = if (writeType == WriteMode.ANSWER || writeType == WriteMode.ALL_ANSWER || writeType == WriteMode.ALL_ANSWER_NEW) {
            1
        } else if (writeType == WriteMode.FORWARDING || writeType == WriteMode.FILE_FORWARDING) {
            2
        } else {
            0
        }
        // Each step draws a fresh id, and only the final step's id reaches MessageSendData.
        sessionId = AndroidUtils.randomRequestCode()
        if (writeType == WriteMode.FORWARDING || writeType == WriteMode.FILE_FORWARDING)
        {
            if (binding.etContents.html!!.length == 0 && forwardFiles.size == 0)
            {
                AndroidUtils.showToast(getString(R.string.Message_Send_Error_Contents))
                return false
            }
            // Worked example with 2 forwarded and 3 local files: with 0 or 1 keys stored, the
            // forward at that index starts; with 2, 3 or 4 keys, local file (keys - 2) is
            // uploaded; with 5 keys the message is sent.
            if (forwardFiles.size > uploadedFileKeys.size)
            {
                if (isReserved)
                {
                    TaskExecutor.getInstance().forwardReserveFile(forwardFiles.get(uploadedFileKeys.size).getFileKey(), sessionId)
                } else
                {
                    TaskExecutor.getInstance().forwardFile(forwardFiles.get(uploadedFileKeys.size).getFileKey(), sessionId)
                }
            } else if (filePaths.size + forwardFiles.size != uploadedFileKeys.size)
            {
                if (isReserved)
                {
                    TaskExecutor.getInstance().uploadReserveFile(filePaths.get(uploadedFileKeys.size - forwardFiles.size), sessionId)
                } else
                {
                    TaskExecutor.getInstance().uploadFile(filePaths.get(uploadedFileKeys.size - forwardFiles.size), sessionId)
                }
            } else
            {
                // The compressed body is sent with the collected keys, all three member lists, the
                // notice and important flags, writeOption, messageKey and reserveTime.
                val sendData = MessageSendData(ProjectUtil.compressString(binding.etContents.html), uploadedFileKeys, receiveMemberIds, referMemberIds, hiddenReferMemberIds, sessionId.toLong(), binding.chkNotice.isChecked(), 0L, binding.chkImportant.isChecked(), writeOption, messageKey, reserveTime)
                if (isReserved)
                {
                    MessageDispatcher.getInstance().sendReserveMessage(sendData)
                } else
                {
                    MessageDispatcher.getInstance().sendMessage(sendData)
                }
            }
        }
        else
        {
            // Without forwarding, a step needs a body or an attachment. The key count is the index
            // of the next local file; for example, with 3 files and 1 key, index 1 is uploaded
            // next.
            if (binding.etContents.html!!.length == 0 && filePaths.size == 0)
            {
                AndroidUtils.showToast(getString(R.string.Message_Send_Error_Contents))
                return false
            }
            if (filePaths.size != uploadedFileKeys.size)
            {
                if (isReserved)
                {
                    val path = filePaths.get(uploadedFileKeys.size)
                    if (path.startsWith("content"))
                    {
                        // Content URIs are opened as streams and uploaded with their file name and
                        // length.
                        val vo = ProjectUtil.readContentUri(this, path)
                        if (vo.isStreamAttached())
                        {
                            TaskExecutor.getInstance().uploadReserveContent(vo.getStream(), vo.getFileName(), vo.getLength(), sessionId)
                        } else
                        {
                            // If no stream could be attached, the progress dialog is closed
                            // through uiHandler and false is returned. On later steps started by
                            // the upload events, this closes the dialog that the send button
                            // opened.
                            uiHandler.post { FileLoadingDialog.getInstance().let { if (it.isAdded) it.dismissProgress() } }
                            return false
                        }
                    } else
                    {
                        TaskExecutor.getInstance().uploadReserveFile(path, sessionId)
                    }
                } else
                {
                    val path = filePaths.get(uploadedFileKeys.size)
                    if (path.startsWith("content"))
                    {
                        val vo = ProjectUtil.readContentUri(this, path)
                        if (vo.isStreamAttached())
                        {
                            TaskExecutor.getInstance().uploadContent(vo.getStream(), vo.getFileName(), vo.getLength(), sessionId)
                        } else
                        {
                            uiHandler.post { FileLoadingDialog.getInstance().let { if (it.isAdded) it.dismissProgress() } }
                            return false
                        }
                    } else
                    {
                        TaskExecutor.getInstance().uploadFile(path, sessionId)
                    }
                }
            } else
            {
                val sendData = MessageSendData(ProjectUtil.compressString(binding.etContents.html), uploadedFileKeys, receiveMemberIds, referMemberIds, hiddenReferMemberIds, sessionId.toLong(), binding.chkNotice.isChecked(), 0L, binding.chkImportant.isChecked(), writeOption, messageKey, reserveTime)
                if (isReserved)
                {
                    MessageDispatcher.getInstance().sendReserveMessage(sendData)
                } else
                {
                    MessageDispatcher.getInstance().sendMessage(sendData)
                }
            }
        }
        // True means a step was handed off, and the event for that step continues the chain.
        return true
    }

    /**
     * Permission results are not acted on here.
     */
    override fun onPermissionResult(isGranted: Boolean, what: Int) {}

    private fun showColorPicker()
    {
        // The picker opens with the current textColor. OK applies the chosen colour to the editor
        // text and tints the colour button, while cancel changes nothing.
        val dialog = AmbilWarnaDialog(this, textColor, false, object : AmbilWarnaDialog.OnAmbilWarnaListener {
            override fun onOk(dialog: AmbilWarnaDialog, color: Int)
            {
                textColor = color
                binding.etContents.setTextColor(textColor)
                binding.includeEditor.ibActionTxtColor.setColorFilter(textColor)
            }

            override fun onCancel(dialog: AmbilWarnaDialog)
            {
            }
        })
        dialog.show()
    }

    /**
     * Prefills the screen for the write mode. It runs from UI message 3 after onCreate and
     * restoreDraft, and it ends by refreshing the send button.
     */
    private fun loadMessageSource() {
        // SEND_WITH_MEMBER only refreshes the receiver label for the key that onCreate added.
        if (this.writeType == WriteMode.SEND_WITH_MEMBER) {
            updateReceiveMembers()
        } else if (this.writeType == WriteMode.FILE_FORWARDING) {
            // FILE_FORWARDING starts with an empty body.
            binding.etContents.html = ""
            // Copies the fields of SessionState.getCurrentTask() into a new FileData, which becomes
            // the only forwarded file.
            val f0Vo = FileData()
            f0Vo.setFileName(SessionState.getCurrentTask().getFileName())
            f0Vo.setFile(SessionState.getCurrentTask().isFile())
            f0Vo.setFileSize(SessionState.getCurrentTask().getFileSize())
            f0Vo.setExtension(SessionState.getCurrentTask().getExtension())
            f0Vo.setFileKey(SessionState.getCurrentTask().getFileKey())
            forwardFiles.clear()
            forwardFiles.add(f0Vo)
            // Removing from forwardFiles while looping over a copy keeps the loop valid as the
            // list shrinks. Any removal shows the expiry dialog once, after the row is updated.
            val deleteFiles = ArrayList<FileData>(this.forwardFiles)
            var value = false
            for (file in deleteFiles) {
                // files at or below this key have expired on the server
                if (file.getFileKey() <= SessionState.getStartTime()) {
                    this.forwardFiles.remove(file)
                    value = true
                }
            }
            if (this.forwardFiles.size > 0) {
                updateForwardFileInfo()
            }
            if (value) {
                ProjectDialogs.showForwardingExpired(this)
            }
        } else {
            // The other modes need the source message. If ChatHelper has none for messageKey, the
            // method returns before it refreshes the send button.
            val mes = ChatHelper.getMessage(this.messageKey) ?: return
            // ANSWER addresses only the original sender, unless the sender is the current member,
            // in which case the receiver list stays empty. The refer list is cleared in both
            // cases.
            if (this.writeType == WriteMode.ANSWER) {
                receiveMemberIds.clear()
                this.referMemberIds.clear()
                if (mes.getMemberKey() != SessionState.getMemberKey()) {
                    this.receiveMemberIds.add(mes.getMemberKey())
                }
                updateReceiveMembers()
                binding.etContents.html = MessageBodyBuilder.buildMessageHtml(this, mes, WriteMode.ANSWER)
            } else if (this.writeType == WriteMode.ALL_ANSWER || this.writeType == WriteMode.ALL_ANSWER_NEW) {
                // ALL_ANSWER and ALL_ANSWER_NEW address the sender and every earlier receiver
                // except the current member, without duplicates. Earlier refer members stay refer
                // members unless they are already receivers.
                this.receiveMemberIds.clear()
                this.referMemberIds.clear()
                if (mes.getMemberKey() != SessionState.getMemberKey()) {
                    this.receiveMemberIds.add(mes.getMemberKey())
                }
                for (receive in mes.getReceiveMembers()) {
                    val memberKey = receive.getLastSyncTime()
                    if (memberKey != SessionState.getMemberKey() && !receiveMemberIds.contains(memberKey)) {
                        this.receiveMemberIds.add(memberKey)
                    }
                }
                updateReceiveMembers()
                for (refer in mes.getReferMembers()) {
                    val memberKey = refer.getLastSyncTime()
                    if (memberKey != SessionState.getMemberKey() && !referMemberIds.contains(memberKey) && !receiveMemberIds.contains(memberKey)) {
                        this.referMemberIds.add(memberKey)
                    }
                }
                updateReferMembers()
                // Only ALL_ANSWER prefills the quoted body; ALL_ANSWER_NEW leaves the editor as it
                // was.
                if (this.writeType == WriteMode.ALL_ANSWER) {
                    binding.etContents.html = MessageBodyBuilder.buildMessageHtml(this, mes, WriteMode.ANSWER)
                }
            } else if (this.writeType == WriteMode.FORWARDING) {
                binding.etContents.html = MessageBodyBuilder.buildMessageHtml(this, mes, WriteMode.FORWARDING)
                if (mes.isAttachFile()) {
                    // The message's files come from ChatHelper and go through the same expiry
                    // filter as in FILE_FORWARDING.
                    this.forwardFiles = ChatHelper.getFileList(this.messageKey)
                    val deleteFiles = ArrayList<FileData>(this.forwardFiles)
                    var value = false
                    for (file in deleteFiles) {
                        if (file.getFileKey() <= SessionState.getStartTime()) {
                            this.forwardFiles.remove(file)
                            value = true
                        }
                    }
                    if (this.forwardFiles.size > 0) {
                        updateForwardFileInfo()
                    }
                    if (value) {
                        ProjectDialogs.showForwardingExpired(this)
                    }
                }
            } else if (this.writeType == WriteMode.RE_SEND) {
                // RE_SEND copies the original receivers and refer members, dropping duplicates
                // within each list, and reuses the stored contents as the body.
                this.receiveMemberIds.clear()
                for (receive in mes.getReceiveMembers()) {
                    val memberKey = receive.getLastSyncTime()
                    if (!this.receiveMemberIds.contains(memberKey)) {
                        this.receiveMemberIds.add(memberKey)
                    }
                }
                updateReceiveMembers()
                this.referMemberIds.clear()
                for (refer in mes.getReferMembers()) {
                    val memberKey = refer.getLastSyncTime()
                    if (!this.referMemberIds.contains(memberKey)) {
                        this.referMemberIds.add(memberKey)
                    }
                }
                updateReferMembers()
                binding.etContents.html = mes.getContents()
            }
        }
        updateSendButton()
    }

    /**
     * Each finished forward appends its key and starts the next step, so the key order follows the
     * order in which the steps were started.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ForwardingDoneEvent) {
        this.uploadedFileKeys.add(eEvent.getFileKey())
        sendMessage2()
    }

    /**
     * Progress is relayed to handleUiMessage as what 302 with the value in obj, and the dialog is
     * updated there.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: UploadProgressEvent) {
        val message = Message()
        message.what = 302
        message.obj = eEvent.getProgress()
        this.uiHandler.sendMessage(message)
    }

    /**
     * A successful check sets skipReserveCheck before re-entering sendMessage2, so the next call
     * goes on to the files or the send. A failure stores the limit time and reports it through UI
     * message 1100.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ReserveResultEvent) {
        if (eEvent.isSuccess()) {
            this.skipReserveCheck = true
            sendMessage2()
            return
        }
        this.reserveFailTime = eEvent.getLimitTime()
        this.uiHandler.sendEmptyMessage(1100)
    }

    /**
     * Works like the forwarding event: the uploaded key is appended and sendMessage2 moves to the
     * next file or sends.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: FileUploadedEvent) {
        this.uploadedFileKeys.add(eEvent.getFileKey())
        sendMessage2()
    }

    /**
     * A forbidden response is relayed to handleUiMessage as 403, which closes both indicators,
     * cancels the session and shows the server message.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ForbiddenEvent) {
        this.uiHandler.sendEmptyMessage(403)
    }
}
