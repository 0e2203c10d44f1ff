/*
 * Runs one chat room screen. It reads the room from the launching Intent, or a room that does not
 * exist yet, shows its messages through ChatAdapter, and sends text, emoticons, long texts, files
 * and My Note copies through MessageDispatcher and TaskExecutor. Results come back as EventBus
 * events. Their handlers update a few fields and post what-codes to uiHandler, and handleUiMessage
 * switches on those same codes to change views. Loading runs as a loop: code 8 requests messages,
 * and each range event either posts 8 again or flushes the messages held in bufferedChats and
 * posts 3, which reloads the adapter and reports the read position. A new room starts with roomKey
 * 0 and isNewRoom set; sends and uploads tagged with localSendId carry its members, and the
 * UnreadEvent with that tag supplies the real room key.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.ResultReceiver
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.common.AndroidUtils
import app.common.JsonParser
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.SearchIds
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ChatFileItem
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.MessageSecurity
import com.pelvomex.officemessenger.databinding.ActionBarChatBinding
import com.pelvomex.officemessenger.databinding.DrawerActivityBinding
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.sync.TaskExecutor
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.CryptoHelper
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.projectlib.chat.ChatView
import com.pelvomex.officemessenger.projectlib.file.FileView
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData
import com.pelvomex.officemessenger.projectlib.data.ChatCountEvent
import com.pelvomex.officemessenger.projectlib.data.ChatImageEvent
import com.pelvomex.officemessenger.projectlib.data.MessageRangeEvent
import com.pelvomex.officemessenger.projectlib.data.ChatMessageEvent
import com.pelvomex.officemessenger.projectlib.data.ChatSendEvent
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent
import com.pelvomex.officemessenger.projectlib.data.DiskFullEvent
import com.pelvomex.officemessenger.projectlib.data.ChatUpdateEvent
import com.pelvomex.officemessenger.projectlib.data.DownloadUrl
import com.pelvomex.officemessenger.projectlib.data.FileStatusEvent
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent
import com.pelvomex.officemessenger.projectlib.data.MyNoteSentEvent
import com.pelvomex.officemessenger.projectlib.data.RoomMemberRemovedEvent
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent
import com.pelvomex.officemessenger.projectlib.data.UnreadEvent
import com.pelvomex.officemessenger.projectlib.data.UrlConfig
import com.pelvomex.officemessenger.ui.base.FileDownloadDialog
import com.pelvomex.officemessenger.ui.main.chat.item.ChatItem
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonGridAdapter
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonPopupFrag
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryAct
import com.pelvomex.officemessenger.ui.main.gallery.GalleryItem
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is its own callback target for clicks, chat row taps, dialog choices, member list
 * taps, emoticon picks and keyboard height changes. Most user actions therefore arrive in onClick,
 * onItemClick, onItemLongClick or onAction here, and share the fields below.
 */
class ChatAct : BaseActivity<BaseViewModel, DrawerActivityBinding>(BaseViewModel::class.java),
    View.OnClickListener, ChatItem.ChatItemListener, ProjectDialogs.ActionListener,
    ItemActionListener<Long>,
    EmoticonGridAdapter.OnEmoticonClickListener,
    KeyboardPopupWindow.KeyboardListener {

    /**
     * The failed upload row whose Re-send/Cancel chooser is open; onAction reads it when the user
     * picks an entry.
     */
    private var pendingFile: ChatView? = null
    /**
     * Set once the list has been scrolled to its last row and refresh 3 has been posted. Refresh 3
     * clears it again when it shows a new-chat banner, so the next scroll to the bottom refreshes
     * once more.
     */
    private var bDone: Boolean = false
    /**
     * Set when paging earlier messages added no rows. onScroll then stops asking the adapter for
     * more at the top.
     */
    private var bTopReached: Boolean = false
    /**
     * Room security taken from the Intent or the stored room. SECRET makes outgoing text encrypted
     * and changes the header buttons and the member picker type.
     */
    private var cType: MessageSecurity = MessageSecurity.NORMAL
    /**
     * Row count added up from Low range events; branch 9 pages history only while it is above 0
     * and resets it.
     */
    private var nHistoryResult: Long = 0
    /**
     * Result of the last Last range event; branch 10 treats 0 as nothing to fetch and only
     * refreshes.
     */
    private var nOldListSize: Long = 0

    /**
     * Result of the chatDelete policy check in onItemLongClick; it decides whether Delete appears
     * in the long-press menus.
     */
    private var canEditMessages: Boolean = false
    private var inputMethodManager: InputMethodManager? = null
    private var keyboardWatcher: KeyboardPopupWindow? = null
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var chatMemberAdapter: MemberListAdapter
    private lateinit var emoticonPopupFrag: EmoticonPopupFrag
    /**
     * 0 means the room is not created yet (isNewRoom) or could not be read from the Intent.
     */
    private var roomKey: Long = 0
    private var roomView: ChatMessage? = null
    /**
     * Added up from range events and handed once to switchRoomPaged by refresh 3, which then
     * clears it.
     */
    private var unreadCount: Long = 0
    /**
     * Key of the emoticon shown in the preview strip; 0 means none. It is sent with the next text
     * and cleared after sending or on closing the preview.
     */
    private var previewKey: Long = 0
    private var isNewRoom: Boolean = false
    private var selectedChat: ChatView? = null
    /**
     * Random request code fixed for this activity instance. It tags sends, uploads and secret-room
     * requests for a not-yet-created room, so UnreadEvent, FileStatusEvent and ChatSendEvent can
     * tell which results belong to this screen.
     */
    private val localSendId: Int = AndroidUtils.randomRequestCode()
    /**
     * File the camera writes the photo to; set just before launching the capture and read back for
     * request 84.
     */
    private var cameraFilePath: String = ""
    /**
     * Text over 200 characters waiting for enqueueLongText to finish; ChatSendEvent sends its head
     * and code 208 clears it.
     */
    private var pendingText: String = ""
    /**
     * Members of the room including the signed-in member. For a new room it is built from the
     * Intent, otherwise it is read from ChatHelper.
     */
    private var memberKeys: ArrayList<Long> = ArrayList<Long>()

    override val titleRes: Int
        get() = R.string.empty
    override val layoutRes: Int
        get() = R.layout.activity_chat

    /**
     * Runs the UI side of every what-code posted to uiHandler from event handlers and clicks.
     * Codes not listed below are ignored.
     */
    override fun handleUiMessage(msg: Message) {
        LogHelper.logDebug("ChatAct  :msgWhat   " + msg.what)
        when (msg.what) {
            // Requests messages starting from the room's first local key with type High, or the
            // latest chats when the room has no local key (0). Nothing is requested while
            // disconnected, and the range loop pauses until something posts 8 again, such as a
            // ChatStatusEvent for this room.
            8 -> {
                val lastKey: Long = ChatHelper.getFirstKey(roomKey)
                if (!MessageDispatcher.getInstance().isConnected()) {
                    return
                }
                if (lastKey == 0L) {
                    MessageDispatcher.getInstance().requestLastChats(roomKey)
                } else {
                    MessageDispatcher.getInstance().requestMessages(roomKey, lastKey, "High")
                }
            }

            // Answers a Low range event. When that event brought rows, the counter is cleared and
            // 20 earlier messages are paged into the adapter. Selecting nAfter - nBefore keeps the
            // same message in view: 40 rows growing to 60 selects position 20, the row that was on
            // top. No growth marks the top as reached. With no results only the unread sync flag
            // is set.
            9 -> {
                if (nHistoryResult > 0) {
                    nHistoryResult = 0
                    val nBefore: Int = chatAdapter.count
                    chatAdapter.loadPreviousMessages(20)
                    val nAfter: Int = chatAdapter.count
                    if (nBefore == nAfter) bTopReached = true else {
                        bTopReached = false
                        binding.messageList.setSelection(nAfter - nBefore)
                    }
                } else {
                    ChatHelper.setUnreadSync(roomKey, true)
                }
            }

            // Recomputes members from the current roomView. Group-visible rooms use the group
            // member list, other rooms the room member list. If the signed-in member is no longer
            // in it, the screen closes.
            201 -> {
                if (roomView != null) {
                    memberKeys = if (roomView!!.isVisible) {
                        ChatHelper.getGroupMemberKeys(roomKey)
                    } else {
                        ChatHelper.getMemberKeys(roomKey)
                    }
                    if (!memberKeys.contains(SessionState.memberKey)) {
                        this.finish()
                        return
                    }
                    updateTitle()
                    binding.header.memberCountText.setText(
                        String.format(
                            getString(R.string.chat_menu_member_count),
                            memberKeys.size
                        )
                    )
                    chatMemberAdapter.setItems(memberKeys)
                    // Settings and the photo strip need at least two members. The secret-room
                    // button shows only when secret chat and room creation are both enabled, and
                    // not in a visible group room left with one member.
                    binding.header.settingButton.setEnabled(memberKeys.size >= 2)
                    binding.photoLayout.visibility = if ((memberKeys.size >= 2)) View.VISIBLE else View.GONE
                    if (SessionState.isSecretChat() && SessionState.roomCreate) {
                        if (roomView!!.isVisible && (memberKeys.size == 1)) {
                            binding.header.secretRoomButton.visibility = View.GONE
                        } else {
                            binding.header.secretRoomButton.visibility = View.VISIBLE
                        }
                    } else {
                        binding.header.secretRoomButton.visibility = View.GONE
                    }
                }
                // After the member changes, refresh the message list.
                uiHandler.sendEmptyMessage(3)
            }

            // Reloads the room record first, so a changed name, avatar or notification state is
            // picked up. If the room is missing, the count and member list are refreshed from the
            // keys already held.
            202 -> {
                val room: ChatMessage? = ChatHelper.getRoom(roomKey)
                if (room != null) {
                    roomView = room
                    this.binding.header.notiButton.isSelected = room.isEnabled
                    memberKeys = if (room.isVisible) {
                        ChatHelper.getGroupMemberKeys(roomKey)
                    } else {
                        ChatHelper.getMemberKeys(roomKey)
                    }
                    if (!memberKeys.contains(SessionState.memberKey)) {
                        this.finish()
                        return
                    }
                    updateTitle()
                }
                binding.header.memberCountText.setText(
                    String.format(
                        getString(R.string.chat_menu_member_count),
                        memberKeys.size
                    )
                )
                chatMemberAdapter.setItems(memberKeys)
            }

            // Runs once a new room exists (UnreadEvent with localSendId). It enables the header
            // controls that applyIntent disabled for an unsent room, and sets the video button
            // from SessionState.cancelled.
            205 -> {
                roomView = ChatHelper.getRoom(roomKey)
                actionbarBinding.ivMore.isEnabled = true
                binding.header.fileBoxButton.isEnabled = true
                binding.header.notiButton.isEnabled = true
                binding.header.settingButton.isEnabled = true
                binding.header.outButton.isEnabled = true
                binding.photoLayout.visibility = View.VISIBLE

                if (SessionState.cancelled) {
                    binding.header.videoConferenceButton.visibility = View.VISIBLE
                } else {
                    binding.header.videoConferenceButton.visibility = View.GONE
                }

                uiHandler.sendEmptyMessage(3)
            }

            // Main refresh. If the last row is visible, the adapter reloads, the list jumps to the
            // bottom and that bottom message becomes the read mark. Otherwise the newest unseen
            // chat is shown in a banner and the reading position is left where it is. In both
            // cases the read mark is then reported and the notification toggle synced.
            3 -> {
                val nLastSelectPosition: Int = binding.messageList.getLastVisiblePosition()
                val nReadDataNo: Long
                if (nLastSelectPosition >= (chatAdapter.count - 1)) {
                    // Above 50 rows the whole loaded span (count - 1) is reloaded, so paged-in
                    // history stays. At 50 or fewer, a 20-row page plus unreadCount is loaded; for
                    // example 30 rows and 12 unread calls switchRoomPaged(roomKey, 20, 12).
                    if (chatAdapter.count > 50) {
                        chatAdapter.switchRoom(roomKey, chatAdapter.count - 1L)
                    } else chatAdapter.switchRoomPaged(roomKey, 20, unreadCount)
                    unreadCount = 0
                    // During a sync the selection is offset by SessionState.errorCode: with 80
                    // rows and errorCode 5 it selects position 73. The flag is then cleared, so
                    // later refreshes go to the last row.
                    if (SessionState.syncing) {
                        binding.messageList.setSelection(chatAdapter.count - SessionState.errorCode - 2)
                        SessionState.syncing = false
                    } else {
                        binding.messageList.setSelection(binding.messageList.count - 1)
                    }
                    nReadDataNo = chatAdapter.lastMessageId
                } else {
                    // Not at the bottom. With no new chats, or when the first new chat's key is
                    // already at or below lastMessageId, the adapter is reloaded and the view
                    // steps back 5 or 10 rows from the last visible one, without any banner.
                    val arrNewChat: MutableList<ChatView> = ChatHelper.getNewChats(roomKey)
                    if (arrNewChat.size == 0) {
                        if (chatAdapter.count > 50) {
                            chatAdapter.switchRoom(roomKey, chatAdapter.count - 1L)
                        } else chatAdapter.switchRoom(roomKey, 20)
                        val nCurrentSelectedPosition: Int = binding.messageList.getLastVisiblePosition()
                        binding.messageList.setSelection(nCurrentSelectedPosition - 5)
                        return
                    }
                    // Only the first element of getNewChats feeds the banner: its sender's avatar,
                    // its contents as the title, and the sender's statusLabel as the subtitle.
                    val nMemberKey: Long = arrNewChat.get(0).memberKey
                    val emoticonKey: Long = arrNewChat.get(0).emoticonKey
                    val nLogType: Long = arrNewChat.get(0).logType.toLong()
                    val strNewText: String = arrNewChat.get(0).contents
                    val nCurrentDataNo: Long = arrNewChat.get(0).chatKey
                    nReadDataNo = nCurrentDataNo
                    if (nCurrentDataNo <= chatAdapter.lastMessageId) {
                        if (chatAdapter.count > 50) {
                            chatAdapter.switchRoom(roomKey, chatAdapter.count - 1L)
                        } else chatAdapter.switchRoom(roomKey, 20)
                        val nCurrentSelectedPosition: Int = binding.messageList.getLastVisiblePosition()
                        binding.messageList.setSelection(nCurrentSelectedPosition - 10)
                        return
                    }

                    val u: OrganizationMemberData2 = ProjectCache.getMember(nMemberKey)
                    val strDept: String = u.statusLabel
                    if (u.isProfile) {
                        ProjectUtil.loadImageFileOrFetchFlagged(binding.avatar, nMemberKey, u.profileFilePath)
                    } else {
                        binding.avatar.setImageResource(R.drawable.newchat_bg_photo_default)
                    }
                    binding.inputLayout.visibility = View.VISIBLE
                    // Log type 20 is the type FileStatusEvent sends for finished uploads. The
                    // banner shows the file's extension icon, or a folder icon when the view is
                    // not a file. A missing fileView is looked up by chat key and stored on the
                    // item.
                    if (nLogType == 20L) {
                        var fileData: FileView? = arrNewChat.get(0).fileView
                        if (fileData == null) {
                            fileData = ChatHelper.findFileView(arrNewChat.get(0).chatKey)
                            arrNewChat.get(0).fileView = fileData
                        }
                        binding.newChatFileIcon.setImageResource(
                            if (fileData!!.isFile) ProjectUtil.getFileIconRes(fileData.extension)
                            else R.drawable.b_file_folder
                        )
                        binding.newChatFileIcon.visibility = View.VISIBLE
                        binding.newChatFileIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE)

                        binding.newChatEmoticon.visibility = View.GONE

                    } else if (emoticonKey > 0) {
                        binding.newChatEmoticon.setImageURI(
                            EmoticonManager.sharedInstance.getUriForEmoticonKey(
                                emoticonKey
                            )
                        )
                        binding.newChatEmoticon.visibility = View.VISIBLE
                        binding.newChatEmoticon.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        binding.newChatFileIcon.visibility = View.GONE
                    } else {
                        binding.newChatEmoticon.visibility = View.GONE
                        binding.newChatFileIcon.visibility = View.GONE
                    }
                    binding.titleText.text = strNewText
                    binding.subtitleText.text = strDept
                    // Clearing bDone lets the next scroll to the last row post 3 again and hide
                    // this banner.
                    bDone = false
                }

                // Read reporting uses the signed-in member's synced row from getRoomMembers. The
                // server is told only when nReadDataNo is above that row's deleteVersion: 105
                // against 100 sends, 100 against 100 does not. Branch 10 reads the same field as
                // the read time.
                val arrReadTime: MutableList<MessageVersionData> = ChatHelper.getRoomMembers(roomKey)
                for (data in arrReadTime) {
                    if (data.minVersion == SessionState.memberKey && data.isSynced) {
                        if (nReadDataNo > data.deleteVersion) {
                            MessageDispatcher.getInstance().updateLastRead(roomKey, nReadDataNo)
                        }
                    }
                }

                if (roomView != null) {
                    binding.header.notiButton.setSelected(roomView!!.isEnabled)
                }
                chatAdapter.notifyDataSetChanged()
            }

            // Handles a UrlConfig event. When it is enabled, a confirm dialog offers to post a
            // DownloadUrl built from the event's values, and both buttons close the end drawer.
            // When it is disabled, a failure toast is shown. A null event does nothing.
            10013 -> {
                val obj: Any? = msg.obj
                if (obj != null) {
                    if ((obj as UrlConfig).enabled) {
                        ProjectDialogs.showConfirmDialog(
                            this@ChatAct,
                            { dialog, which ->
                                EventBus.getDefault()
                                    .post(DownloadUrl(
                                        obj.enabled,
                                        obj.url
                                    ))
                                binding.drawer.closeDrawer(GravityCompat.END)
                            },
                            { dialog, which -> binding.drawer.closeDrawer(GravityCompat.END) },
                            getString(R.string.video_call_room_create_success)
                        )
                    } else AndroidUtils.showToast(getString(R.string.video_call_fail))
                }
            }

            // Redraws after image events. The list stays pinned to the bottom only when the last
            // row was visible before the redraw.
            204 -> {
                val nLastSelectPosition: Int = binding.messageList.getLastVisiblePosition()
                val bSelectBottom = nLastSelectPosition < (chatAdapter.count - 1) == false
                chatAdapter.notifyDataSetChanged()
                if (bSelectBottom) {
                    binding.messageList.setSelection(binding.messageList.count)
                }
            }

            // Answers a Last range event. If the room's last local key is not past the signed-in
            // member's deleteVersion, or the Last result was 0, the list is only refreshed.
            // Otherwise, when connected, SessionState.ready is set and a Low request is made from
            // the last key; its answer comes back as code 9.
            10 -> {
                val arrReadTime: MutableList<MessageVersionData> = ChatHelper.getRoomMembers(roomKey)
                var nReadTime: Long = 0
                for (data in arrReadTime) {
                    if (data.minVersion == SessionState.memberKey && data.isSynced) {
                        nReadTime = data.deleteVersion
                    }
                }
                val nLastChatNo: Long = ChatHelper.getLastKey(roomKey)
                if (nLastChatNo <= nReadTime || nOldListSize == 0L) {
                    uiHandler.sendEmptyMessage(3)
                } else {
                    if (!MessageDispatcher.getInstance().isConnected()) {
                        return
                    }
                    SessionState.ready = true
                    MessageDispatcher.getInstance().requestMessages(roomKey, nLastChatNo, "Low")
                }
            }

            // Member data changed, so both the message rows and the drawer member list redraw.
            101 -> {
                chatAdapter.notifyDataSetChanged()
                chatMemberAdapter.notifyDataSetChanged()
            }

            // Disk full for the upload tagged nTag. Its cached row hides the stop control and
            // shows the re-send menu, and the matching adapter item is flagged isStop and rebound.
            // Rows outside viewCache are not touched.
            403 -> {
                val nTag: Int = msg.getData().getInt("nTag")
                val view: View? = chatAdapter.viewCache.get(nTag)
                if (view != null) {
                    val progressBar: LinearLayout = view.findViewById<LinearLayout>(R.id.llStop)
                    val llMenuFileReSend: LinearLayout =
                        view.findViewById<LinearLayout>(R.id.llMenuFileReSend)
                    progressBar.setVisibility(View.GONE)
                    llMenuFileReSend.setVisibility(View.VISIBLE)
                    val nCount: Int = chatAdapter.count
                    for (i in 0..<nCount) {
                        val item: ChatView = chatAdapter.getItem(i) as ChatView
                        if (item.tag == nTag) {
                            item.isStop = true
                            val chatItem: ChatItem = view.getTag() as ChatItem
                            chatItem.bind(item, "", false, null, false)
                        }
                    }
                }
                // The failure alert appears only while SessionState.dirty is false, and it sets
                // the flag, so repeated disk-full events do not stack dialogs.
                if (!SessionState.dirty) {
                    SessionState.dirty = true
                    ProjectDialogs.showFileUploadFailAlert(this@ChatAct, this@ChatAct)
                }
            }

            206 -> chatAdapter.notifyDataSetChanged()
            // Sync progress is downloadBytes over uploadBytes as a whole percent. For example, 3
            // of 4 gives "(75 / 100%)" with characters 1 to 3, the "75", coloured. With
            // uploadBytes at 0 the double division yields NaN or Infinity, which toInt turns into
            // 0 or Int.MAX_VALUE.
            212 -> {
                val fDownloadBytes: Double = SessionState.downloadBytes.toDouble()
                val fProgress: Double = SessionState.uploadBytes.toDouble()
                val strPercent: String = ((fDownloadBytes / fProgress) * 100).toInt().toString()
                val strProgress = "($strPercent / 100%)"
                val sb: SpannableStringBuilder = SpannableStringBuilder(strProgress)
                val fcsRed: ForegroundColorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@ChatAct,
                        R.color.black_title_withBGWhite
                    )
                )
                sb.setSpan(
                    fcsRed,
                    1,
                    strPercent.length + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.progressLayout.progressText.text = sb
            }

            // Writes upload progress for tag nTag into its cached row, e.g. "42%". Rows not held
            // in viewCache are skipped; the adapter already received the value through
            // setPendingProgress.
            211 -> {
                val nTag: Int = msg.getData().getInt("nTag")
                val nProgress: Int = msg.getData().getInt("nPercent")
                val view: View? = chatAdapter.viewCache.get(nTag)
                if (view != null) {
                    val textView: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvPercent)
                    textView.setText(String.format(Locale.getDefault(), "%d%%", nProgress))
                }
            }

            // Sync finished (ChatCountEvent with count 0). The progress overlay is reset, then the
            // in-room search bar opens with an empty query and keyboard focus, the same state the
            // ivMore click produces.
            213 -> {
                resetProgress()
                if (roomView != null) {
                    roomView!!.isDone = true
                    if (!roomView!!.isDone) {
                        ProjectDialogs.showSyncConfirm(this@ChatAct, this@ChatAct)
                    }
                }
                if (binding.searchBar.root.getVisibility() == View.VISIBLE) {
                    this.binding.searchBar.root.setVisibility(View.GONE)
                }
                binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
                    .setVisibility(View.GONE)
                binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
                    .setVisibility(View.GONE)
                binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText)
                    .setText("")
                binding.divider.setVisibility(View.VISIBLE)
                binding.photoLayout.setVisibility(View.GONE)
                binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText).requestFocus()
                inputMethodManager?.showSoftInput(
                    binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText),
                    0
                )
            }

            // The long text has been sent, so pendingText, the emoticon preview and the input box
            // are cleared.
            208 -> {
                pendingText = ""
                previewKey = 0
                binding.bottomLayout.visibility = View.GONE
                binding.editText.setText("")
            }

            // Posted by applyIntent for a new secret room. The request is tagged with localSendId
            // so the UnreadEvent that answers it is recognised.
            210 -> MessageDispatcher.getInstance()
                .requestSecretRoom(localSendId, MessageSecurity.SECRET.code, memberKeys)

            209 -> chatAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows "(100 / 100%)" with span 1 to 4 covering "100", hides the overlay and stops its frame
     * animation. The progressImage background must be an AnimationDrawable or the cast throws;
     * startProgress needs the same.
     */
    private fun resetProgress() {
        val progress = "(" + "100" + " / 100%)"
        val sb = SpannableStringBuilder(progress)
        val fcsRed = ForegroundColorSpan(
            ContextCompat.getColor(
                this@ChatAct,
                R.color.black_title_withBGWhite
            )
        )
        sb.setSpan(
            fcsRed,
            1,
            4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.progressLayout.progressText.text = sb

        binding.progressLayout.progressContainer.visibility = View.GONE
        val animation: AnimationDrawable = binding.progressLayout.progressImage.background as AnimationDrawable
        animation.stop()
    }

    /**
     * Taps in the drawer member list open that member's profile; long presses do nothing.
     */
    override fun onItemClick(stData: Long) {
        onUserClicked((stData as Number).toLong())
    }

    override fun onItemLongClick(stData: Long) {
        onUserLongClicked((stData as Number).toLong())
    }

    fun onUserClicked(memberKey: Long) {
        onProfileClick(memberKey)
    }

    /**
     * Gets the input method service used by the keyboard helpers, and wires the preview close
     * button. Closing the preview removes the emoticon and leaves send enabled only while typed
     * text remains.
     */
    override fun initViews() {
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        binding.emoticonPreviewClose.setOnClickListener {
            previewKey = 0
            binding.bottomLayout.visibility = View.GONE
            binding.countText.setEnabled(binding.editText.text.toString().trim().length > 0)
        }
    }

    fun onUserLongClicked(memberKey: Long) {
    }

    /**
     * A height of 100 or less counts as the keyboard being closed. The panel area is then hidden
     * only when neither the file nor the emoticon panel is open. A larger height resizes the panel
     * area to the keyboard and shows it with both sub-panels hidden.
     */
    override fun onKeyboardChanged(keyboardHeight: Int, visibility: Int) {
        if (keyboardHeight <= 100) {
            if (binding.searchBar.addFilePanel.getVisibility() == View.GONE && binding.searchBar.llEmoticonContainer.getVisibility() == View.GONE
            ) {
                binding.searchBar.root.setVisibility(View.GONE)
            }
        } else {
            binding.actionButton.isSelected = false
            binding.searchBar.root.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    keyboardHeight
                )
            )
            binding.searchBar.root.setVisibility(View.VISIBLE)
            binding.searchBar.addFilePanel.setVisibility(View.GONE)
            binding.searchBar.llEmoticonContainer.setVisibility(View.GONE)
        }
        binding.searchBar.invalidateAll()
    }

    /**
     * Row taps are routed by the tag ChatItem passes in.
     */
    override fun onItemClick(nTag: Int, stData: ChatView) {
        when (nTag) {
            // Tags 19 and 20 carry JSON contents. Their Url value, with the signed-in member's
            // plainName appended, is opened with ACTION_VIEW. Contents that do not parse are
            // ignored.
            19, 20 -> {
                val jparser: JsonParser = JsonParser()
                if (jparser.parseObject(stData.contents)) {
                    val u: OrganizationMemberData2 = ProjectCache.getMember(
                        SessionState.memberKey
                    )
                    jparser.getString("RoomName")
                    val strUrl: String = jparser.getString("Url") + u.plainName
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
                    startActivity(intent)
                }
            }

            17, 18 ->
                MessageDispatcher.getInstance().joinVideoCall(stData.roomName)

            // Opens the full text in LongChatAct with room key, chat key and the sender's
            // statusLabel as title.
            7, 8 -> {
                val intent: Intent = Intent(this@ChatAct, LongChatAct::class.java)
                intent.putExtra(ExtraKey.ROOM_KEY.name, stData.roomKey)
                intent.putExtra(ExtraKey.CHAT_KEY.name, stData.chatKey)
                intent.putExtra(
                    ExtraKey.TITLE.name,
                    ProjectCache.getMember(stData.memberKey).statusLabel
                )
                startActivity(intent)
            }

            // A pending upload row. When stopped, its tag becomes the selected upload tag. When it
            // needs re-sending, it is kept in pendingFile and a Re-send/Cancel chooser is shown,
            // which onAction answers.
            15 -> {
                val nTagId: Int = stData.tag
                if (stData.isStop) {
                    SessionState.setSelectedUploadTag(nTagId)
                }
                if (stData.isReSend) {
                    pendingFile = stData
                    val arrChoice: Array<CharSequence> = arrayOf(
                        getString(R.string.Chat_Chat_SendFile_Re_Send),
                        getString(R.string.Chat_Chat_SendFile_Cancel)
                    )
                    ProjectDialogs.showItemChooser(this, this, arrChoice)
                }
            }

            else -> {
                // All other tags are file rows and pass two checks first. Mobile download must be
                // allowed unless the file supports doc preview, and a fileKey at or below
                // SessionState.getStartTime() is treated as expired.
                if (!SessionState.isMobileFileDownload() && !stData.fileView!!.isDocPreview) {
                    ProjectDialogs.showDownloadBlocked(this)
                    return
                }
                if (stData.fileView != null && stData.fileView!!.fileKey <= SessionState.getStartTime()) {
                    ProjectDialogs.showDownloadExpired(this)
                    return
                }
                when (nTag) {
                    // File rows: names ending in .url go to DocToImageConvert1 when the ordinal
                    // check holds; everything else opens the download dialog.
                    9, 10 -> {
                        val strFileName: String = stData.fileView!!.fileName.lowercase(Locale.getDefault())
                        if (strFileName.endsWith(".url") && 1 == ProductType.OFFICE_MESSENGER_SOLUTION.ordinal) {
                            val intent: Intent = Intent(this, DocToImageConvert1::class.java)
                            intent.putExtra(ExtraKey.FILE_KEY.name, stData.fileView!!.fileKey)
                            intent.putExtra(ExtraKey.FILE_NAME.name, stData.fileView!!.fileName)
                            intent.putExtra(ExtraKey.IS_NOTIFICATION.name, false)
                            startActivity(intent)
                            return
                        }
                        FileDownloadDialog.getInstance().show(this, stData.fileView!!, false)
                    }

                    // Image rows open the pager at this chat.
                    11, 12 -> {
                        val intent: Intent = Intent(this, ChatImagePagerAct::class.java)
                        intent.putExtra(ExtraKey.ROOM_KEY.name, stData.roomKey)
                        intent.putExtra(ExtraKey.CHAT_KEY.name, stData.chatKey)
                        startActivity(intent)
                    }

                    13, 14 -> FileDownloadDialog.getInstance().show(this, stData.fileView!!, false)
                }
            }
        }
    }

    /**
     * Picking the emoticon already in the visible preview sends it through the send button's
     * click. Any other pick replaces the preview and shows whether it is a favourite. Send is
     * enabled either way, since an emoticon alone can be sent.
     */
    override fun onEmoticonSelected(emoticonKey: Long) {
        if ((emoticonKey == previewKey) && (binding.bottomLayout.visibility == View.VISIBLE)) {
            binding.countText.performClick()
        } else {
            previewKey = emoticonKey
            binding.attachImage.setSelected(SettingsStore.isFavoriteEmoticon(previewKey))
            binding.emoticonImage.setImageURI(
                EmoticonManager.sharedInstance.getUriForEmoticonKey(
                    previewKey
                )
            )
            binding.bottomLayout.visibility = View.VISIBLE
        }
        binding.countText.setEnabled(true)
    }

    /**
     * Receives the label chosen in every chooser this screen opens and matches it against string
     * resources, so the branch depends only on the displayed text. "SyncOk" is a fixed label
     * compared as it stands.
     */
    override fun onAction(strText: String) {
        if (strText == getString(R.string.Chat_Chat_AddFile_Camera_Photo)) {
            // shouldPersistSession is cleared before leaving for another app and set back to true
            // at the top of onActivityResult.
            shouldPersistSession = false
            // Unique file per shot from the current time in milliseconds, inside
            // PathConfig.downloadDir.
            cameraFilePath = PathConfig.downloadDir +
                    "camera_" + System.currentTimeMillis() + ".jpg"
            //카메라로 촬영한 영상을 특정 Uri에 저장하면서 인텐트 호출
            val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera is given a FileProvider Uri as EXTRA_OUTPUT, so request 84 reads the
            // photo from cameraFilePath rather than from the result Intent.
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    "com.pelvomex.officemessenger.provider",
                    File(cameraFilePath)
                )
            )
            intent.putExtra("scale", true)
            // On API 21 and below, the Uri is also put in ClipData with read and write grant flags
            // so the camera app gets permission to write to it.
            if (Build.VERSION.SDK_INT <= 21) {
                intent.setClipData(
                    ClipData.newRawUri(
                        "",
                        FileProvider.getUriForFile(
                            this,
                            "com.pelvomex.officemessenger.provider",
                            File(cameraFilePath)
                        )
                    )
                )
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivityForResult(intent, 84)
        } else if (strText == getString(R.string.Chat_Chat_AddFile_Camera_Video)) {
            shouldPersistSession = false
            val intent: Intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // 50 * 1024 * 1024 = 52,428,800 bytes is passed as the video size limit.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (50 * 1024 * 1024).toLong())
            startActivityForResult(intent, 85)
        } else if (strText == getString(R.string.Chat_Menu_Copy)) {
            if (selectedChat != null) {
                val clipboard = (getSystemService(CLIPBOARD_SERVICE)) as ClipboardManager
                val clip = ClipData.newPlainText(
                    "Copied text", selectedChat!!.contents
                )
                clipboard.setPrimaryClip(clip)
                AndroidUtils.showToast(getString(R.string.Chat_Menu_Copy_Clipbard))
            }
        } else if (strText == getString(R.string.Chat_Menu_Delete)) {
            // The third argument tells deleteMessage whether the chat has a file attached.
            if (selectedChat != null) {
                if (selectedChat!!.fileView == null) {
                    MessageDispatcher.getInstance().deleteMessage(roomKey, selectedChat!!.chatKey, false)
                } else {
                    MessageDispatcher.getInstance().deleteMessage(roomKey, selectedChat!!.chatKey, true)
                }
            }
        } else if (strText == getString(R.string.Chat_Menu_Read)) {
            // Lists who has read selectedChat. The sender's own row is skipped: the signed-in
            // member's row when it is their own chat, otherwise the sender's row.
            val arrText: ArrayList<CharSequence> = ArrayList<CharSequence>()

            val arrReadTime: MutableList<MessageVersionData> = ChatHelper.getRoomMembers(roomKey)
            if (selectedChat != null) {
                for (stData in arrReadTime) {
                    if (selectedChat!!.memberKey == SessionState.memberKey) {
                        if (stData.minVersion == SessionState.memberKey) continue
                    } else {
                        if (stData.minVersion == selectedChat!!.memberKey) continue
                    }
                    // A member counts as having read the chat when chatKey lies within
                    // readVersion..deleteVersion. For example 10..50 includes chat 30; 10..25 does
                    // not.
                    if ((stData.readVersion <= selectedChat!!.chatKey) && (selectedChat!!.chatKey <= stData.deleteVersion)) {
                        val strName: String = ProjectCache.getMember(stData.minVersion)
                            .statusLabel
                        val author: Array<String> = ProjectCache.getLabelParts(
                            stData.minVersion
                        )
                        // Each entry is statusLabel followed by the first two parts from
                        // getLabelParts, joined with no separator.
                        arrText.add(strName + author[0] + author[1])
                    }
                }
            }

            if (arrText.size > 0) {
                ProjectDialogs.showListChooser(this, arrText.toTypedArray<CharSequence>())
            } else {
                AndroidUtils.showToast(getString(R.string.Chat_Chat_Read_NoMember))
            }
        } else if (strText == getString(R.string.Chat_Chat_SendFile_Re_Send)) {
            // The failed row is removed and its path re-queued under a new random tag, with
            // memberKeys passed only when the room is not created yet. A new pending row is then
            // added under that tag.
            if (pendingFile != null) {
                val nTag: Int = pendingFile!!.tag
                chatAdapter.removePendingMessage(nTag)
                uiHandler.sendEmptyMessage(3)
                val newTagId: Int = AndroidUtils.randomRequestCode()
                TaskExecutor.getInstance().enqueueUpload(
                    roomKey, pendingFile!!.fileView!!.filePath,
                    newTagId, if (isNewRoom) memberKeys else null
                )
                chatAdapter.addFileMessage(newTagId, pendingFile!!.fileView!!.filePath)
            }
        } else if (strText == getString(R.string.Chat_Chat_SendFile_Cancel)) {
            if (pendingFile != null) {
                val nDeleteTag: Int = pendingFile!!.tag
                chatAdapter.removePendingMessage(nDeleteTag)
                uiHandler.sendEmptyMessage(3)
            }
        } else if (strText == getString(R.string.Chat_Menu_Send_Mynote)) {
            if (selectedChat != null) {
                val note = ProjectUtil.compressString(selectedChat!!.contents)
                if ((selectedChat!!.type == 7) || (selectedChat!!.type == 8)) TaskExecutor.getInstance()
                    .downloadChatFile(selectedChat!!.chatKey)
                else sendToMyNote(note)
            }
        } else if (strText == "SyncOk") {
            hideInputPanels()
            startProgress()
            val nLastChatNo: Long = ChatHelper.getLastKey(roomKey)
            MessageDispatcher.getInstance().requestRoomChat(roomKey, nLastChatNo)
        }
    }

    private fun startProgress() {
        binding.progressLayout.progressContainer.setVisibility(View.VISIBLE)
        val animation: AnimationDrawable = binding.progressLayout.progressImage.background as AnimationDrawable
        animation.start()
    }

    /**
     * Sets canEditMessages from SessionState.chatDelete, then shows a menu chosen by the row's
     * tag. Values other than 0 to 3 leave canEditMessages as the previous long press set it.
     */
    override fun onItemLongClick(nTag: Int, stData: ChatView) {
        selectedChat = stData
        if (SessionState.chatDelete == 0) {
            canEditMessages = true
        } else if (SessionState.chatDelete == 1) {
            val arrReadTime: MutableList<MessageVersionData> = ChatHelper.getRoomMembers(roomKey)
            var nReadCount = 0
            for (stData1 in arrReadTime) {
                if (stData1.minVersion == SessionState.memberKey) continue
                if ((stData1.readVersion <= stData.chatKey) && (stData.chatKey <= stData1.deleteVersion)) nReadCount++
            }
            canEditMessages =
                !(ChatHelper.countReadMembers(roomKey, stData.chatKey, SessionState.memberKey) == nReadCount)
        } else if (SessionState.chatDelete == 2) {
            val arrReadTime: MutableList<MessageVersionData> = ChatHelper.getRoomMembers(roomKey)
            var nReadCount = 0
            for (stData1 in arrReadTime) {
                if ((stData1.readVersion <= stData.chatKey) && (stData.chatKey <= stData1.deleteVersion)) nReadCount++
            }
            canEditMessages = (nReadCount <= 1)
        } else if (SessionState.chatDelete == 3) {
            canEditMessages = false
        }

        // Delete appears only for tags 5, 7, 9, 11 and 13, and only with canEditMessages; tags 6,
        // 8, 10, 12 and 14 never get it. Copy and Send to My Note need text (tags 7 and 8, or 5
        // and 6 with non-empty contents). Other tags show no menu, but selectedChat is still set.
        when (nTag) {
            7 -> {
                val arrChoice: Array<CharSequence>
                arrChoice = if (canEditMessages) arrayOf(
                    getString(R.string.Chat_Menu_Copy), getString(
                        R.string.Chat_Menu_Delete
                    ), getString(R.string.Chat_Menu_Read), getString(R.string.Chat_Menu_Send_Mynote)
                )
                else arrayOf(
                    getString(R.string.Chat_Menu_Copy),
                    getString(R.string.Chat_Menu_Read),
                    getString(R.string.Chat_Menu_Send_Mynote)
                )
                ProjectDialogs.showItemChooser(this, this, arrChoice)
                return
            }

            8 -> {
                val arrChoice: Array<CharSequence> = arrayOf(
                    getString(R.string.Chat_Menu_Copy),
                    getString(R.string.Chat_Menu_Read),
                    getString(R.string.Chat_Menu_Send_Mynote)
                )
                ProjectDialogs.showItemChooser(this, this, arrChoice)
                return
            }

            11 -> {
                val arrChoice1: Array<CharSequence>
                arrChoice1 = if (canEditMessages) {
                    arrayOf(
                        getString(R.string.Chat_Menu_Delete),
                        getString(R.string.Chat_Menu_Read)
                    )
                } else {
                    arrayOf(
                        getString(R.string.Chat_Menu_Read)
                    )
                }
                ProjectDialogs.showItemChooser(this, this, arrChoice1)
                return
            }

            12 -> {
                val arrChoice12: Array<CharSequence>
                arrChoice12 = arrayOf(
                    getString(R.string.Chat_Menu_Read)
                )
                ProjectDialogs.showItemChooser(this, this, arrChoice12)
                return
            }

            13 -> {
                val arrChoice13: Array<CharSequence>
                arrChoice13 =
                    if (canEditMessages) arrayOf<CharSequence>(
                        getString(R.string.Chat_Menu_Delete), getString(
                            R.string.Chat_Menu_Read
                        )
                    )
                    else arrayOf<CharSequence>(
                        getString(R.string.Chat_Menu_Read)
                    )
                ProjectDialogs.showItemChooser(this, this, arrChoice13)
                return
            }

            14 -> {
                val arrChoice14: Array<CharSequence>
                arrChoice14 = arrayOf<CharSequence>(getString(R.string.Chat_Menu_Read))
                ProjectDialogs.showItemChooser(this, this, arrChoice14)
                return
            }

            6 -> {
                val arrChoice: Array<CharSequence>
                arrChoice = if (stData.contents.length > 0) {
                    arrayOf(
                        getString(R.string.Chat_Menu_Copy),
                        getString(R.string.Chat_Menu_Read),
                        getString(R.string.Chat_Menu_Send_Mynote)
                    )
                } else {
                    arrayOf(
                        getString(R.string.Chat_Menu_Read)
                    )
                }
                ProjectDialogs.showItemChooser(this, this, arrChoice)
            }

            5 -> {
                val arrChoice: Array<CharSequence>
                if (stData.contents.length > 0) {
                    if (canEditMessages) {
                        arrChoice = arrayOf(
                            getString(R.string.Chat_Menu_Copy),
                            getString(R.string.Chat_Menu_Delete),
                            getString(R.string.Chat_Menu_Read),
                            getString(R.string.Chat_Menu_Send_Mynote)
                        )
                    } else {
                        arrChoice = arrayOf(
                            getString(R.string.Chat_Menu_Copy),
                            getString(R.string.Chat_Menu_Read),
                            getString(R.string.Chat_Menu_Send_Mynote)
                        )
                    }
                } else {
                    if (canEditMessages) {
                        arrChoice = arrayOf(
                            getString(R.string.Chat_Menu_Delete),
                            getString(R.string.Chat_Menu_Read)
                        )
                    } else {
                        arrChoice = arrayOf(
                            getString(R.string.Chat_Menu_Read)
                        )
                    }
                }
                ProjectDialogs.showItemChooser(this, this, arrChoice)
            }

            9 -> {
                val arrChoice9: Array<CharSequence>
                arrChoice9 =
                    if (canEditMessages) {
                        arrayOf(
                            getString(R.string.Chat_Menu_Delete),
                            getString(R.string.Chat_Menu_Read)
                        )
                    } else arrayOf(
                        getString(R.string.Chat_Menu_Read)
                    )
                ProjectDialogs.showItemChooser(this, this, arrChoice9)
                return
            }

            10 -> {
                val arrChoice10: Array<CharSequence>
                arrChoice10 = arrayOf<CharSequence>(getString(R.string.Chat_Menu_Read))
                ProjectDialogs.showItemChooser(this, this, arrChoice10)
                return
            }
        }
    }

    /**
     * Profiles open only for members whose cached data has isInOffice.
     */
    override fun onProfileClick(memberKey: Long) {
        if (!ProjectCache.getMember(memberKey).isInOffice) return
        MemberProfileDialog.showDialog(supportFragmentManager, memberKey, -1L)
    }

    /**
     * Handles the views registered in onCreate. Most entries return early while isBusy() is true,
     * i.e. while the sync overlay shows. The preview close, bookmark, video conference, leave and
     * secret-room entries do not check it.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.ibEmoticon -> {
                if (isBusy()) return
                showEmoticonPanel()
            }

            // Asks the server to flip notifications from roomView's current isEnabled. The
            // toggle's selected state is updated later by refresh 3 or branch 202.
            R.id.ib_noti -> {
                if (isBusy()) return
                if (roomView == null) return
                MessageDispatcher.getInstance().setNotification(roomKey, !roomView!!.isEnabled)
            }

            // Focuses the input and shows the keyboard; SoftInputReceiver only logs the result
            // code.
            R.id.etInputText -> {
                if (isBusy()) return

                binding.editText.requestFocus()
                if (inputMethodManager == null) return
                inputMethodManager!!.showSoftInput(
                    binding.editText, InputMethodManager.RESULT_SHOWN,
                    SoftInputReceiver(
                        Handler()
                    )
                )
            }

            R.id.llAddFile, R.id.ivAddFile -> {
                if (isBusy()) return
                showAddFilePanel()
            }

            // Opens the Photo/Video chooser, which onAction answers with the camera branches.
            R.id.llAddFile_Camera -> {
                if (isBusy()) return
                val arrChoice: Array<CharSequence> = arrayOf(
                    getString(R.string.Chat_Chat_AddFile_Camera_Photo), getString(
                        R.string.Chat_Chat_AddFile_Camera_Video
                    )
                )
                ProjectDialogs.showItemChooser(this, this, arrChoice)
                hideInputPanels()
            }

            // Request code 87: the gallery returns GalleryItem entries under ARR_STR_FILE_LIST.
            R.id.llAddFile_Photo -> {
                if (isBusy()) return
                shouldPersistSession = false
                val intent: Intent = Intent(this, GalleryAct::class.java)
                startActivityForResult(intent, 87)
                overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change)
                hideInputPanels()
            }

            // Request code 82 returns a single content Uri, handled in onActivityResult with 81
            // and 85.
            R.id.llAddFile_Video -> {
                if (isBusy()) return
                shouldPersistSession = false
                val intent: Intent = Intent()
                intent.setAction(Intent.ACTION_GET_CONTENT)
                intent.setType("video/*")
                startActivityForResult(Intent.createChooser(intent, null), 82)
                hideInputPanels()
            }

            // Request code 83: the explorer returns file paths under ARR_STR_FILE_LIST.
            R.id.llAddFile_File -> {
                if (isBusy()) return
                shouldPersistSession = false
                val intent: Intent = Intent(this, FileExplorerAct::class.java)
                intent.putExtra(
                    ExtraKey.IS_CHECK_MODE.name,
                    false
                )
                intent.putExtra(ExtraKey.FOLDER_NAME.name, "")
                startActivityForResult(intent, 83)
                hideInputPanels()
            }

            R.id.tvSend -> {
                if (isBusy()) return

                // Trims every character at or below a space on both ends before measuring and
                // sending.
                var chatText = binding.editText.text.toString().trim { it <= ' ' }
                // Up to 200 characters are sent at once as kind 1. Longer text goes to
                // enqueueLongText, and its ChatSendEvent later sends the first 200 characters as
                // kind 2 together with a chat key.
                if (chatText.length <= 200) {
                    // In secret rooms, key and IV are derived from the company key, room key and
                    // current room member count, and the text is replaced by its Base64
                    // ciphertext.
                    if (cType == MessageSecurity.SECRET) {
                        val size = ChatHelper.getMemberKeys(roomKey).size
                        val key = CryptoHelper.deriveKey(SessionState.companyKey, roomKey, size)
                        val iv = CryptoHelper.deriveIv(SessionState.companyKey, roomKey, size)
                        chatText = CryptoHelper.encryptBase64(key, iv, chatText)
                    }
                    // Without a room key, the message goes to memberKeys as a group message tagged
                    // localSendId. The UnreadEvent with that tag then supplies the room.
                    if (isNewRoom) {
                        MessageDispatcher.getInstance().sendGroupMessage(
                            localSendId, MessageSecurity.NORMAL.code,
                            memberKeys, 1, chatText, previewKey, 0
                        )
                    } else {
                        MessageDispatcher.getInstance()
                            .sendRoomMessage(roomKey, chatText, 1, previewKey, 0)
                    }

                    // Clears the preview and input after handing the message off, then moves the
                    // list to its end.
                    previewKey = 0
                    binding.bottomLayout.visibility = View.GONE
                    binding.editText.setText("")
                    chatAdapter.notifyDataSetChanged()
                    binding.messageList.setSelection(chatAdapter.count)
                } else {
                    pendingText = chatText
                    TaskExecutor.getInstance().enqueueLongText(localSendId, chatText)
                }
            }

            R.id.ivEmoticonPreviewClose -> {
                previewKey = 0
                binding.bottomLayout.visibility = View.GONE
                binding.countText.setEnabled(binding.editText.text.toString().trim().length > 0)
            }

            // Toggles the previewed emoticon as a favourite and refreshes the emoticon grid so it
            // shows the change.
            R.id.ivEmoticonBookmark -> {
                if (SettingsStore.isFavoriteEmoticon(
                        previewKey
                    )
                ) {
                    SettingsStore.removeFavoriteEmoticon(previewKey)
                    binding.attachImage.setSelected(false)
                } else {
                    SettingsStore.addFavoriteEmoticon(previewKey)
                    binding.attachImage.setSelected(true)
                }
                emoticonPopupFrag.refresh()
            }

            R.id.ib_file_box -> {
                if (isBusy()) return
                val chatIntent: Intent = Intent(this, FileListAct::class.java)
                chatIntent.putExtra(
                    ExtraKey.KEY.name,
                    roomKey
                )
                chatIntent.putExtra(
                    ExtraKey.FILE_LIST_TYPE.name,
                    MessageKind.CHAT.name
                )
                startActivity(chatIntent)
            }

            R.id.ib_setting -> {
                if (isBusy()) return
                val intent = Intent(this, RoomInfoSettingAct::class.java)
                intent.putExtra(
                    ExtraKey.ROOM_KEY.name,
                    roomKey
                )
                intent.putExtra(
                    ExtraKey.ROOM_NAME.name,
                    getRoomDisplayName()
                )
                startActivity(intent)
            }

            // Tapping the new-chat banner hides it and scrolls the last position to half the list
            // height from the top.
            R.id.llNewChatInfo -> {
                if (isBusy()) return
                binding.inputLayout.visibility = View.GONE
                binding.messageList.smoothScrollToPositionFromTop(
                    chatAdapter.count,
                    binding.messageList.height / 2
                )
                chatAdapter.notifyDataSetChanged()
            }

            R.id.ll_video_conference -> {
                // More members than SessionState.videoCallLimit only shows a toast: a limit of 10
                // with 12 members stops here. Otherwise a title is asked for and sent with
                // updateRoomTitle.
                if (SessionState.videoCallLimit < memberKeys.size) {
                    val strOver: String = getString(R.string.video_call_limit_over_text)
                    val strSend: String = String.format(
                        Locale.getDefault(),
                        strOver,
                        SessionState.videoCallLimit
                    )
                    AndroidUtils.showToast(strSend)
                    return
                }
                ProjectDialogs.showRoomTitleInput(
                    this@ChatAct,
                    object : ProjectDialogs.InputResultListener {
                        override fun onInput(stData: String?) {
                            MessageDispatcher.getInstance()
                                .updateRoomTitle(stData, roomKey)
                        }
                    })
            }

            // After confirmation, the room is left on the server only if it exists (roomKey not
            // 0); the screen closes either way.
            R.id.ll_out -> {
                val builder = AlertDialog.Builder(this)
                builder.setView(R.layout.dialog_custom)
                builder.setMessage(getString(R.string.Chat_Menu_Out_Message))
                builder.setNegativeButton(R.string.FileList_Download_Close, null)
                builder.setPositiveButton(R.string.Chat_Room_Menu_Out) { _, _ ->
                    if (roomKey != 0L) {
                        MessageDispatcher.getInstance().leaveRoom(roomKey)
                    }
                    finish()
                }
                builder.show()
            }

            R.id.ll_secret_room -> {
                // With two or fewer members, an existing secret room with the other member is
                // opened instead of creating a new one. findRoomKey returns 0 when none is found.
                if ((memberKeys.size <= 2)) {
                    for (nMemberKey in memberKeys) {
                        if (nMemberKey == SessionState.memberKey) continue
                        val nSearchKey: Long = ChatHelper.findRoomKey(
                            MessageSecurity.SECRET.code,
                            nMemberKey
                        )
                        if (nSearchKey != 0L) {
                            val newSecretIntent: Intent = Intent(this, ChatAct::class.java)
                            newSecretIntent.putExtra(
                                ExtraKey.ROOM_KEY.name,
                                nSearchKey
                            )
                            newSecretIntent.putExtra(
                                ExtraKey.ROOM_TYPE.name,
                                MessageSecurity.SECRET.name
                            )
                            startActivity(newSecretIntent)
                            return
                        }
                    }
                }
                // Otherwise a new secret ChatAct is started with every member key as a decimal
                // string, the format applyIntent parses back.
                val arrMemberKey: ArrayList<String> = ArrayList<String>()
                for (memberKey in memberKeys) {
                    arrMemberKey.add(String.format("%d", memberKey))
                }

                val newSecretIntent: Intent = Intent(this, ChatAct::class.java)
                newSecretIntent.putExtra(ExtraKey.IS_NEW.name, true)
                newSecretIntent.putExtra(
                    ExtraKey.MEMBER_KEY.name,
                    arrMemberKey
                )
                newSecretIntent.putExtra(
                    ExtraKey.ROOM_TYPE.name,
                    MessageSecurity.SECRET.name
                )
                startActivity(newSecretIntent)
            }
        }
    }

    /**
     * NotificationHelper.currentRoomId holds this room's key from resume until stop, and keyboard
     * height callbacks are received only while resumed.
     */
    override fun onResume() {
        super.onResume()
        NotificationHelper.currentRoomId = roomKey
        keyboardWatcher?.keyboardListener = this
    }

    override fun onPause() {
        super.onPause()
        keyboardWatcher?.keyboardListener = null
    }

    override fun onStop() {
        super.onStop()
        NotificationHelper.currentRoomId = 0
    }

    /**
     * Either orientation closes the panel area, drops the emoticon preview and hides the keyboard.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE -> {
                if (binding.searchBar.root.getVisibility() == View.VISIBLE) {
                    this.binding.searchBar.root.setVisibility(View.GONE)
                    previewKey = 0
                    binding.bottomLayout.visibility = View.GONE
                    binding.actionButton.setSelected(false)
                    binding.countText.setEnabled(binding.editText.text.toString().trim().length > 0)
                }
                ProjectUtil.hideKeyboard(this)
            }
        }
    }

    /**
     * The order matters. chatAdapter, setupActionBar (which assigns actionbarBinding) and
     * chatMemberAdapter must all exist before applyIntent, which uses all three. Code 8 is posted
     * afterwards to start loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With TRANSCRIPT_MODE_NORMAL the ListView scrolls to new rows only when the last row is
        // already visible.
        binding.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL)
        chatAdapter = ChatAdapter(this, this)
        binding.messageList.setAdapter(chatAdapter)

        // A tap (no vertical drag beyond 10px) on the list hides the input panels
        binding.messageList.setOnTouchListener(object : View.OnTouchListener {
            private var isTapping: Boolean = false
            private var startY: Float = 0.0f

            // Returns false so the list still receives the event and scrolls normally.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    isTapping = true
                    event.x
                    startY = event.y
                } else if (MotionEvent.ACTION_MOVE == event.action) {
                    event.x
                    val curY: Float = event.y
                    // Any movement of more than 10 px up or down since ACTION_DOWN cancels the
                    // tap.
                    if (((startY - 10) > curY) || ((startY + 10) < curY)) {
                        isTapping = false
                    }
                } else if (isTapping && (MotionEvent.ACTION_UP == event.action)) {
                    hideInputPanels()
                    v.performClick()
                }

                return false
            }
        })

        binding.messageList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Reaching the first row pages 20 earlier messages and keeps the view in place, as
                // branch 9 does. When nothing more is local and the room is not isDone, a Low
                // request is sent, whose answer arrives as code 9.
                if (totalItemCount > 0) {
                    if (firstVisibleItem == 0) {
                        if (!bTopReached) {
                            val nBefore: Int = chatAdapter.count
                            chatAdapter.loadPreviousMessages(20)
                            val nAfter: Int = chatAdapter.count
                            if (nBefore == nAfter) {
                                bTopReached = true
                                if (nAfter > 0 && roomView != null) {
                                    if (!roomView!!.isDone) {
                                        val lastKey: Long = ChatHelper.getLastKey(roomKey)
                                        MessageDispatcher.getInstance()
                                            .requestMessages(roomKey, lastKey, "Low")
                                    }
                                }
                            } else {
                                bTopReached = false
                                binding.messageList.setSelection(nAfter - nBefore)
                            }
                        }
                    }

                    // Reaching the last row posts refresh 3 once and hides the new-chat banner.
                    // bDone blocks repeats until refresh 3 shows a banner again.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        if (!bDone) {
                            uiHandler.sendEmptyMessage(3)
                            binding.inputLayout.visibility = View.GONE
                            bDone = true
                        }
                    }
                }
            }
        })

        binding.inputLayout.setOnClickListener(this@ChatAct)
        binding.addFileButton.setOnClickListener(this@ChatAct)
        binding.actionButton.setOnClickListener(this@ChatAct)
        binding.attachImage.setOnClickListener(this@ChatAct)
        binding.editText.requestFocus()
        // A scale of exactly 9 is shown at 12; any other value is used as the text size directly.
        val scale: Float = SessionState.getTextScale()
        binding.editText.setTextSize(if (scale == 9f) 12f else scale)
        binding.editText.setOnClickListener(this)
        binding.countText.setOnClickListener(this)
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Send stays enabled while an emoticon is previewed or non-blank text is typed.
            override fun afterTextChanged(s: Editable) {
                binding.countText.isEnabled =
                    previewKey != 0L || binding.editText.getText().toString().trim()
                        .length > 0
            }
        })
        // The IME Done action sends non-blank text through the send button and hides the keyboard.
        binding.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text: String = binding.editText.getText().toString()
                    if (text.trim().length > 0) {
                        binding.countText.performClick()
                    }
                    ProjectUtil.hideKeyboard(this@ChatAct)
                    return true
                }
                return false
            }
        })

        binding.searchBar.llPopupFile.setOnClickListener(this@ChatAct)
        binding.searchBar.llPopupPhoto.setOnClickListener(this@ChatAct)
        binding.searchBar.llPopupCamera.setOnClickListener(this@ChatAct)
        binding.searchBar.llPopupVideo.setOnClickListener(this@ChatAct)

        setupActionBar()

        // The emoticon grid is a fragment in the layout, and selections come back through
        // onEmoticonSelected.
        emoticonPopupFrag = supportFragmentManager.findFragmentById(R.id.llItemEmoticon) as EmoticonPopupFrag
        emoticonPopupFrag.setEmoticonListener(this, this)
        keyboardWatcher = KeyboardPopupWindow(this)
        binding.drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(itemView: View) {
            }

            override fun onDrawerClosed(itemView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }

            // Any drawer movement closes the input panels and keyboard.
            override fun onDrawerSlide(itemView: View, slideOffset: Float) {
                hideInputPanels()
            }
        })
        binding.header.fileBoxButton.setOnClickListener(this@ChatAct)
        binding.header.notiButton.setOnClickListener(this@ChatAct)
        binding.header.settingButton.setOnClickListener(this@ChatAct)
        // Opens the member picker with the current members hidden, typed by cType, using request
        // code 80 which onActivityResult answers.
        binding.header.addMemberButton.setOnClickListener(View.OnClickListener {
            val arrHiddenMember: ArrayList<String> = ArrayList<String>()
            for (nMemberKey in memberKeys) {
                arrHiddenMember.add(nMemberKey.toString())
            }
            val newIntent: Intent = Intent(this@ChatAct, SelectMemberAct::class.java)
            newIntent.putExtra(ExtraKey.TITLE.name, getString(R.string.Chat_Menu_AddMember))
            newIntent.putExtra(ExtraKey.IS_ADD.name, true)
            if (cType == MessageSecurity.SECRET) {
                newIntent.putExtra(
                    ExtraKey.TYPE.name,
                    SelectMemberAct.SelectType.ROOM_SECRET.name
                )
            } else if (cType == MessageSecurity.NORMAL) {
                newIntent.putExtra(
                    ExtraKey.TYPE.name,
                    SelectMemberAct.SelectType.ROOM_NORMAL.name
                )
            }
            newIntent.putStringArrayListExtra(
                ExtraKey.ARR_STR_HIDDEN_MEMBER.name, arrHiddenMember
            )
            startActivityForResult(newIntent, 80)
        })
        binding.header.secretRoomButton.setOnClickListener(this@ChatAct)
        binding.header.videoConferenceButton.setOnClickListener(this@ChatAct)
        binding.header.outButton.setOnClickListener(this@ChatAct)
        chatMemberAdapter = MemberListAdapter(this)
        binding.header.memberList.setAdapter(chatMemberAdapter)

        // Starts the progress text at "(0 / 100%)" with the "0" coloured (span 1 to 2).
        val progress = "(" + "0" + " / 100%)"
        val sb = SpannableStringBuilder(progress)
        val fcsRed = ForegroundColorSpan(
            ContextCompat.getColor(
                this,
                R.color.black_title_withBGWhite
            )
        )
        sb.setSpan(
            fcsRed,
            1,
            2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.progressLayout.progressText.text = sb

        applyIntent(intent)
        uiHandler.sendEmptyMessage(8)
        // Shared text is placed in the input box but not sent.
        if (intent != null) {
            val sendText =
                intent.getStringExtra(ExtraKey.SHARE_TEXT.name)
            if (!TextUtils.isEmpty(sendText)) {
                binding.editText.setText(sendText)
            }
            // files shared into this room (ShareAct) are uploaded here, so the upload's end sends their chats
            for (filePath in intent.getStringArrayListExtra(ExtraKey.SHARE_FILE.name).orEmpty().filterNotNull()) {
                val requestCode = AndroidUtils.randomRequestCode()
                // Content URIs are uploaded as streams, plain paths are sent as files
                if (filePath.startsWith("content")) {
                    val uriInfo = ProjectUtil.readContentUri(this, filePath)
                    if (uriInfo.isStreamAttached) {
                        // For a content Uri without an attached stream, the loop skips to the next
                        // path, so that file gets no pending row.
                        TaskExecutor.getInstance().uploadFile(roomKey, uriInfo.stream,
                            uriInfo.fileName, uriInfo.length, requestCode, null)
                    } else continue
                } else {
                    TaskExecutor.getInstance().enqueueUpload(roomKey, filePath, requestCode, null)
                }
                chatAdapter.addFileMessage(requestCode, filePath)
            }
            // Removes the shared paths from this Intent object, so later reads of it find no files
            // to upload.
            intent.removeExtra(ExtraKey.SHARE_FILE.name)
        }

        binding.editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter from a hardware keyboard is consumed: Shift+Enter appends a newline, plain
                // Enter sends non-blank text.
                if (keyCodeIsEnterWithUp(event!!, keyCode)) {
                    if (event.isShiftPressed) {
                        binding.editText.getText()?.append("\n")
                    } else {
                        val chatText: String = binding.editText.getText().toString()
                        if (chatText.trim().length > 0) {
                            binding.countText.performClick()
                        }
                    }
                    return true
                }
                return false
            }
        })
    }

    /**
     * Returns true only for ACTION_DOWN of KEYCODE_ENTER, and only when the configuration reports
     * a QWERTY keyboard.
     */
    private fun keyCodeIsEnterWithUp(event: KeyEvent, keyCode: Int): Boolean {
        val config: Configuration = resources.configuration
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardWatcher?.release()
    }

    /**
     * A new Intent replaces the room state through applyIntent and refreshes the list.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        applyIntent(intent)
        uiHandler.sendEmptyMessage(3)
    }

    override fun onUserLeaveHint() {
        hideInputPanels()
        super.onUserLeaveHint()
    }

    /**
     * Ignored while loading or while the sync overlay shows. Otherwise back closes, in this order:
     * the panel area, the end drawer, the search bar (through its close button's click). Only then
     * does the screen finish.
     */
    override fun onBackPressed() {
        if (!isLoading) {
            if (!isBusy()) {
                if (binding.searchBar.root.getVisibility() == View.VISIBLE) {
                    hideInputPanels()
                    return
                }
                if (binding.drawer.isDrawerOpen(GravityCompat.END)) {
                    binding.drawer.closeDrawer(GravityCompat.END)
                    return
                }
                if (binding.divider.getVisibility() == View.VISIBLE) {
                    binding.divider
                        .findViewById<AppCompatImageView>(SearchIds.searchClose).performClick()
                    return
                }
                finish()
            }
        }
    }

    /**
     * Restores shouldPersistSession for every result. Only RESULT_OK results act, by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shouldPersistSession = true
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Gallery picks. Each non-empty path that fails isNonEmptyFile shows the
                // size-limit toast and is skipped; the rest are queued.
                87 -> {
                    if (data == null) return
                    val arrFiles: MutableList<GalleryItem> =
                        data.getParcelableArrayListExtra<GalleryItem>(
                            ExtraKey.ARR_STR_FILE_LIST.name
                        ) ?: return
                    var nTag: Int
                    var i = 0
                    val nLength = arrFiles.size - 1
                    while (i <= nLength) {
                        val strFileName: String? = arrFiles.get(i).path
                        if (strFileName!!.isNotEmpty()) {
                            if (!ProjectUtil.isNonEmptyFile(strFileName)) {
                                val strMessage: String = String.format(
                                    Locale.getDefault(),
                                    getString(R.string.FileLimit_Message),
                                    AndroidUtils.formatFileSize(SessionState.getFileTransferLimitBytes())
                                )
                                AndroidUtils.showToast(strMessage)
                            } else {
                                // For a new room every upload uses localSendId, so the
                                // FileStatusEvent for it can send the file chat to memberKeys.
                                // Existing rooms use a fresh random tag per file.
                                nTag = if (isNewRoom) localSendId else AndroidUtils.randomRequestCode()
                                TaskExecutor.getInstance().enqueueUpload(
                                    roomKey, strFileName, nTag,
                                    if (isNewRoom) memberKeys else null
                                )
                                chatAdapter.addFileMessage(nTag, strFileName)
                            }
                        }
                        i++
                    }
                }

                // Single-Uri results. The Uri is turned into a file path; an empty path stops
                // quietly and a failing size check shows the limit dialog.
                81, 82, 85 -> {
                    if (data == null) return
                    val uri = data.getData() ?: return
                    val strFileName: String = AndroidUtils.getRealPathFromUri(this, uri)
                    if (strFileName.isEmpty()) return
                    if (!ProjectUtil.isNonEmptyFile(strFileName)) {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                        return
                    }
                    val nTag: Int = if (isNewRoom) localSendId else AndroidUtils.randomRequestCode()
                    TaskExecutor.getInstance().enqueueUpload(
                        roomKey, strFileName, nTag,
                        if (isNewRoom) memberKeys else null
                    )
                    chatAdapter.addFileMessage(nTag, strFileName)
                }

                // Explorer picks. The first missing, empty or failing path shows the limit dialog
                // and ends the loop; files before it stay queued.
                83 -> {
                    if (data == null) return
                    val arrFiles: MutableList<String> =
                        data.getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)
                            ?: return
                    var strFileName: String? = null
                    var nTag: Int
                    var i = 0
                    val nLength = arrFiles.size - 1
                    while (i <= nLength) {
                        strFileName = null
                        if (File(arrFiles.get(i)).exists()) {
                            if (arrFiles.get(i).isNotEmpty()) strFileName = arrFiles.get(i)
                        }

                        if (strFileName == null || !ProjectUtil.isNonEmptyFile(strFileName)) {
                            ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                            return
                        }

                        nTag = if (isNewRoom) localSendId else AndroidUtils.randomRequestCode()
                        TaskExecutor.getInstance().enqueueUpload(
                            roomKey, strFileName, nTag,
                            if (isNewRoom) memberKeys else null
                        )
                        chatAdapter.addFileMessage(nTag, strFileName)
                        i++
                    }
                }

                // Camera photo: the file the camera wrote to cameraFilePath is uploaded after the
                // same size check.
                84 -> {
                    if (!ProjectUtil.isNonEmptyFile(cameraFilePath)) {
                        ProjectDialogs.showFileSizeLimit(this, SessionState.getFileTransferLimitBytes())
                        return
                    }
                    val nTag: Int = if (isNewRoom) localSendId else AndroidUtils.randomRequestCode()
                    TaskExecutor.getInstance().enqueueUpload(
                        roomKey, cameraFilePath, nTag,
                        if (isNewRoom) memberKeys else null
                    )
                    chatAdapter.addFileMessage(nTag, cameraFilePath)
                }

                // Member picker result. Nothing selected does nothing. A new room appends the
                // picks to memberKeys as given. A visible group room adds them on the server. A
                // one-to-one room starts a new room with old and new members together.
                80 -> {
                    var arrMember: ArrayList<String>? = null
                    if (data != null) {
                        arrMember =
                            data.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name)
                    }
                    if (arrMember == null) {
                        arrMember = ArrayList<String>()
                    }
                    if (arrMember.size == 0) {
                        return
                    }
                    if (isNewRoom) {
                        for (i in arrMember.indices) memberKeys.add(arrMember[i].toLong())

                        binding.header.memberCountText.setText(
                            String.format(
                                getString(R.string.chat_menu_member_count),
                                memberKeys.size
                            )
                        )
                        chatMemberAdapter.setItems(memberKeys)
                        return
                    }
                    if (roomView != null && roomView!!.isVisible) {
                        val arrAddMember: ArrayList<Long> = ArrayList<Long>()
                        for (i in arrMember.indices) arrAddMember.add(arrMember[i].toLong())
                        MessageDispatcher.getInstance().addReceivers(roomKey, arrAddMember)
                        return
                    }
                    for (i in memberKeys.indices) arrMember.add(memberKeys[i].toString())
                    val intent: Intent = Intent(this, ChatAct::class.java)
                    intent.putExtra(ExtraKey.IS_NEW.name, true)
                    intent.putExtra(
                        ExtraKey.MEMBER_KEY.name,
                        arrMember
                    )
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds the My Note title and sends it with the given compressed body. Both selectedChat and
     * roomView must be set, or nothing is sent.
     */
    private fun sendToMyNote(note: String) {
        if (selectedChat == null) return
        if (roomView == null) return
        val contents: String
        if (selectedChat!!.memberKey == SessionState.memberKey) {
            if (roomView!!.text.isEmpty()) {
                val members = StringBuilder()
                var nAdded = 0
                // For the signed-in member's own chat in an unnamed room, up to three other
                // members' labels are joined with ", " and the trailing ", " is removed.
                for (memberKey in memberKeys) {
                    if (memberKey != SessionState.memberKey) {
                        nAdded++
                        members.append(ProjectCache.getMember(memberKey).statusLabel)
                        members.append(", ")
                        if (nAdded == 3) break
                    }
                }
                if (members.length > 2) {
                    members.delete(members.length - 2, members.length)
                }

                // More than four members adds a "more" count of size - 4. For example, with 6
                // members (the signed-in one plus 5) three names are shown plus 2 more.
                if (memberKeys.size > 4) {
                    val nCount = String.format(
                        Locale.getDefault(),
                        getString(R.string.FileBox_More_People), memberKeys.size - 4
                    )
                    contents = String.format(
                        Locale.getDefault(),
                        getString(R.string.MyNote_Chat_Send_Title_Text),
                        AndroidUtils.formatFullDate(
                            selectedChat!!.sendDate
                        ), members.toString(), nCount
                    )
                } else {
                    contents = String.format(
                        Locale.getDefault(),
                        getString(R.string.MyNote_Chat_Send_Title_Text),
                        AndroidUtils.formatFullDate(
                            selectedChat!!.sendDate
                        ), members.toString(), ""
                    )
                }
            } else
                contents = String.format(
                    Locale.getDefault(),
                    getString(R.string.MyNote_Chat_Send_Title_Text),
                    AndroidUtils.formatFullDate(
                        selectedChat!!.sendDate
                    ), roomView!!.text, ""
                )
        } else {
            val name: String? = ProjectCache.getMember(selectedChat!!.memberKey).memberName
            contents = String.format(
                Locale.getDefault(),
                getString(R.string.MyNote_Chat_Receive_Title_Text),
                AndroidUtils.formatFullDate(selectedChat!!.sendDate), name
            )
        }
        MessageDispatcher.getInstance().sendMyNote(contents, note, ArrayList<Long>(), 0)
    }

    /**
     * Steps to the next or previous search hit in the adapter. At either end it shows a no-data
     * toast; otherwise it scrolls to the hit 100 ms later.
     */
    private fun navigateSearch(forward: Boolean) {
        if (!chatAdapter.moveToAdjacentResult(forward)) {
            AndroidUtils.showToast(getString(R.string.Chat_Chat_Search_NoData))
            return
        }
        val id: Long = chatAdapter.currentMessageId
        binding.messageList.postDelayed(Runnable { scrollToChatKey(id) }, 100)
    }

    /**
     * Searches from the last row backwards for the key. With no match, pos stays at count, the
     * position past the last row. The target is scrolled to half the list height.
     */
    private fun scrollToChatKey(key: Long) {
        var pos = chatAdapter.count
        for (i in pos - 1 downTo 0) {
            val item = chatAdapter.getItem(i) as ChatView
            if ((item.chatKey == key)
            ) {
                pos = i
                break
            }
        }

        if (pos >= 0) {
            val offset = binding.messageList.height / 2
            binding.messageList.smoothScrollToPositionFromTop(pos, offset)
        }

        chatAdapter.notifyDataSetChanged()
    }

    /**
     * An empty keyword or no hits clears the query, hides next/prev and empties the adapter's
     * search results.
     */
    private fun searchChats(keyword: String) {
        if ((keyword.isEmpty())) {
            AndroidUtils.showToast(getString(R.string.Chat_Chat_Search_TextError))
            binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText)
                .setText("")
            binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
                .setVisibility(View.GONE)
            binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
                .setVisibility(View.GONE)
            chatAdapter.setSearchResults("", ArrayList<Long>())
            return
        }
        val chatKeys = ChatHelper.searchChatKeys(roomKey, keyword)
        if (chatKeys.size == 0) {
            AndroidUtils.showToast(getString(R.string.Chat_Chat_Search_NoData))
            binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
                .setVisibility(View.GONE)
            binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
                .setVisibility(View.GONE)
            chatAdapter.setSearchResults("", ArrayList<Long>())
            return
        }
        // The last key in the result list decides where the adapter reloads from (findPagedStart),
        // and the first key is the one scrolled to.
        val newest = chatKeys.get(chatKeys.size - 1)
        val startKey = ChatHelper.findPagedStart(roomKey, newest)
        chatAdapter.reloadMessages(startKey)
        val targetKey: Long? = chatKeys.get(0)
        // The scan and scroll run 100 ms later on the list's queue, after setSearchResults below
        // has already run.
        binding.messageList.postDelayed(Runnable {
            var targetIndex = chatAdapter.count
            for (i in chatAdapter.count - 1 downTo 0) {
                val item = chatAdapter.getItem(i) as ChatView
                if ((targetKey != null) && (item.chatKey == targetKey)
                ) {
                    targetIndex = i
                    break
                }
            }

            if (targetIndex >= 0) {
                val offset = binding.messageList.height / 2
                binding.messageList.smoothScrollToPositionFromTop(targetIndex, offset)
            }

            chatAdapter.notifyDataSetChanged()
        }, 100)
        binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
            .setVisibility(View.VISIBLE)
        binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
            .setVisibility(View.VISIBLE)
        chatAdapter.setSearchResults(keyword, chatKeys)
        hideInputPanels()
    }

    /**
     * Without a room record, more than two members gives "group N". Otherwise it uses the label of
     * the last member who is not the signed-in one; if that is only the signed-in member, the
     * title is empty. With a room record, roomTitle builds it from the room text, visibility and
     * members.
     */
    private fun updateTitle() {
        var title: String? = ""
        if (roomView == null) {
            val nMemberCount = memberKeys.size
            if (nMemberCount > 2) {
                title = getString(R.string.Chat_Chat_Title_Group) + " " + nMemberCount
            } else {
                for (i in memberKeys.indices) {
                    val nTemp = memberKeys.get(i)
                    if (nTemp == SessionState.memberKey) continue
                    title = ProjectCache.getMember(nTemp).statusLabel
                }
            }
        } else {
            title = roomTitle(this, roomView!!.text, roomView!!.isVisible, memberKeys)
        }
        actionbarBinding.tvTitle.setText(title)
    }

    /**
     * The file panel and the emoticon panel share the panel area. Each hides the other, uses the
     * keyboard height last reported by keyboardWatcher, and hides the soft keyboard.
     */
    private fun showAddFilePanel() {
        binding.actionButton.setSelected(false)
        binding.searchBar.addFilePanel.setVisibility(View.VISIBLE)
        binding.searchBar.llEmoticonContainer.setVisibility(View.GONE)
        if (keyboardWatcher != null) {
            binding.searchBar.root.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    keyboardWatcher!!.getKeyboardHeight()
                )
            )
        }
        binding.searchBar.root.setVisibility(View.VISIBLE)
        ProjectUtil.hideKeyboard(this)
    }

    private fun showEmoticonPanel() {
        binding.actionButton.setSelected(true)
        binding.searchBar.llEmoticonContainer.setVisibility(View.VISIBLE)
        binding.searchBar.addFilePanel.setVisibility(View.GONE)
        if (keyboardWatcher != null) {
            binding.searchBar.root.setLayoutParams(
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    keyboardWatcher!!.getKeyboardHeight()
                )
            )
        }
        binding.searchBar.root.setVisibility(View.VISIBLE)
        emoticonPopupFrag.refresh()
        ProjectUtil.hideKeyboard(this)
    }

    /**
     * Returns the room's own text when set. A visible group room with one member returns the
     * no-member string. Otherwise it returns other members' labels joined with ", ", which is
     * empty when the signed-in member is alone.
     */
    private fun getRoomDisplayName(): String {
        if (roomView != null) {
            if (roomView!!.text.isNotEmpty()) {
                return roomView!!.text
            } else if (roomView!!.isVisible && (memberKeys.size == 1)) {
                return getString(R.string.Chat_Room_MemberNone)
            }
        }
        var names = ""
        for (i in memberKeys.indices) {
            val memberKey = memberKeys.get(i)
            if (memberKey != SessionState.memberKey) {
                if (names.isNotEmpty()) names += ", "
                names += ProjectCache.getMember(memberKey).statusLabel
            }
        }
        return names
    }

    /**
     * Closes the panel area with its preview state and hides the keyboard from whichever view has
     * focus. Exceptions are printed and not thrown, so this can be called from any listener.
     */
    private fun hideInputPanels() {
        try {
            if (binding.searchBar.root.getVisibility() == View.VISIBLE) {
                binding.searchBar.root.setVisibility(View.GONE)
                previewKey = 0
                binding.bottomLayout.visibility = View.GONE
                binding.actionButton.setSelected(false)
                binding.countText.setEnabled(binding.editText.text.toString().trim().length > 0)
            }
            val focusedView: View? = getCurrentFocus()
            if (focusedView != null) {
                if (inputMethodManager != null) {
                    inputMethodManager!!.hideSoftInputFromWindow(
                        focusedView.getWindowToken(),
                        0
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Assigned only in setupActionBar when supportActionBar exists; applyIntent and branch 205 use
     * it directly.
     */
    private lateinit var actionbarBinding: ActionBarChatBinding
    /**
     * Wires the in-room search bar and the custom action bar. ivMore opens the search bar, and
     * ivSearch toggles the member drawer.
     */
    private fun setupActionBar() {
        binding.divider.setVisibility(View.GONE)
        binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isBusy()) navigateSearch(true)
                }
            })
        binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isBusy()) navigateSearch(false)
                }
            })

        // Closing search clears the query and adapter highlights and brings back the photo strip
        // for rooms with two or more members.
        binding.divider.findViewById<AppCompatImageView>(SearchIds.searchClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isBusy()) {
                        binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText)
                            .setText("")
                        hideInputPanels()
                        binding.divider.setVisibility(View.GONE)
                        binding.photoLayout.visibility = if (memberKeys.size >= 2) View.VISIBLE else View.GONE
                        chatAdapter.setSearchResults("", ArrayList<Long>())
                    }
                }
            })
        // Search runs only on the IME search action, not as the user types.
        binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchChats(v.text.toString())
                        return true
                    }
                    return false
                }
            })

        if (supportActionBar != null) {
            actionbarBinding = ActionBarChatBinding.inflate(LayoutInflater.from(this))
            supportActionBar?.setCustomView(actionbarBinding.root)


            actionbarBinding.ivBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isBusy()) {
                        hideInputPanels()
                        finish()
                    }
                }
            })
            // If the room is not isDone, the sync confirm dialog is shown first, and its SyncOk
            // answer starts a sync. The search bar opens in both cases.
            actionbarBinding.ivMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (isBusy()) return
                    roomView = ChatHelper.getRoom(roomKey)
                    if (roomView != null) {
                        if (!roomView!!.isDone) {
                            ProjectDialogs.showSyncConfirm(this@ChatAct, this@ChatAct)
                        }
                    }
                    if (binding.searchBar.root.getVisibility() == View.VISIBLE) {
                        this@ChatAct.binding.searchBar.root.setVisibility(View.GONE)
                    }
                    binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchNext)
                        .setVisibility(View.GONE)
                    binding.divider.findViewById<AppCompatImageButton>(SearchIds.searchPrev)
                        .setVisibility(View.GONE)
                    binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText)
                        .setText("")
                    binding.divider.setVisibility(View.VISIBLE)
                    binding.photoLayout.setVisibility(View.GONE)
                    binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText).requestFocus()
                    inputMethodManager?.showSoftInput(
                        binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText),
                        0
                    )
                }
            })
            actionbarBinding.ivSearch.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isBusy()) {
                        if (binding.drawer.isDrawerOpen(GravityCompat.END)) {
                            binding.drawer.closeDrawer(GravityCompat.END)
                        } else {
                            binding.drawer.openDrawer(GravityCompat.END)
                        }
                    }
                }
            })
        }
    }

    /**
     * The sync progress overlay being visible is the busy state that most actions check.
     */
    private fun isBusy(): Boolean {
        return (binding.progressLayout.progressContainer.getVisibility() == View.VISIBLE)
    }

    /**
     * Loads room state from an Intent. A null Intent, or an existing-room Intent without a room
     * key, closes the screen.
     */
    private fun applyIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        isNewRoom =
            intent.getBooleanExtra(ExtraKey.IS_NEW.name, false)

        // cType comes from the Intent; for an existing room it is replaced by the stored room's
        // type when the room is found.
        cType = MessageSecurity.fromName(
            intent.getStringExtra(
                ExtraKey.ROOM_TYPE.name
            )
        )

        // Consumed extras are removed from the Intent, so a later read of the same object sees the
        // defaults.
        intent.removeExtra(ExtraKey.ROOM_TYPE.name)
        if (isNewRoom) {
            intent.removeExtra(ExtraKey.IS_NEW.name)
            roomKey = 0
            roomView = null
            // A new room's members are the signed-in member plus each distinct key from
            // MEMBER_KEY. The extra must be present; the !! throws when it is missing.
            memberKeys.clear()
            memberKeys.add(SessionState.memberKey)
            val memberKeyStrings: ArrayList<String> = intent.getStringArrayListExtra(
                ExtraKey.MEMBER_KEY.name
            )!!
            for (stored: String in memberKeyStrings) {
                val memberKey: Long = stored.toLong()
                if (!memberKeys.contains(memberKey)) memberKeys.add(memberKey)
            }
            intent.removeExtra(ExtraKey.MEMBER_KEY.name)
        } else {
            roomKey = intent.getLongExtra(
                ExtraKey.ROOM_KEY.name,
                0
            )
            intent.removeExtra(ExtraKey.ROOM_KEY.name)
            val room: ChatMessage? = ChatHelper.getRoom(roomKey)
            if (room != null) {
                roomView = room
                memberKeys = if (room.isVisible) {
                    ChatHelper.getGroupMemberKeys(roomKey)
                } else {
                    ChatHelper.getMemberKeys(roomKey)
                }
                cType = room.type
            }
        }
        if (roomKey == 0L && !isNewRoom) {
            finish()
            return
        }
        updateTitle()
        // Room-only controls stay disabled until a new room exists. Code 205 enables them.
        actionbarBinding.ivMore.isEnabled = !isNewRoom
        binding.header.fileBoxButton.isEnabled = !isNewRoom
        binding.header.notiButton.isEnabled = !isNewRoom
        binding.header.settingButton.isEnabled = !isNewRoom
        if (!isNewRoom) {
            // For an existing room, settings need at least one member, which replaces the disabled
            // state set just above.
            binding.header.settingButton.isEnabled = memberKeys.size >= 1
            binding.photoLayout.visibility = if (memberKeys.size >= 2) View.VISIBLE else View.GONE
        }
        previewKey = 0
        binding.bottomLayout.visibility = View.GONE
        binding.editText.setText("")
        binding.actionButton.setSelected(false)
        if (binding.drawer.isDrawerOpen(GravityCompat.END)) {
            binding.drawer.closeDrawer(GravityCompat.END)
        }
        binding.header.memberCountText.setText(
            String.format(
                getString(R.string.chat_menu_member_count),
                memberKeys.size
            )
        )
        chatMemberAdapter.setItems(memberKeys)
        binding.divider.findViewById<AppCompatEditText>(SearchIds.searchText).setText("")
        binding.divider.setVisibility(View.GONE)
        binding.photoLayout.visibility = if (memberKeys.size >= 2) View.VISIBLE else View.GONE
        chatAdapter.setSearchResults("", ArrayList<Long>())
        if (cType == MessageSecurity.SECRET) {
            binding.header.addMemberButton.setVisibility(View.GONE)
            binding.header.secretRoomButton.setVisibility(View.GONE)
            actionbarBinding.ivCall.setVisibility(View.VISIBLE)
        } else {
            binding.header.addMemberButton.setVisibility(View.VISIBLE)
            if (SessionState.isSecretChat() && SessionState.roomCreate) {
                if (roomView != null) {
                    if (roomView!!.isVisible && (memberKeys.size == 1)) {
                        binding.header.secretRoomButton.setVisibility(View.GONE)
                    } else {
                        binding.header.secretRoomButton.setVisibility(View.VISIBLE)
                    }
                } else {
                    binding.header.secretRoomButton.setVisibility(View.VISIBLE)
                }
            } else {
                binding.header.secretRoomButton.setVisibility(View.GONE)
            }
            actionbarBinding.ivCall.setVisibility(View.GONE)
        }
        // Video conference shows only when SessionState.cancelled is set, the room exists and it
        // has more than one member.
        if (SessionState.cancelled && !isNewRoom && memberKeys.size > 1) {
            binding.header.videoConferenceButton.setVisibility(View.VISIBLE)
        } else {
            binding.header.videoConferenceButton.setVisibility(View.GONE)
        }
        // In a one-to-one room, any bot member hides the photo strip and the add, secret and video
        // buttons.
        if (!isNewRoom && roomView != null && !roomView!!.isVisible) {
            var i = 0
            while (i < memberKeys.size) {
                val u: OrganizationMemberData2 =
                    ProjectCache.getMember(memberKeys[i])
                if (u.isBot) {
                    binding.photoLayout.setVisibility(View.GONE)
                    binding.header.addMemberButton.setVisibility(View.GONE)
                    binding.header.secretRoomButton.setVisibility(View.GONE)
                    binding.header.videoConferenceButton.setVisibility(View.GONE)
                }
                i++
            }
        }
        // A new secret room is requested right away through code 210, without waiting for a first
        // message.
        if ((cType == MessageSecurity.SECRET) && isNewRoom) {
            uiHandler.sendEmptyMessage(210)
        }
        NotificationHelper.currentRoomId = roomKey
        hideInputPanels()
    }

    /**
     * Set once a range event with 0 results ends the initial load. Until then, incoming chats are
     * held in bufferedChats instead of inserted.
     */
    private var chatLoaded: Boolean = false
    private var bufferedChats: ArrayList<ChatFileItem>? = null

    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatMessageEvent) {
        LogHelper.logDebug("메시지 수신 :: " + chatLoaded)
        if (eEvent.chatData.ownerKey == roomKey || eEvent.chatData.ownerKey == 0L) {
            if (chatLoaded) {
                ChatHelper.insertMessage(eEvent.chatData, eEvent.fileIndex, eEvent.fileData)
                uiHandler.sendEmptyMessage(3)
            } else {
                if (bufferedChats == null) {
                    bufferedChats = ArrayList<ChatFileItem>()
                }
                bufferedChats!!.add(ChatFileItem(eEvent.chatData, eEvent.fileIndex, eEvent.fileData))
            }
        }
    }

    /**
     * The answer to a send or secret-room request tagged localSendId. The room now exists, so the
     * key and type are adopted and code 205 enables the room controls.
     */
    @Subscribe
    fun onEventBackgroundThread(event: UnreadEvent) {
        if (event.nTag == localSendId) {
            isNewRoom = false
            roomKey = event.roomKey
            NotificationHelper.currentRoomId = roomKey
            cType = event.roomType
            uiHandler.sendEmptyMessage(205)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: RoomAvatarChangedEvent) {
        if (eEvent.roomKey == roomKey) {
            uiHandler.sendEmptyMessage(202)
        }
    }

    /**
     * Status changes for this room, or with room key 0, restart the load through code 8.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatStatusEvent) {
        if (eEvent.roomKey == roomKey || eEvent.roomKey == 0L) {
            uiHandler.sendEmptyMessage(8)
        }
    }

    /**
     * Range results: Low feeds history paging (code 9), and Last feeds unread and nOldListSize
     * (code 10). Any other type with rows posts 8 to fetch more, so results of 30, 30 and 0 add 60
     * to unreadCount before loading ends.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageRangeEvent) {
        if (eEvent.roomKey == roomKey) {
            if (eEvent.type == "Low") {
                nHistoryResult += eEvent.result
                uiHandler.sendEmptyMessage(9)
            } else if (eEvent.type == "Last") {
                unreadCount += eEvent.result
                nOldListSize = eEvent.result
                uiHandler.sendEmptyMessage(10)
            } else {
                unreadCount += eEvent.result
                if (eEvent.result > 0) {
                    uiHandler.sendEmptyMessage(8)
                } else {
                    // Loading is complete, so buffered chats are inserted in arrival order, the
                    // buffer is emptied and the list refreshed.
                    chatLoaded = true
                    if (bufferedChats != null && bufferedChats!!.size > 0) {
                        for (i in 0..<bufferedChats!!.size) {
                            ChatHelper.insertMessage(
                                bufferedChats!!.get(i).chatData,
                                bufferedChats!!.get(i).index, bufferedChats!!.get(i).fileData
                            )
                        }
                        LogHelper.logDebug("수신됨 메시지 복구 사이즈 :  " + bufferedChats!!.size)
                        bufferedChats!!.clear()
                    }
                    uiHandler.sendEmptyMessage(3)
                }
            }
        }
    }

    @Subscribe
    fun onEventBackgroundThread(m1: ChatImageEvent?) {
        uiHandler.sendEmptyMessage(204)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageReceivedEvent) {
        if (eEvent.nRoomKey == roomKey) {
            uiHandler.sendEmptyMessage(201)
        }
    }

    /**
     * While an upload runs, progress goes to the adapter and, through code 211, to the row. When
     * it finishes, the pending row is removed and a file chat (log type 20) is sent, to this room
     * or, for a new room's localSendId upload, to the carried member keys.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: FileStatusEvent) {
        if (!eEvent.bDone) {
            chatAdapter.setPendingProgress(eEvent.nTag, eEvent.nPercent)
            val message: Message = uiHandler.obtainMessage()
            val b: Bundle = Bundle()
            b.putLong(
                ExtraKey.FILE_KEY.name,
                eEvent.nFileKey
            )
            b.putInt("nTag", eEvent.nTag)
            b.putInt("nPercent", eEvent.nPercent)
            message.setData(b)
            message.what = 211
            uiHandler.sendMessage(message)
        } else {
            chatAdapter.removePendingMessage(eEvent.nTag)
            // the uploaded file goes into the room as a file chat (LogType 20)
            if (eEvent.roomKey != 0L && eEvent.roomKey == roomKey) {
                MessageDispatcher.getInstance().sendRoomMessage(roomKey, eEvent.fileName, 20, 0, eEvent.nFileKey)
            } else if (eEvent.roomKey == 0L && eEvent.nTag == localSendId && eEvent.memberKeys != null) {
                MessageDispatcher.getInstance().sendGroupMessage(
                    localSendId, MessageSecurity.NORMAL.code, eEvent.memberKeys, 20, eEvent.fileName, 0, eEvent.nFileKey
                )
            }
            uiHandler.sendEmptyMessage(206)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatSendEvent) {
        // Only the long text queued with localSendId is handled. Its first 200 characters are sent
        // as kind 2 with the chat key from the event, encrypted first in secret rooms as in the
        // send button.
        if (eEvent.nTag == localSendId) {
            var chatText = pendingText.substring(0, 200)
            if (cType == MessageSecurity.SECRET) {
                val size = ChatHelper.getMemberKeys(roomKey).size
                chatText = CryptoHelper.encryptBase64(CryptoHelper.deriveKey(SessionState.companyKey, roomKey, size),
                    CryptoHelper.deriveIv(SessionState.companyKey, roomKey, size), chatText)
            }
            if (isNewRoom) {
                MessageDispatcher.getInstance().sendGroupMessage(
                    localSendId,
                    MessageSecurity.NORMAL.code, memberKeys, 2,
                    chatText, previewKey, eEvent.nChatKey
                )
            } else {
                MessageDispatcher.getInstance().sendRoomMessage(
                    roomKey, chatText, 2,
                    previewKey, eEvent.nChatKey
                )
            }
            uiHandler.sendEmptyMessage(208)
        }
    }

    /**
     * A positive count updates the progress text (212); zero ends the sync (213).
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatCountEvent) {
        if (eEvent.count > 0) uiHandler.sendEmptyMessage(212)
        else uiHandler.sendEmptyMessage(213)
    }

    /**
     * Answers downloadChatFile for the chat chosen for My Note. The full text is read from
     * longChatDir plus the chat key, compressed and sent. A missing or unreadable file closes the
     * screen; an unreadable one is deleted first.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ChatUpdateEvent) {
        if (selectedChat != null) {
            if (eEvent.chatKey == selectedChat!!.chatKey) {
                val longForm: File = File(PathConfig.longChatDir + eEvent.chatKey)
                if (!longForm.exists()) {
                    finish()
                    return
                }
                val sb: StringBuilder = StringBuilder()
                try {
                    // Each line is appended with "\n", so the text always ends with a newline: a
                    // file holding "a" and "b" gives "a\nb\n".
                    BufferedReader(InputStreamReader(FileInputStream(longForm))).use { br ->
                        for (line in br.lineSequence()) {
                            sb.append(line)
                            sb.append("\n")
                        }
                    }
                } catch (e: IOException) {
                    longForm.delete()
                    finish()
                    return
                }
                val note = ProjectUtil.compressString(sb.toString())
                sendToMyNote(note)
            }
        }
    }

    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent) {
        uiHandler.sendEmptyMessage(101)
    }

    /**
     * Carries the failed upload's tag to code 403 in the message data.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: DiskFullEvent) {
        val msg: Message = uiHandler.obtainMessage()
        val b: Bundle = Bundle()
        b.putInt("nTag", eEvent.nTag)
        msg.setData(b)
        msg.what = 403
        uiHandler.sendMessage(msg)
    }

    @Subscribe
    fun onEventBackgroundThread(obj: UrlConfig?) {
        val msg: Message = Message()
        msg.what = 10013
        msg.obj = obj
        uiHandler.sendMessage(msg)
    }

    /**
     * A member's read position changed in this room; the adapter updates it, then code 209
     * redraws.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: RoomMemberRemovedEvent) {
        if (eEvent.roomKey == roomKey) {
            chatAdapter.updateMemberReadTime(eEvent.roomKey, eEvent.memberKey, eEvent.readVersion)
            uiHandler.sendEmptyMessage(209)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MyNoteSentEvent) {
        AndroidUtils.showToast(getString(R.string.MyNote_Send_Success_Toast_Text))
    }

    /**
     * Only logs the result code the soft keyboard request reports.
     */
    inner class SoftInputReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            LogHelper.logDebug("SoftInputResultReceiver   : " + resultCode)
        }
    }
}
