/*
 * Shows a room's chat images in a swipeable pager and copies the shown one to the download folder.
 * onCreate reads the room and chat ids, loads the room's image keys and opens the pager on the
 * chat's image. imageList is shared by position with the pager adapter. When an image event
 * arrives, the subscriber posts its key to the UI handler, which reloads any bound page showing
 * that key and sets the download button and failure view to match.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View

import app.common.AndroidUtils

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ChatPagerBinding
import com.pelvomex.officemessenger.databinding.ItemChatImageBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.ChatImageEvent

import java.io.File

import org.greenrobot.eventbus.Subscribe

class ChatImagePagerAct : BaseActivity<BaseViewModel, ChatPagerBinding>(BaseViewModel::class.java) {
    override val layoutRes: Int
        get() = R.layout.activity_chat_image_pager
    override val titleRes: Int
        get() = R.string.empty
    /**
     * File keys of the room's images in page order: page n shows imageList[n]. Every index lookup
     * here depends on this order matching the adapter's.
     */
    private var imageList = ArrayList<Long>()
    private var roomId: Long = 0L
    private var chatId: Long = 0L
    /**
     * Set in onCreate. handleUiMessage reads its bindings map, which holds the currently bound
     * pages keyed by position.
     */
    private lateinit var adapter: PhotoPagerAdapter

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Copies the cached file of the current page into the download root under the file's own name,
     * then asks the media scanner to index the copy and shows a toast.
     */
    private fun onDownloadClick(view: View) {
        val index = binding.viewPager.currentItem
        // imageList holds one file key per page, so the pager index picks the shown image.
        val chatKey = imageList[index]
        val file = ChatHelper.getFileDataByKey(chatKey)
        val rootFile = File(PathConfig.downloadRoot)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        // The cached image is named by its file key, while the copy takes the file's own name.
        val fromFile = PathConfig.getChatImageDir(roomId, false) + chatKey
        val toFile = PathConfig.downloadRoot + file.fileName
        // Stops before copying when the target, once dot segments and links are resolved, would
        // fall outside the download root, as a name like ../x would.
        if (!isInsideDir(rootFile, File(toFile))) {
            return
        }

        AndroidUtils.copyFile(fromFile, toFile)

        val mediaFile = File(toFile)
        // The scan and the toast happen only when the copy exists afterwards; otherwise nothing is
        // shown.
        if (mediaFile.exists()) {
            val mediaIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            val contentUri = Uri.fromFile(mediaFile)
            mediaIntent.data = contentUri
            sendBroadcast(mediaIntent)

            AndroidUtils.showToast(getString(R.string.Notification_File_Download_Content))
        }
    }

    /**
     * Compares canonical paths and requires a separator after the base, so /d/dl2/x does not count
     * as inside /d/dl, and the base itself is not inside either.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    override fun handleUiMessage(msg: Message) {
        // 3: an image has been downloaded; refresh the page that shows it
        if (msg.what == 3) {
            val chatKey = msg.obj as Long
            // The download button follows whether the current page's file is cached, whichever
            // image the event was about.
            val index = binding.viewPager.currentItem
            val key = imageList[index]

            val file = PathConfig.getChatImageDir(roomId, false) + key
            if (File(file).exists()) {
                binding.ivDownload.visibility = View.VISIBLE
            } else {
                binding.ivDownload.visibility = View.GONE
            }

            // Only pages the adapter currently holds bindings for are refreshed. keyAt gives each
            // page's position, and every page whose key equals the event's key is reloaded.
            val size = adapter.bindings.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val position = adapter.bindings.keyAt(i)
                    if (chatKey == imageList[position]) {
                        val itemBinding = adapter.bindings[position] as ItemChatImageBinding
                        val drawable = itemBinding.progressView.background as AnimationDrawable
                        val filePath = PathConfig.getChatImageDir(roomId, false) + imageList[position]
                        val success = ProjectUtil.loadImageFileOrFetchRange(
                            itemBinding.photoView,
                            filePath,
                            roomId,
                            imageList[position]
                        )
                        // On failure the photo is hidden, the failed view is shown and the
                        // progress animation starts. The download button changes only for the
                        // current page.
                        if (!success) {
                            if (position == index) binding.ivDownload.visibility = View.GONE
                            itemBinding.photoView.visibility = View.GONE
                            itemBinding.failedView.visibility = View.VISIBLE
                            drawable.start()
                        } else {
                            if (position == index) binding.ivDownload.visibility = View.VISIBLE
                            itemBinding.photoView.visibility = View.VISIBLE
                            itemBinding.failedView.visibility = View.GONE
                            drawable.stop()
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        binding.leftImage.setOnClickListener { view: View -> onCloseClick(view) }
        binding.ivDownload.setOnClickListener { view: View -> onDownloadClick(view) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extraRoomId = ExtraKey.ROOM_KEY
        roomId = intent.getLongExtra(extraRoomId.name, 0L)
        intent.removeExtra(extraRoomId.name)
        val extraChatId = ExtraKey.CHAT_KEY
        chatId = intent.getLongExtra(extraChatId.name, 0L)
        intent.removeExtra(extraChatId.name)

        // Both ids are required; a zero in either closes the activity before the pager is set up.
        if (roomId == 0L || chatId == 0L) {
            finish()
            return
        }

        // Builds the page list from the session start time, then opens on the page holding this
        // chat's file key.
        imageList = ChatHelper.GetChatImageList(roomId, SessionState.getStartTime())
        val chatFile = ChatHelper.findFileView(chatId)
        val key = chatFile.fileKey
        val index = imageList.indexOf(key)

        adapter = PhotoPagerAdapter(binding.ivDownload, roomId, imageList)
        binding.viewPager.adapter = adapter
        binding.viewPager.currentItem = index
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatImageEvent) {
        // Passes the key on with what 3, so all view changes happen in handleUiMessage rather than
        // in the subscriber.
        val message = uiHandler.obtainMessage()
        message.what = 3
        message.obj = eEvent.chatKey
        uiHandler.sendMessage(message)
    }
}
