/*
 * Screen for a room's name and photo and for syncing its chat history. The room key and name come
 * from the intent, and the screen closes if the key is missing. Photo choices go out as gallery or
 * camera requests, come back through onActivityResult into a temp file, and are uploaded through
 * TaskExecutor. Event-bus events are turned into uiHandler message codes, which handleUiMessage
 * applies to views: 200 and 202 reload the room, 212 updates the sync percentage and 213 ends it.
 * While the sync overlay is visible, back and the OK item do nothing.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.common.AndroidUtils
import com.google.common.base.Strings
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ChatSyncBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent
import com.pelvomex.officemessenger.projectlib.data.ChatCountEvent
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import java.io.File
import java.io.IOException
import java.util.Locale
import org.greenrobot.eventbus.Subscribe

class RoomInfoSettingAct : BaseActivity<BaseViewModel, ChatSyncBinding>(BaseViewModel::class.java)
{
    /**
     * The overlay's visibility is the only state that blocks back and OK during a sync.
     */
    private val isProgressVisible get() = binding.loadingSync.root.visibility == View.VISIBLE

    private var roomId = 0L
    /**
     * Example: roomId 7 gives downloadDir + "7.jpg". Camera output and the gallery copy share this
     * file.
     */
    private val tempPhotoPath: String get() = PathConfig.downloadDir + roomId + ".jpg"
    private fun refreshRoomInfo()
    {
        val chatMsg = ChatHelper.getRoom(roomId)
        // The default picture depends on isVisible. A flagged room then has its stored profile
        // image loaded over it.
        if (chatMsg.isVisible)
            binding.ivProfile.setImageResource(R.drawable.chat_list_photo_group_default)
        else
            binding.ivProfile.setImageResource(R.drawable.set_bg_photo_default)
        if(chatMsg.isFlagged)
            ProjectUtil.loadImageFileOrFetchCount(binding.ivProfile,roomId,PathConfig.roomProfileDir+roomId,0)
        // Setting the text also fires the watcher, which updates the clear icon and the counter.
        binding.edText.setText(chatMsg.text)
    }

    private fun showProgress()
    {
        binding.loadingSync.root.visibility = View.VISIBLE
        val frameAnim = binding.loadingSync.progressImage.background as AnimationDrawable
        frameAnim.start()
    }

    private fun resetProgress()
    {
        val newText = "(100 / 100%)"
        val spannable = SpannableStringBuilder(newText)
        // The span from 1 to 4 colours the "100" inside "(100 / 100%)".
        spannable.setSpan(ForegroundColorSpan(this.let {ContextCompat.getColor(it, R.color.gray_message_withBGWhite) }),
            1,
            4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.loadingSync.progressText.text = spannable
        // Hiding the overlay also lets back and OK work again.
        binding.loadingSync.root.visibility = View.GONE
        val frameAnim = (binding.loadingSync.progressImage.background as AnimationDrawable)
        frameAnim.stop()
    }

    override fun handleUiMessage(msg: Message)
    {
        when(msg.what)
        {
            // 213 comes from a ChatCountEvent with a count of zero or less. It ends the progress
            // display and disables binding.tvChatSync.
            213 ->
            {
                resetProgress()
                binding.tvChatSync.isEnabled = false
            }

            212 ->
            {
                val curTransferred = SessionState.downloadBytes.toDouble()
                val totalBytesToTransfer = SessionState.uploadBytes.toDouble()
                // Example: 300 of 1200 bytes gives 25, text "(25 / 100%)", and the span from 1 to
                // 3 colours "25". With uploadBytes at zero the quotient is infinite or NaN, which
                // toInt turns into Int.MAX_VALUE or 0.
                val progress = (curTransferred / totalBytesToTransfer * 100.0).toInt().toString()
                val newText = "($progress / 100%)"
                val spannable = SpannableStringBuilder(newText)
                spannable.setSpan(ForegroundColorSpan(this.let {ContextCompat.getColor(it, R.color.gray_message_withBGWhite) }),
                    1,
                    progress.length + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.loadingSync.progressText.text = spannable
            }

            // 200 comes from ConnectEvent, and 202 from RoomAvatarChangedEvent and from the end of
            // initViews. Both reload the room's picture and text.
            200,
            202->
                refreshRoomInfo()
        }
    }

    override val titleRes: Int get() = R.string.chat_room_info_setting_title

	

    override val layoutRes: Int get() = R.layout.activity_room_info_setting

    override fun initViews()
    {
        // The chooser opens only when canWriteExternalStorage returns true. The choice is matched
        // by comparing its label with the same string resources used to build the list.
        binding.rlPhoto.setOnClickListener { _ ->
            canWriteExternalStorage().let { check ->
                if (check)
                {
                    ProjectDialogs.showItemChooser({ value ->
                        when (value)
                        {
                            getString(R.string.MemberProfileModify_Photo_Gallery) ->
                            { //앨범으로
                                //프로필사진 업로드면 백그라운드에 가지 않도록 함.
                                shouldPersistSession = false
                                val it = Intent()
                                it.action = Intent.ACTION_GET_CONTENT
                                it.type = "image/*"
                                // Request code 50 selects the gallery branch in onActivityResult.
                                startActivityForResult(
                                    Intent.createChooser(
                                        it,
                                        null
                                    ), 50 )
                            }
                            getString(R.string.MemberProfileModify_Photo_Camera) ->
                            {   //카메라로
                                //프로필사진 업로드면 백그라운드에 가지 않도록 함.
                                shouldPersistSession = false
                                // The temp file is deleted and recreated empty, so the 51 branch
                                // can tell from a zero length that the camera wrote nothing.
                                val imageUri = tempPhotoPath.let {File(it)}
                                imageUri.run{
                                    try {
                                        delete()
                                        createNewFile()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(
                                        this@RoomInfoSettingAct,
                                        "com.pelvomex.officemessenger.provider",
                                        imageUri
                                    )
                                )
                                // On these versions the output URI is also placed in clipData,
                                // with read and write grant flags, so the camera app may write to
                                // it.
                                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                                {

                                    intent.clipData = ClipData.newRawUri(
                                        "",
                                        FileProvider.getUriForFile(
                                            this@RoomInfoSettingAct,
                                            "com.pelvomex.officemessenger.provider",
                                            imageUri
                                        )
                                    )

                                    intent.addFlags(
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                                or Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )

                                }
                                // Request code 51 selects the camera branch in onActivityResult.
                                startActivityForResult(
                                    intent,
                                    51 )
                            }
                            getString(R.string.MemberProfileModify_Photo_Reset) ->
                            {
                                // A reset is sent at once and needs no file or activity result.
                                MessageDispatcher.getInstance().resetRoomPhoto(roomId)
                            }
                        }
                    },
                        this,
                        arrayOf<CharSequence>(
                            getString(R.string.MemberProfileModify_Photo_Gallery),
                            getString(R.string.MemberProfileModify_Photo_Camera),
                            getString(R.string.MemberProfileModify_Photo_Reset)
                        )
                    )
                }
            }
        }

        binding.ivClear.setOnClickListener { _ ->
            binding.edText.setText("")
        }

        var newText = "(0 / 100%)"
        val spannable = SpannableStringBuilder(newText)
        // The span from 1 to 2 colours the "0" in "(0 / 100%)".
        spannable.setSpan(ForegroundColorSpan(this.let {ContextCompat.getColor(it, R.color.gray_message_withBGWhite) }),
            1,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.loadingSync.progressText.text = spannable

        // Sync stays enabled while isDone is anything but true. Code 213 later disables it.
        binding.tvChatSync.isEnabled = ChatHelper.getRoom(roomId).isDone != true
        binding.llChatSync.setOnClickListener { _ ->
            //전송완료됐으면 의미없다.
            if (ChatHelper.getRoom(roomId).isDone != true)
            {
                showProgress()
                // Sync asks for the room's chat starting at its last key. Progress comes back as
                // ChatCountEvent.
                val key = ChatHelper.getLastKey(roomId)
                MessageDispatcher.getInstance().requestRoomChat(roomId,key)
            }
        }

        // Queues the first refreshRoomInfo through the same handler path that events use.
        uiHandler.sendEmptyMessage(202)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        //파일업로드 끝
        shouldPersistSession = true
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode)
        {
            //앨범에서 파일선택요청시
            50 -> {
                // A result with no URI is ignored.
                val fUri = data?.data ?:return
                val outPath =
                    AndroidUtils.getRealPathFromUri(OMMan.getAppContext(), fUri)
                val inPath = tempPhotoPath
                // The picked file is copied into the temp path, so both branches upload from the
                // same place.
                AndroidUtils.copyFile(outPath, inPath)
                TaskExecutor.getInstance().uploadRoomPhoto(roomId,inPath)
            }

            //카메라로 파일선택요청시
            51 -> {
                val inPath = tempPhotoPath
                // A zero length means nothing was captured, since the file was recreated empty
                // before the camera started.
                if(File(inPath).length() == 0L) return
                TaskExecutor.getInstance().uploadRoomPhoto(roomId,inPath)
            }

        }
    }

    override fun onBackPressed() {
        // Back is ignored while the sync overlay is up. Otherwise the screen finishes directly.
        if (isProgressVisible)
            return
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0 is the default for a missing extra, so it is treated as no room.
        roomId = intent.getLongExtra(ExtraKey.ROOM_KEY.name,0L)
        val roomName = intent.getStringExtra(ExtraKey.ROOM_NAME.name)
        intent.removeExtra(ExtraKey.ROOM_KEY.name)
        intent.removeExtra(ExtraKey.ROOM_NAME.name)

        if(roomId == 0L)
        {
            finish()
            return
        }

        binding.edText.addTextChangedListener(object : TextWatcher
        {
            override fun afterTextChanged(editable: Editable)
            {
                // String of input character
                val str = editable.toString()
                // Example: "Team" shows the clear icon and "4/20". The watcher only displays the
                // count and does not limit the length.
                binding.ivClear.visibility = if (str.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                binding.tvTextCount.text = String.format(
                    Locale.getDefault(),
                    "%d/%d",
                    str.length,
                    20
                )
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
            }
        })
        // The room name passed in appears only as a hint; the field's text comes from
        // refreshRoomInfo.
        if (!Strings.isNullOrEmpty(roomName))
        {
            binding.edText.hint = roomName
        }

    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ConnectEvent)
    {
        // Reconnecting reloads the room.
        uiHandler.sendEmptyMessage(200)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The string resource id doubles as the menu item id set in onPrepareOptionsMenu. Whatever
        // the field holds, empty included, is sent as the new name.
        if(item.itemId == R.string.common_ok && !isProgressVisible ) //확인버튼
        {
            val newName = binding.edText.text.toString()
            MessageDispatcher.getInstance().updateRoomName(roomId,newName)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean
    {
        // The menu is cleared before the OK item is added, so repeated preparation doesn't add
        // duplicates.
        menu.clear()
        menu.add(Menu.NONE, R.string.common_ok, Menu.NONE, R.string.common_ok)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onPrepareOptionsMenu(menu)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: RoomAvatarChangedEvent)
    {
        // A changed room avatar reloads the picture.
        uiHandler.sendEmptyMessage(202)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatCountEvent)
    {
        // A positive count updates the percentage, and zero or less ends the sync display.
        if(eEvent.count > 0)
            uiHandler.sendEmptyMessage(212)
        else
            uiHandler.sendEmptyMessage(213)
    }
}
