/*
 * Shows the text of one long chat message in a read-only field, read from a file named by the chat
 * id under the long chat directory. onCreate posts message 3 when that file exists; otherwise it
 * shows loading and posts 207 to request a download. A later ChatUpdateEvent for the same chat
 * posts 3 to display the text. handleUiMessage does the reading, so the file path must be set in
 * onCreate before either message is sent.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.os.Bundle
import android.os.Message

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ToolbarEditBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.ChatUpdateEvent
import com.pelvomex.officemessenger.sync.TaskExecutor

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

import org.greenrobot.eventbus.Subscribe

class LongChatAct : BaseActivity<BaseViewModel, ToolbarEditBinding>(BaseViewModel::class.java) {
    override val layoutRes: Int
        get() = R.layout.activity_chat_long_chat
    override val titleRes: Int
        get() = R.string.empty
    /**
     * Zero means no id was passed, which closes the activity in onCreate. ChatUpdateEvent keys are
     * compared against this value.
     */
    private var chatId: Long = 0L
    private var filePath: String = ""

    override fun handleUiMessage(msg: Message) {
        // 3: show the stored text, 207: request the text from the server
        when (msg.what) {
            3 -> {
                // A missing file at this point closes the screen instead of showing empty text.
                val file = File(filePath)
                if (!file.exists()) {
                    finish()
                    return
                }
                val b = StringBuilder()
                try {
                    val fis = FileInputStream(file)
                    val br = BufferedReader(InputStreamReader(fis))
                    try {
                        var line: String?
                        while (br.readLine().also { line = it } != null) {
                            b.append(line)
                            b.append("\n")
                        }
                    } finally {
                        br.close()
                    }
                } catch (e: IOException) {
                    // A read error removes the file, so the next open finds it missing and
                    // requests it again, and the screen then closes.
                    file.delete()
                    finish()
                    return
                }
                binding.editText.setText(b.toString())
                hideLoading()
            }
            207 -> {
                TaskExecutor.getInstance().downloadChatFile(chatId)
            }
        }
    }

    override fun initViews() {
        binding.editText.textSize = SessionState.getTextScale()
        // Clearing the key listener stops keyboard input while the text stays shown.
        binding.editText.keyListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ccID = ExtraKey.CHAT_KEY
        chatId = intent.getLongExtra(ccID.name, 0L)
        val ccN = ExtraKey.TITLE
        val title = intent.getStringExtra(ccN.name)
        intent.removeExtra(ExtraKey.ROOM_KEY.name)
        intent.removeExtra(ccID.name)
        intent.removeExtra(ccN.name)

        if (chatId == 0L) {
            finish()
            return
        }

        setTitle(title!!)

        filePath = PathConfig.longChatDir + chatId
        val file = File(filePath)
        if (file.exists()) {
            uiHandler.sendEmptyMessage(3)
        } else {
            showLoading()
            uiHandler.sendEmptyMessage(207)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatUpdateEvent) {
        val chatKey = eEvent.chatKey
        // Updates for other chats are ignored.
        if (chatKey == chatId) {
            uiHandler.sendEmptyMessage(3)
        }
    }
}
