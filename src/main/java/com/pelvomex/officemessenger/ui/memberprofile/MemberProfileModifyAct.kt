/*
 * Shows the current member's state message, photo, desk telephone and mobile number from
 * ProjectCache, and lets the user change the photo or open an editor for each text field. Every
 * redraw is a UI_REFRESH message queued on uiHandler. It is sent on create, after a photo reset
 * and from the three event-bus subscribers, and each time the view is rebuilt from the cached
 * member. A gallery pick or camera capture returns in onActivityResult, which prepares a file and
 * passes its path to TaskExecutor for upload, showing the loading indicator until the next refresh
 * hides it.
 */
package com.pelvomex.officemessenger.ui.memberprofile

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ContactType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityMemberProfileModifyBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageEvent
import com.pelvomex.officemessenger.projectlib.data.RoomRefreshEvent
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.IOException

/**
 * Profile screen for the member identified by SessionState.memberKey. The photo is changed here, and
 * each text field opens MemberProfileModifyDetailAct.
 */
class MemberProfileModifyAct : BaseActivity<BaseViewModel, ActivityMemberProfileModifyBinding>(BaseViewModel::class.java) {
    override val layoutRes: Int = R.layout.activity_member_profile_modify
    override val titleRes: Int = R.string.MemberProfileModify_Title

    /**
     * UI_REFRESH is the uiHandler message code; the two request codes tell the gallery result from
     * the camera result in onActivityResult.
     */
    companion object {
        const val UI_REFRESH = 500
        const val REQUEST_GALLERY = 50
        const val REQUEST_CAMERA = 51
    }

    /**
     * The camera writes here and onActivityResult reads the same path back, so both must agree;
     * for memberId "abc" it is downloadDir + "abc.jpg".
     */
    private val tempPhotoPath: String
        get() = PathConfig.downloadDir + SessionState.memberId + ".jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Queues the first fill of the fields instead of drawing them directly.
        uiHandler.sendEmptyMessage(UI_REFRESH)
    }

    override fun initViews() {
        val photoClickListener = View.OnClickListener { view -> onPhotoClick(view) }
        binding.photoLayout.setOnClickListener(photoClickListener)
        binding.photoImage.setOnClickListener(photoClickListener)
        binding.stateMessageLayout.setOnClickListener { view -> openStateMessageEditor(view) }
        binding.telLayout.setOnClickListener { view -> openTelEditor(view) }
        binding.phoneLayout.setOnClickListener { view -> openPhoneEditor(view) }
    }

    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            UI_REFRESH -> refreshProfileView()
        }
    }

    // --- Logic ---

    private fun refreshProfileView() {
        // The member key is used both for the cache lookup and as the key passed to the image
        // loaders.
        val callId = SessionState.memberKey
        val member = ProjectCache.getMember(callId)

        binding.stateMessageText.text = member.stateMessage

        if (member.isProfile) {
            // Tries profileFilePath with the flagged loader, then cachedProfilePath; only when
            // both return false does the default drawable show, and it also shows whenever
            // isProfile is false.
            if (!ProjectUtil.loadImageFileOrFetchFlagged(binding.photoImage, callId, member.profileFilePath) &&
                !ProjectUtil.loadImageFileOrFetch(binding.photoImage, callId, member.cachedProfilePath)
            ) {
                binding.photoImage.setImageResource(R.drawable.pro_bg_photo_default)
            }
        } else {
            binding.photoImage.setImageResource(R.drawable.pro_bg_photo_default)
        }

        binding.telText.text = member.telePhone
        binding.phoneText.text = member.mobilePhone

        // Hides the indicator shown before an upload, so it stays visible until some later
        // refresh, such as one queued by an event.
        hideLoading()
    }

    private fun onPhotoClick(view: View) {
        if (!canWriteExternalStorage()) return

        // The listener receives the chosen label text, and handlePhotoChoice matches it against
        // the same string resources, so the labels here and there must stay identical.
        val listener = ProjectDialogs.ActionListener { value -> handlePhotoChoice(value) }
        ProjectDialogs.showItemChooser(
            listener, this, arrayOf<CharSequence>(
            getString(R.string.MemberProfileModify_Photo_Gallery),
            getString(R.string.MemberProfileModify_Photo_Camera),
            getString(R.string.MemberProfileModify_Photo_Reset))
        )
    }

    /**
     * A choice matching none of the three labels does nothing.
     */
    private fun handlePhotoChoice(choice: String) {
        if (choice == getString(R.string.MemberProfileModify_Photo_Gallery)) {
            // Cleared before leaving for the picker; onActivityResult sets it back to true.
            shouldPersistSession = false
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_GALLERY)
        } else if (choice == getString(R.string.MemberProfileModify_Photo_Camera)) {
            shouldPersistSession = false
            // The old file is deleted and recreated empty, so a cancelled capture leaves a
            // zero-length file, which onActivityResult treats as no photo. An IOException is only
            // logged and the camera still launches.
            val path = tempPhotoPath
            val file = File(path)
            try {
                file.delete()
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority string must match the app's FileProvider declaration or getUriForFile
            // throws.
            val photoUri = FileProvider.getUriForFile(
                this, "com.pelvomex.officemessenger.provider", file
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

            // On API 21 and lower the URI is also attached as ClipData with read and write grants
            // so the camera app can write to it.
            if (android.os.Build.VERSION.SDK_INT <= 21) {
                intent.clipData = ClipData.newRawUri("", photoUri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            startActivityForResult(intent, REQUEST_CAMERA)
        } else if (choice == getString(R.string.MemberProfileModify_Photo_Reset)) {
            // Deletion is requested from the server first, then done locally; any exception is
            // only logged, so the refresh below still runs.
            MessageDispatcher.getInstance().deleteProfilePhoto()
            try {
                val member = ProjectCache.getMember(SessionState.memberKey)
                member.isProfile = false
                File(member.cachedProfilePath).delete()
                File(member.profileFilePath).delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiHandler.sendEmptyMessage(UI_REFRESH)
        }
    }

    /**
     * The three editors differ only in the ContactType name passed, which the detail screen parses
     * with valueOf. NO_HISTORY drops the editor from the back stack once the user leaves it.
     */
    private fun openStateMessageEditor(v: View) {
        val intent = Intent(this, MemberProfileModifyDetailAct::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra(ExtraKey.MEMBER_PROFILE_TYPE.name, ContactType.STATE_MESSAGE.name)
        }
        startActivity(intent)
    }

    private fun openTelEditor(v: View) {
        val intent = Intent(this, MemberProfileModifyDetailAct::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra(ExtraKey.MEMBER_PROFILE_TYPE.name, ContactType.TEL.name)
        }
        startActivity(intent)
    }

    private fun openPhoneEditor(v: View) {
        val intent = Intent(this, MemberProfileModifyDetailAct::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra(ExtraKey.MEMBER_PROFILE_TYPE.name, ContactType.PHONE.name)
        }
        startActivity(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Restored before the result check, so a cancelled pick also resets it.
        shouldPersistSession = true

        if (resultCode != RESULT_OK) return

        when (requestCode) {
            REQUEST_GALLERY -> if (data != null) {
                // A result without a URI stops here, with no upload.
                val sourceUri = data.data ?: return
                val photoDir = PathConfig.pictureDir
                // The picked image is copied into pictureDir as memberId + ".jpg" and uploaded
                // from that copy.
                val thumbFile = File(photoDir, SessionState.memberId + ".jpg")
                ProjectUtil.copyUriToFile(this, sourceUri, thumbFile)
                showLoading()
                TaskExecutor.getInstance().uploadProfilePhoto(thumbFile.path)
            }
            REQUEST_CAMERA -> {
                val path = tempPhotoPath
                // A zero length means the camera wrote nothing into the recreated file;
                // File.length also returns 0 if the file is missing.
                if (File(path).length() == 0L) return
                showLoading()
                TaskExecutor.getInstance().uploadProfilePhoto(path)
            }
        }
    }

    /**
     * The three subscribers ignore their event's contents and only queue a refresh, leaving the
     * views to the handler.
     */
    @Subscribe
    fun onEventBackgroundThread(ignored: MessageEvent?) {
        uiHandler.sendEmptyMessage(UI_REFRESH)
    }

    @Subscribe
    fun onEventBackgroundThread(ignored: RoomRefreshEvent?) {
        uiHandler.sendEmptyMessage(UI_REFRESH)
    }

    @Subscribe
    fun onEventBackgroundThread(ignored: MemberChangedEvent?) {
        uiHandler.sendEmptyMessage(UI_REFRESH)
    }
}
