/*
 * Shows one messenger message in detail: the sender, the recipient lists, the body in a web view,
 * the first attachment and previous/next navigation. It also routes menu actions such as reply,
 * forward, delete, recall and send-to-my-note to MessageDispatcher or to other screens. Every
 * reload goes through handler code 301: onNewIntent, hideBottomFrame and the EventBus subscribers
 * queue it, and handleUiMessage then calls loadMessage, which reads the cached message by
 * messageId and rebuilds the whole screen. When the cache has no copy, loadMessage asks the
 * dispatcher for it and leaves the redraw to a later 301. Dialog choices come back as strings
 * through onAction, and keeper approval results come back through showResultFragment.
 */
package com.pelvomex.officemessenger.ui.main.message.detail

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.AndroidUtils
import app.common.JsonParser
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.approval.ApprovalInfo
import com.pelvomex.officemessenger.approval.KeeperApprovalTask
import com.pelvomex.officemessenger.constants.DeliveryType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.PushType
import com.pelvomex.officemessenger.constants.WriteMode
import com.pelvomex.officemessenger.databinding.ActivityMessageViewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2
import com.pelvomex.officemessenger.projectlib.model.message.MessageView
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent
import com.pelvomex.officemessenger.projectlib.data.MessageDeleteEvent
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.data.MyNoteSentEvent
import com.pelvomex.officemessenger.projectlib.data.ReadStatusEvent
import com.pelvomex.officemessenger.projectlib.ui.setBottomViewAnimation
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct
import com.pelvomex.officemessenger.ui.main.message.MessageFragment
import com.pelvomex.officemessenger.ui.main.message.MessageMemberListAct
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.InputStream
import java.util.Locale

/**
 * Acts as the click listener for its own views, as the listener for ProjectDialogs choices and as
 * the KeeperApprovalTask callback, so all three kinds of input end in methods of this class.
 */
class MessageViewAct : BaseActivity<DetailViewModel ,ActivityMessageViewBinding>(DetailViewModel::class.java), View.OnClickListener, ProjectDialogs.ActionListener,
    KeeperApprovalTask.ApprovalCallback {
    /**
     * Key of the message on screen; it is 0 until the intent or saved state provides one, and it
     * is compared against event keys to decide whether an event concerns this screen.
     */
    private var messageId: Long = 0
    /**
     * Last copy loaded by loadMessage; it is null before the first load or when the cache has no
     * entry, and most handlers dereference it with !!, so they rely on a successful load having
     * happened.
     */
    private var messageData: MessageView? = null
    /**
     * True when viewing a received message, which is the intent default, and false for a sent one;
     * it selects the delete call, the bookmark call, the menu set and the navigation lists.
     */
    private var isReceive: Boolean = false
    /**
     * Updated from ReadStatusEvent for this message and read by loadMessage to pick the bookmark
     * icon; the bookmark toggle sends its negation.
     */
    private var isBookmarked: Boolean = false
    /**
     * Reserved messages are read from the reserve cache, hide the bookmark row and bottom menu,
     * and use reserve-specific delete and send-now calls.
     */
    private var isReserve: Boolean = false
    /**
     * Chooses the search-side cached lists in buildMessageList and is passed on unchanged when
     * opening a neighbour.
     */
    private var isSearch: Boolean = false
    /**
     * Recomputed each time the sent-message menu opens; a policy value outside 0 to 3 leaves the
     * previous result in place.
     */
    private var canRecall: Boolean = false
    /**
     * Set from the intent; while it is true, a deletion flag arriving with a 301 message hides the
     * body instead of reloading, and the flag is then cleared so later reloads behave normally.
     */
    private var isFcmNotification: Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        // Runs after every layout of the names line, so the count label follows the current width:
        // with 5 receivers it shows the count format filled with 5, and only while the names text
        // is ellipsized, since otherwise every name is already visible.
        binding.messageHeader.tvReceiveMember.viewTreeObserver.addOnGlobalLayoutListener {
            messageData?.let {
                binding.messageHeader.tvReceiveMemberCount.text = String.format(getString(R.string.chat_menu_member_count), it.receiveMembers.size)
                binding.messageHeader.tvReceiveMemberCount.visibility = (if (ProjectUtil.isEllipsized(binding.messageHeader.tvReceiveMember)) View.VISIBLE else View.GONE)
            }
        }
        // Same rule for the refer list, using referMembers for the count.
        binding.messageHeader.tvReferMember.viewTreeObserver.addOnGlobalLayoutListener {
            messageData?.let {
                binding.messageHeader.tvReferMemberCount.text = String.format(getString(R.string.chat_menu_member_count), it.referMembers.size)
                binding.messageHeader.tvReferMemberCount.visibility = (if (ProjectUtil.isEllipsized(binding.messageHeader.tvReferMember)) View.VISIBLE else View.GONE)
            }
        }
        // Same rule for the hidden refer list, using hiddenMembers for the count.
        binding.messageHeader.tvHiddenReferMember.viewTreeObserver.addOnGlobalLayoutListener {
            messageData?.let {
                binding.messageHeader.tvHiddenReferMemberCount.text = String.format(getString(R.string.chat_menu_member_count), it.hiddenMembers.size)
                binding.messageHeader.tvHiddenReferMemberCount.visibility = (if (ProjectUtil.isEllipsized(binding.messageHeader.tvHiddenReferMember)) View.VISIBLE else View.GONE)
            }
        }

        // Ties the scroll view to the bottom frame; hideBottomFrame depends on that frame being
        // moved by translationY.
        binding.scrollMessageMain.setBottomViewAnimation(binding.llBottomFrame)
    }

    override val layoutRes: Int
        get() = R.layout.activity_message_view

    override val titleRes: Int
        get() = R.string.Message_receive_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent parsing lives in onNewIntent so that a first launch and a reused instance share
        // it; it also queues the first 301 reload.
        onNewIntent(intent)
        // The saved id takes precedence, because onNewIntent removes the key extra from the intent
        // after reading it. The reload queued above is handled only after onCreate returns, so it
        // sees the restored id.
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getLong(ExtraKey.MESSAGE_KEY.name, messageId)
        }
        // The bookmark row and its icon button are both registered, and onClick treats them the
        // same way.
        binding.lvMenuInfo.setOnClickListener(this)
        binding.llFileInfo.setOnClickListener(this)
        binding.messageHeader.tvReceiveMember.setOnClickListener(this)
        binding.messageHeader.tvReferMember.setOnClickListener(this)
        binding.messageHeader.tvHiddenReferMember.setOnClickListener(this)
        binding.messageHeader.llBookMark.setOnClickListener(this)
        binding.messageHeader.ibBookMark.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the id is saved; the other flags are read again from the intent.
        outState.putLong(ExtraKey.MESSAGE_KEY.name, messageId)
    }

    override fun handleUiMessage(msg : Message){
        // 301 is the single reload code this class sends and handles.
        when(msg.what){
            301->{
                // A Boolean obj comes only from the MessageListEvent subscriber's isDeleted; for a
                // screen opened from a notification, true means the message is gone, so the body
                // is hidden and a toast is shown instead of reloading.
                if(isFcmNotification && msg.obj is Boolean) {
                    if (msg.obj as Boolean) {
                        binding.mes2SubContainer.visibility = View.GONE
                        isFcmNotification = false
                        AndroidUtils.showToast(getString(R.string.Message_Delete_Event_Alert_Text))
                        return
                    }
                }

                // loadMessage returns false only for a non-reserved message that is missing from
                // the cache while the dispatcher is disconnected, so there is nothing to show or
                // wait for.
                if (!loadMessage()) {
                    finish()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Navigation stays disabled until updateNavButtons runs at the end of a successful load,
        // so a stale neighbour can't be opened while the new message loads.
        binding.mes2IvPerv.isEnabled = false
        binding.mes2TvPrev.isEnabled = false
        binding.mes2IvNext.isEnabled = false
        binding.mes2TvNext.isEnabled = false

        messageId = intent.getLongExtra(ExtraKey.MESSAGE_KEY.name, 0)
        // Removing the key means a later reading of the same intent can't pick up this id again;
        // onSaveInstanceState keeps the id instead.
        intent.removeExtra(ExtraKey.MESSAGE_KEY.name)
        // A missing IS_RECEIVE defaults to true, so callers that omit it open the received-message
        // view.
        isReceive = intent.getBooleanExtra(ExtraKey.IS_RECEIVE.name, true)
        isSearch = intent.getBooleanExtra(ExtraKey.IS_SEARCH.name, false)
        isBookmarked = intent.getBooleanExtra(ExtraKey.IS_BOOK_MARK.name, false)
        isReserve = intent.getBooleanExtra(ExtraKey.IS_RESERVE.name, false)
        isFcmNotification = intent.getBooleanExtra(ExtraKey.FCM_NOTIFICATION.name, false)
        LogHelper.logDebug("onNewIntent1 $messageId")
        // A newly shown message starts at the top rather than at the old scroll offset.
        binding.scrollMessageMain.scrollTo(0, 0)
        // Queued rather than called directly, so the load runs after the current lifecycle
        // callback has finished.
        uiHandler.sendEmptyMessage(301)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Rebuilt from scratch each time; invalidateOptionsMenu in loadMessage triggers this once
        // messageData is set.
        menu.clear()

        // Delete appears in the toolbar only for types other than a plain MESSAGE, and plain
        // messages reach delete through the menu chooser; the string resource id doubles as the
        // item id.
        if (messageData != null && messageData!!.type != PushType.MESSAGE) {
            menu.add(0, R.string.Message_Receive_Menu_Delete, 0, R.string.Message_Receive_Menu_Delete).setIcon(R.drawable.top_btn_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the localized label through onAction, which shows the confirm dialog matching
        // isReserve before any delete happens.
        if (item.itemId == R.string.Message_Receive_Menu_Delete) {
            val strDelete = getString(R.string.Message_Receive_Menu_Delete)
            onAction(strDelete)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by KeeperApprovalTask with its result. When the activity is alive, info.password is
     * stored as the message contents and rendered as HTML; when hashPassword is set, an empty
     * 100px block is appended so the end of the text is not hidden behind the fragment area.
     * Loading is hidden whether or not the activity is still alive.
     */
    override fun showResultFragment(info: ApprovalInfo) {
        if (ProjectUtil.isActivityAlive(this)) {
            messageData!!.contents = info.password
            if (info.hashPassword) {
                info.password += "<div style = 'float:left;width:100%;height:100px;'></div>"
            }
            binding.mes2WebviewDetailContent.html = info.password

            // A new fragment is placed in fl_agree_message_view, and loadMessage hides that
            // container again on the next reload.
            val messageFragment: Fragment = ApprovalMessageFragment.newInstance(info)
            val transaction = supportFragmentManager.beginTransaction()

            if (messageFragment.isAdded) {
                transaction.show(messageFragment)
            } else {
                transaction.replace(R.id.fl_agree_message_view, messageFragment)
            }
            binding.flAgreeMessageView.visibility = View.VISIBLE
            // commitAllowingStateLoss lets the commit go through even when the callback arrives
            // after the activity state was saved.
            transaction.commitAllowingStateLoss()
        }

        hideLoading()
    }

    /**
     * Receives both dialog results and chooser labels. The literal results DeleteOk, RecoveryOk
     * and ReserveMessageSendNowOK are checked first, then the localized menu labels; a string that
     * matches none of them does nothing.
     */
    override fun onAction(strResult: String) {
        if (strResult == "DeleteOk") {
            showLoading()
            // Reserved, received and sent messages each have their own dispatcher delete call; the
            // received and sent calls take parallel lists of ids and attachment flags, here one
            // element each.
            if (isReserve) {
                MessageDispatcher.getInstance().deleteReserveMessage(messageId)
            } else if (isReceive) {
                MessageDispatcher.getInstance().deleteReceiveMessages(listOf(messageId), listOf(messageData!!.isAttachFile))
            } else {
                MessageDispatcher.getInstance().removeAcceptedIds(arrayListOf(messageId), arrayListOf(messageData!!.isAttachFile))
            }
        } else if (strResult == "RecoveryOk") {
            showLoading()
            // Recall passes the attachment flag along with the key.
            MessageDispatcher.getInstance().recallMessage(messageId, messageData!!.isAttachFile)
        } else if (strResult == "ReserveMessageSendNowOK") {
            showLoading()
            MessageDispatcher.getInstance().sendReserveMessageNow(messageId)
        } else if (strResult == getString(R.string.Message_Receive_Menu_Answer) || strResult == getString(R.string.Message_Receive_Menu_AllAnswer) || strResult == getString(R.string.Message_Receive_Menu_AllAnswer_New) || strResult == getString(R.string.Message_Receive_Menu_Forwarding)) {
            startMessageSend(strResult)
        } else if (strResult == getString(R.string.Message_Receive_Menu_Delete)) {
            // Delete and recall labels only open confirm dialogs with this activity as listener;
            // the dispatcher call happens when the confirm result comes back as DeleteOk or
            // RecoveryOk.
            if (isReserve) {
                ProjectDialogs.showReserveDeleteConfirm(this, this)
            } else {
                ProjectDialogs.showMessageDeleteConfirm(this, this)
            }
        } else if (strResult == getString(R.string.Message_Receive_Menu_Recovery)) {
            ProjectDialogs.showRecoveryConfirm(this, this)
        } else if (strResult == getString(R.string.Message_Receive_Menu_Resend)) {
            // Resend opens the compose screen in RE_SEND mode for the same message key.
            val intent = Intent(this, MessageSendAct::class.java)
            intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageId)
            intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.RE_SEND.name)
            startActivity(intent)
        } else if (strResult == getString(R.string.Message_Receive_Menu_Confirm)) {
            val intent = Intent(this, MessageMemberListAct::class.java)
            // NO_HISTORY keeps the read confirm list out of the back stack once the user leaves
            // it.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.CONFIRM.name)
            intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Receive_Menu_Confirm))
            intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageId)
            startActivity(intent)
        } else if (strResult == getString(R.string.Chat_Menu_Send_Mynote)) {
            // Contents are compressed before sending. The title records the send date, and for
            // someone else's message it also records the sender's name.
            val content = ProjectUtil.compressString(messageData!!.contents)
            val title: String
            if (messageData!!.memberKey == SessionState.getMemberKey()) {
                val formatTitle = getString(R.string.MyNote_Message_Send_Title_Text)
                title = String.format(Locale.getDefault(), formatTitle, AndroidUtils.formatFullDate(messageData!!.sendDate))
            } else {
                val receiverName = ProjectCache.getMember(messageData!!.memberKey).memberName
                val formatTitle = getString(R.string.MyNote_Message_Receive_Title_Text)
                title = String.format(Locale.getDefault(), formatTitle, AndroidUtils.formatFullDate(messageData!!.sendDate), receiverName)
            }
            MessageDispatcher.getInstance().sendMyNote(title, content, ArrayList(), 0)
        } else if (strResult == getString(R.string.Message_Menu_Reserve_Send_Now_Title)) {
            ProjectDialogs.showReserveSendConfirm(this, this)
        }
    }

    /**
     * Loading is shown when a dialog closes; showResultFragment is where this class hides it
     * again.
     */
    override fun onDialogDismissed() {
        showLoading()
    }

    /**
     * Restores the bottom frame when it is translated down by exactly the bottom menu height,
     * animating it back to 0 over 300 ms, and then reloads through 301; any other translation is
     * left as it is.
     */
    fun hideBottomFrame() {
        if (binding.llBottomFrame.translationY == binding.llBottomMenu.height.toFloat()) {
            val moveBottom = ObjectAnimator.ofFloat(binding.llBottomFrame, "translationY", 0f)
            moveBottom.duration = 300
            moveBottom.start()
        }
        uiHandler.sendEmptyMessage(301)
    }

    /**
     * Fills an HTML template from assets with the call request details: header title, requester
     * name, department and time, and the list of responders. On any exception it logs the error
     * and returns an empty string, and the stream is closed in finally either way.
     */
    private fun buildResponseHtml(responseMember: OrganizationMemberData2, type: PushType): String {
        var inputStream: InputStream? = null
        try {
            //assets 폴더 Webview에서 답변
            inputStream = if (1 == ProductType.PS_MESSENGER.ordinal) {
                resources.assets.open("meet_ps.html")
            } else {
                resources.assets.open("office_call_view_response.html")
            }

            val responeduserDepartmentList = ChatHelper.getMemberGroups(responseMember.memberKey)
            var responeduserDepartmentName = ""
            // Only the member's first group is used for the department path; with no groups the
            // field stays empty.
            if (responeduserDepartmentList.size > 0) {
                responeduserDepartmentName = ProjectUtil.getCategoryPath(responeduserDepartmentList[0].endKey)
            }

            var headerTitle = ""

            // Received requests get invitation titles and sent ones get history titles; any other
            // push type leaves the title empty.
            if(isReceive){
                when (type) {
                    PushType.OFFICE_CALL_REQUEST -> {
                        headerTitle = getString(R.string.message_view_office_call_title)
                    }
                    PushType.VIDEO_CALL_REQUEST -> {
                        headerTitle = getString(R.string.message_view_video_call_title)
                    }
                    PushType.REMOTE_METTING_REQUEST -> {
                        headerTitle = getString(R.string.message_view_remote_meeting_title)
                    }
                    else -> {
                    }
                }
            }else{
                when (type) {
                    PushType.OFFICE_CALL_REQUEST -> {
                        headerTitle = getString(R.string.office_call_request_history)
                    }
                    PushType.VIDEO_CALL_REQUEST -> {
                        headerTitle = getString(R.string.video_call_request_history)
                    }
                    PushType.REMOTE_METTING_REQUEST -> {
                        headerTitle = getString(R.string.remote_meeting_request_history)
                    }
                    else -> {
                    }
                }
            }


            val reader = inputStream!!.bufferedReader()
            // use closes the reader, and with it the asset stream, after the full text has been
            // read.
            var text = reader.use { it.readText() }
            text = text.replace("%%HEADER_TITLE", headerTitle)
            var description = ""
            // The description placeholder is filled only for received requests; the sent view
            // replaces it with an empty string.
            if(isReceive){
                description = getString(R.string.message_view_video_call_title_description)
            }
            text = text.replace("%%HEADER_DESCRIPTION", description)
            val requserTitle = getString(R.string.message_view_video_call_requester)
            text = text.replace("%%REQUESTER_TITLE", requserTitle)
            // Names are HTML-encoded because they go straight into the page markup.
            text = text.replace("%%REQUEST_USER_NAME", TextUtils.htmlEncode(responseMember.displayLabel ?: ""))

            val reqUserDeptTitle = getString(R.string.message_view_video_call_requester_department)
            text = text.replace("%%REQUESTER_DEPARTMENT_TITLE", reqUserDeptTitle)
            text = text.replace("%%REQUEST_USER_DEPARTMENT", TextUtils.htmlEncode(responeduserDepartmentName ?: ""))

            val reqDateTitle = getString(R.string.message_view_video_call_requester_time)
            text = text.replace("%%REQUESTER_TIME_TITLE", reqDateTitle)
            text = text.replace("%%REQUEST_USER_TIME", AndroidUtils.formatTimeOnly(messageData!!.getSendDate()))

            var responderTitle = getString(R.string.message_view_video_call_responder)
            val responderCount = messageData!!.receiveMembers.size
            // The responder title format gets the receiver count; for example, 3 receivers fill it
            // with 3.
            responderTitle = String.format(responderTitle, responderCount)
            text = text.replace("%%RESPONDER_TITLE", responderTitle)

            val responderMemberlist = messageData!!.receiveMembers

            val respondUserNamesBuilder = StringBuilder()
            // Each name after the first is preceded by "<BR> " and each name but the last is
            // followed by ", ", so A, B, C become "A, <BR> B, <BR> C".
            for (i in responderMemberlist.indices) {
                val data = responderMemberlist[i]
                val member = ProjectCache.getMember(data.getLastSyncTime())
                if (respondUserNamesBuilder.isNotEmpty()) {
                    respondUserNamesBuilder.append("<BR> ")
                }
                respondUserNamesBuilder.append(TextUtils.htmlEncode(member.displayLabel ?: ""))
                if (responderMemberlist.size - 1 > i) {
                    respondUserNamesBuilder.append(", ")
                }
            }
            val respondUser = respondUserNamesBuilder.toString()
            text = text.replace("%%RESPOND_USER", respondUser)

            return text
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * Opens the compose screen for the chosen reply or forward label, passing this message's key
     * and the matching WriteMode; an unknown label sends no mode extra.
     */
    private fun startMessageSend(strResult: String) {
        val intent = Intent(this, MessageSendAct::class.java)
        intent.putExtra(ExtraKey.MESSAGE_KEY.name, this.messageId)

        when (strResult) {
            getString(R.string.Message_Receive_Menu_Answer) -> intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.ANSWER.name)
            getString(R.string.Message_Receive_Menu_AllAnswer) -> intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.ALL_ANSWER.name)
            getString(R.string.Message_Receive_Menu_AllAnswer_New) -> intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.ALL_ANSWER_NEW.name)
            getString(R.string.Message_Receive_Menu_Forwarding) -> intent.putExtra(ExtraKey.MESSAGE_WRITE_TYPE.name, WriteMode.FORWARDING.name)
        }

        var containHiddenCallId = false
        // Only a received message is checked for the current user among its hidden refer members;
        // sent messages skip the check.
        if (isReceive) {
            for (hiddenMember in messageData!!.hiddenMembers) {
                if (hiddenMember.lastSyncTime == SessionState.getMemberKey()) {
                    containHiddenCallId = true
                }
            }
        }

        // When the user is a hidden refer member, a confirm dialog showing the hidden-refer
        // warning, filled with the chosen label, comes first, and the compose screen starts only
        // from its confirm button.
        if (containHiddenCallId) {
            val listener = DialogInterface.OnClickListener { _, _ -> startActivity(intent) }
            var contentText = getString(R.string.Message_Hidden_Refer_Reply_Waring)
            contentText = String.format(contentText, strResult)
            ProjectDialogs.showConfirmDialog(this, listener, null, contentText)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Rebuilds the screen for messageId from the cache. It returns false only when a non-reserved
     * message is missing and the dispatcher is disconnected. When the message is missing but can
     * be requested, it clears the body, asks the dispatcher and returns true, leaving the redraw
     * to a later 301. Otherwise it fills the header, body, attachment, read confirms and
     * navigation and returns true.
     */
    private fun loadMessage(): Boolean {
        if (isReserve) {
            binding.messageHeader.llBookMark.visibility = View.GONE
            binding.messageHeader.llReserveInfo.visibility = View.VISIBLE
            binding.llBottomMenu.visibility = View.GONE
        } else {
            binding.messageHeader.llBookMark.visibility = View.VISIBLE
            binding.messageHeader.llReserveInfo.visibility = View.GONE
            binding.llBottomMenu.visibility = View.VISIBLE
        }

        // The icon is set here and again at the end, so it is right even when the method returns
        // early.
        if (isBookmarked) {
            binding.messageHeader.ibBookMark.setBackgroundResource(R.drawable.mes_b_bookmark_on)
        } else {
            binding.messageHeader.ibBookMark.setBackgroundResource(R.drawable.mes_b_bookmark_off)
        }
        // Resets the views that an earlier load may have changed, since this screen can move
        // between message types.
        binding.lvMenuInfo.visibility = View.VISIBLE
        binding.flAgreeMessageView.visibility = View.GONE
        binding.llCallResponse.visibility = View.GONE

        if (isReserve) {
            // Reserved messages skip the options menu refresh, the approval check and the read
            // status request below.
            messageData = ChatHelper.getReserveMessage(messageId)
            if (messageData == null) {
                binding.mes2WebviewDetailContent.html = ""
                MessageDispatcher.getInstance().requestReserveMessage(messageId)
                return true
            }
        } else {
            messageData = ChatHelper.getMessage(messageId)
            if (messageData == null) {
                // Without a connection the request can't be made, so returning false makes the
                // caller finish the activity.
                if (MessageDispatcher.getInstance().isConnected()) {
                    binding.mes2WebviewDetailContent.html = ""
                    MessageDispatcher.getInstance().requestMessage(messageId)
                    return true
                }
                return false
            }

            invalidateOptionsMenu()
            LogHelper.logDebug("MessagType = : $messageData")
            val messageType = messageData!!.type
            // Approval messages carry JSON contents, and a missing URL makes the full message get
            // fetched again. With a URL, the menu is hidden and KeeperApprovalTask runs on the
            // thread pool with the Key, ApprovalType and push type; its result arrives in
            // showResultFragment, which replaces the body rendered further down.
            if (messageType == PushType.KEEPER_APPROVAL_REQUEST || messageType == PushType.KEEPER_APPROVAL_OK || messageType == PushType.KEEPER_APPROVAL_REJECT) {
                val contents = messageData!!.contents
                val parser = JsonParser()
                parser.parseObject(contents)
                LogHelper.logDebug("승인연동 : $parser")

                val url = parser.getString("URL")
                if (TextUtils.isEmpty(url)) {
                    MessageDispatcher.getInstance().requestMessage(messageId)
                    return true
                }
                binding.lvMenuInfo.visibility = View.GONE
                val successKey = parser.getString("Key")
                val approvalType = parser.getString("ApprovalType")
                val pushType = messageData!!.type

                val task = KeeperApprovalTask(this, this, url, successKey, approvalType, pushType)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            // For a sent message, read status is requested only while some receive or refer entry
            // has isSyncing false. For example, with 2 receivers of which one is false the request
            // is made, and once all entries are true none is made.
            if (!isReceive) {
                val messageView = messageData
                if (messageView != null) {
                    var isAllAnswered = true
                    for (member in messageView.receiveMembers) {
                        if (!member.isSyncing) {
                            isAllAnswered = false
                        }
                    }
                    if (isAllAnswered) {
                        for (member in messageView.referMembers) {
                            if (!member.isSyncing) {
                                isAllAnswered = false
                            }
                        }
                    }
                    if (!isAllAnswered) {
                        MessageDispatcher.getInstance().requestReadStatus(messageId)
                    }
                }
            }
        }

        // The sender's member record, which is also passed to buildResponseHtml as the requester.
        var messageType = ProjectCache.getMember(messageData!!.memberKey)
        binding.messageHeader.tvSenderName.text = messageType.displayLabel

        val receiveMemberNames = StringBuilder()
        // Each entry's lastSyncTime is passed to ProjectCache.getMember as the member key, and the
        // display labels are joined with ", ".
        for (data in messageData!!.receiveMembers) {
            var messenger = ProjectCache.getMember(data.lastSyncTime)
            if (receiveMemberNames.isNotEmpty()) {
                receiveMemberNames.append(", ")
            }
            receiveMemberNames.append(messenger.displayLabel)
        }
        binding.messageHeader.tvReceiveMember.text = receiveMemberNames.toString()

        val referMemberNames = StringBuilder()
        for (data in messageData!!.referMembers) {
            var messenger = ProjectCache.getMember(data.lastSyncTime)
            if (referMemberNames.isNotEmpty()) {
                referMemberNames.append(", ")
            }
            referMemberNames.append(messenger.displayLabel)
        }
        // The refer and hidden rows are hidden when their lists are empty; the receive row always
        // stays visible.
        if (referMemberNames.isNotEmpty()) {
            binding.messageHeader.llReferMember.visibility = View.VISIBLE
            binding.messageHeader.tvReferMember.text = referMemberNames.toString()
        } else {
            binding.messageHeader.llReferMember.visibility = View.GONE
        }

        val hiddenReferMemberNames = StringBuilder()
        for (data in messageData!!.hiddenMembers) {
            var messenger = ProjectCache.getMember(data.lastSyncTime)
            if (hiddenReferMemberNames.isNotEmpty()) {
                hiddenReferMemberNames.append(", ")
            }
            hiddenReferMemberNames.append(messenger.displayLabel)
        }
        if (hiddenReferMemberNames.isNotEmpty()) {
            binding.messageHeader.llHiddenReferMember.visibility = View.VISIBLE
            binding.messageHeader.tvHiddenReferMember.text = hiddenReferMemberNames.toString()
        } else {
            binding.messageHeader.llHiddenReferMember.visibility = View.GONE
        }

        binding.messageHeader.tvDate.text = AndroidUtils.formatTimeOnly(messageData!!.sendDate)

        // Plain messages render their contents as HTML directly and the three call request types
        // use the asset template; every other type shows a fixed notice page with the
        // check_update_message text.
        if (messageData!!.type == PushType.MESSAGE) {
            //일반메시지
            binding.mes2WebviewDetailContent.html = messageData!!.contents
        } else if (messageData!!.type == PushType.VIDEO_CALL_REQUEST || messageData!!.type == PushType.OFFICE_CALL_REQUEST || messageData!!.type == PushType.REMOTE_METTING_REQUEST) {
            val responseHtml = buildResponseHtml(messageType, messageData!!.type)
            binding.mes2WebviewDetailContent.html = responseHtml

            binding.lvMenuInfo.visibility = View.GONE

            // Only the recipient gets the response area, and its text depends on whether the
            // request is an office call.
            if (isReceive) {
                //회신
                binding.llCallResponse.visibility = View.VISIBLE

                //답변완료 텍스트 지정
                if (messageData!!.type == PushType.OFFICE_CALL_REQUEST) {
                    binding.tvCallResponse.setText(R.string.video_call_participate)
                } else {
                    binding.tvCallResponse.setText(R.string.check_your_pc)
                }
            }

            //버튼 클릭 이벤트 등록
            binding.llCallResponseButton.setOnClickListener(View.OnClickListener {
                // The click parses the contents again. An office call opens the Url value with the
                // current user's plainName appended in a browser, a video call joins RoomName
                // through the dispatcher, and contents that fail to parse do nothing.
                val parser = JsonParser()
                val boolResult = parser.parseObject(messageData!!.getContents())
                if (boolResult) {
                    if (messageData!!.type == PushType.OFFICE_CALL_REQUEST) {
                        val sender = ProjectCache.getMember(SessionState.getMemberKey())
                        val roomName = parser.getString("RoomName")
                        val url: String = parser.getString("Url") + sender.plainName
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } else if (messageData!!.type == PushType.VIDEO_CALL_REQUEST) {
                        val roomName = parser.getString("RoomName")
                        MessageDispatcher.getInstance().joinVideoCall(roomName)
                    } else if (messageData!!.type == PushType.REMOTE_METTING_REQUEST) {
                    }
                }
            })
        } else {
            // The notice page carries its CSS inline, so it needs no asset file.
            val message = getString(R.string.check_update_message)
            val html = "<html lang='ko'><head><meta http-equiv='Content-Type' content='text/html' charset=UTF-8'><meta http-equiv='Content-Style-Type' " +
                 "content='text/css'>"+
                 "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no' />"+
                  "<style type='text/css'>"+
                  "body { width: 100%; padding: 0px; margin: 0px; border: 0px; "+
                  "font-size: 13px; overflow: auto; }" +
                  ".warp { float: left; width: 100%; box-sizing: border-box; }" +
                  ".content_box { float: left; width: 100%; }" +
                  ".notice_section { box-sizing: border-box; padding: 15px; border: 1px solid rgb(194, 220, 232); "+
                  "background: rgb(238, 246, 249); color: rgb(0, 89, 166); line-height:20px; }" +
                  ".notice_section span { font-weight: bold; }" +
                  "</style></head><body>" +
                  "<div class='warp'><div class='content_box notice_section'>" +
                  "<span>$message</span>" +
                  "</div></div></body></html>"
            binding.mes2WebviewDetailContent.html = html
        }


        // Only the first file's icon, name and size are shown, and the count line gives the total;
        // a folder entry gets the folder icon.
        if (messageData!!.isAttachFile) {
            // Reserved messages read their files from the reserve store, all others from the
            // regular file list.
            val fileList = if (isReserve) ChatHelper.getReserveFileList(messageId) else ChatHelper.getFileList(messageId)
            if (fileList.size == 0) {
                binding.llFileInfo.visibility = View.GONE
            } else {
                val fileData = fileList[0]

                binding.mes2IvFileType.setBackgroundResource(if (fileData.isFile) ProjectUtil.getSmallFileIconRes(fileData.extension) else R.drawable.b_file_folder)
                binding.mes2TvFileName.text = fileData.fileName
                binding.mes2TvFileSize.text = String.format(" (%s)", AndroidUtils.formatFileSize(fileData.fileSize))
                // The count text is text1, a space, the number and text2, and the span covers only
                // the number: if text1 plus the space is 6 characters long and there are 3 files,
                // positions 6 to 7 are coloured.
                val fileCountText1 = getString(R.string.Message_Receive_File_CountText1) + " "

                val fileCountText2 = getString(R.string.Message_Receive_File_CountText2)
                val fileCount = fileList.size.toString()
                val fileCountString = fileCountText1 + fileCount + fileCountText2

                // 2-1.  테마 색상 가져오기
                val typedArray = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                //여기서 실제 적용되는 theme 색상 불러옴, 색상 값을 정상적으로 불러올 수 없을때는 default_color 를 참조함
                val fileCountColor = typedArray.getColor(3, ContextCompat.getColor(this, R.color.default_color))
                // The typed array is returned once the colour at index 3 has been read, falling
                // back to default_color, and it must not be used after this.
                typedArray.recycle()

                // 2-2. 변경 한다.
                val fileCountTxt = SpannableStringBuilder(fileCountString)
                fileCountTxt.setSpan(ForegroundColorSpan(fileCountColor), fileCountText1.length, fileCountText1.length + fileCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.mes2TvReceiveFileCount.text = fileCountTxt


                binding.llFileInfo.visibility = View.VISIBLE
            }
        } else {
            binding.llFileInfo.visibility = View.GONE
        }

        // A read confirm goes out for each entry of the current user still marked isSyncing false
        // in any of the three lists, so a user listed in two lists produces two calls.
        if (isReceive) {
            for (data in messageData!!.receiveMembers) {
                if (data.lastSyncTime == SessionState.getMemberKey() && !data.isSyncing) {
                    MessageDispatcher.getInstance().sendReadConfirm(messageData!!.messageKey)
                }
            }
            for (data in messageData!!.referMembers) {
                if (data.lastSyncTime == SessionState.getMemberKey() && !data.isSyncing) {
                    MessageDispatcher.getInstance().sendReadConfirm(messageData!!.messageKey)
                }
            }
            for (data in messageData!!.hiddenMembers) {
                if (data.lastSyncTime == SessionState.getMemberKey() && !data.isSyncing) {
                    MessageDispatcher.getInstance().sendReadConfirm(messageData!!.messageKey)
                }
            }
        }

        if (isBookmarked) {
            binding.messageHeader.ibBookMark.setBackgroundResource(R.drawable.mes_b_bookmark_on)
        } else {
            binding.messageHeader.ibBookMark.setBackgroundResource(R.drawable.mes_b_bookmark_off)
        }

        // Neighbours are computed last, once messageData is current.
        updateNavButtons()
        return true
    }

    /**
     * Returns a new list of the cached items the list screen uses. Received messages use history
     * items, or archived items when searching; sent messages use starred followed by recent items,
     * or favorites when searching.
     */
    private fun buildMessageList() : ArrayList<MessageView>{

        val messageList = ArrayList<MessageView>()
        if (isReceive) {
            if (!isSearch) {
                messageList.addAll(SessionState.getHistoryItems())
            } else {
                messageList.addAll(SessionState.getArchivedItems())
            }
        } else if (!isSearch) {
            messageList.addAll(SessionState.getStarredItems())
            messageList.addAll(SessionState.getRecentItems())
        } else {
            messageList.addAll(SessionState.getFavoriteItems())
        }

        return messageList
    }

    /**
     * Finds the neighbours of messageId in buildMessageList, skipping DATE and RESERVE_TITLE rows
     * and negative keys. The first item after the current one becomes prevData and the first item
     * before it becomes nextData: for [A, B, C] with B shown, prev is C and next is A.
     */
    private fun updateNavButtons() {
        val messageList = buildMessageList()

        var prevData: MessageView? = null
        var isFound = false
        for ((index, data) in messageList.withIndex()) {
            if (data.type == PushType.DATE || data.type == PushType.RESERVE_TITLE) {
                continue
            }

            if (data.messageKey < 0) {
                continue
            }

            if (data.messageKey == messageId) {
                isFound = true
            } else if (isFound) {
                prevData = data

                // When the item found as prev is the last one in the list, a MessageTypeEvent for
                // the MESSAGE category is posted, unless MessageFragment reports it is already
                // loading.
                if (index == messageList.size - 1 && !MessageFragment.isLoading()) {
                    EventBus.getDefault().post(MessageTypeEvent(MessageCategory.MESSAGE))
                }
                break
            }
        }
        var nextData: MessageView? = null
        isFound = false
        for (data in messageList.reversed()) {
            if (data.type == PushType.DATE || data.type == PushType.RESERVE_TITLE) {
                continue
            }

            if (data.messageKey < 0) {
                continue
            }

            if (data.messageKey == messageId) {
                isFound = true
            } else if (isFound) {
                // A reserved neighbour is found but not stored, so next stays disabled; a reserved
                // prev is stored but rejected below.
                if (!data.isReserve) {
                    nextData = data
                }
                break
            }
        }

        // Enabled buttons get the theme's selectable background as foreground on API 23 and up,
        // where View.setForeground exists; disabled ones get an empty listener and no foreground.
        if (prevData != null && !prevData.isReserve) {
            binding.mes2IvPerv.isEnabled = true
            binding.mes2TvPrev.isEnabled = true
            binding.mes2LlPrev.setOnClickListener { openMessage(prevData) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val outValue = TypedValue()
                theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                binding.mes2LlPrev.foreground = AppCompatResources.getDrawable(baseContext, outValue.resourceId)
            }
        } else {
            binding.mes2IvPerv.isEnabled = false
            binding.mes2TvPrev.isEnabled = false
            binding.mes2LlPrev.setOnClickListener { }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.mes2LlPrev.foreground = null
            }
        }

        if (nextData == null) {
            binding.mes2IvNext.isEnabled = false
            binding.mes2TvNext.isEnabled = false
            binding.mes2LlNext.setOnClickListener { }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.mes2LlNext.foreground = null
            }
        } else {
            binding.mes2IvNext.isEnabled = true
            binding.mes2TvNext.isEnabled = true
            binding.mes2LlNext.setOnClickListener { openMessage(nextData) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val outValue = TypedValue()
                theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                binding.mes2LlNext.foreground = AppCompatResources.getDrawable(baseContext, outValue.resourceId)
            }
        }
    }

    /**
     * Starts another instance of this screen for the neighbour. It carries the neighbour's key,
     * bookmark and reserve flags and keeps the current isReceive and isSearch, so navigation stays
     * in the same list. The web view is stopped first so it loads nothing more for the old body.
     */
    private fun openMessage(messageData: MessageView?) {
        if (messageData == null) {
            return
        }
        binding.mes2WebviewDetailContent.stopLoading()
        val intent = Intent(this, MessageViewAct::class.java)
        intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageData.messageKey)
        intent.putExtra(ExtraKey.IS_BOOK_MARK.name, messageData.isBookmark)
        intent.putExtra(ExtraKey.IS_RESERVE.name, messageData.isReserve)
        intent.putExtra(ExtraKey.IS_RECEIVE.name, isReceive)
        intent.putExtra(ExtraKey.IS_SEARCH.name, isSearch)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        // Clicks on views not handled here return without any action.
        when (v.id) {
            // Each member line opens the member list with its DeliveryType, and NO_HISTORY drops
            // that list from the back stack once the user leaves it.
            R.id.tvReceiveMember->{
                val intent = Intent(this, MessageMemberListAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.RECEIVE.name)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Receive_ReceiveMember))
                intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageId)
                startActivity(intent)
            }
            R.id.tvReferMember->{
                val intent = Intent(this, MessageMemberListAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.REFER.name)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Receive_ReferMember))
                intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageId)
                startActivity(intent)
            }
            R.id.tvHiddenReferMember->{
                val intent = Intent(this, MessageMemberListAct::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.putExtra(ExtraKey.MEMBER_LIST_TYPE.name, DeliveryType.HIDDEN_REFER.name)
                intent.putExtra(ExtraKey.TITLE.name, getString(R.string.Message_Send_HiddenReferMember))
                intent.putExtra(ExtraKey.MESSAGE_KEY.name, messageId)
                startActivity(intent)
            }
            // The file list is keyed by the message key with the MESSAGE kind, plus the reserve
            // flag so the right store is used.
            R.id.llFileInfo->{
                val intent = Intent(this, FileListAct::class.java)
                intent.putExtra(ExtraKey.KEY.name, messageId)
                intent.putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MESSAGE.name)
                intent.putExtra(ExtraKey.IS_RESERVE.name, isReserve)
                startActivity(intent)
            }
            // Sends the opposite of the current state; the icon changes only when a
            // ReadStatusEvent for this key updates isBookmarked and triggers a reload.
            R.id.llBookMark,R.id.ibBookMark->{
                if (isReceive) {
                    MessageDispatcher.getInstance().setReceiveBookmark(messageId, !isBookmarked)
                } else {
                    MessageDispatcher.getInstance().setSendBookmark(messageId, !isBookmarked)
                }
            }
            R.id.lvMenuInfo->{
                // For received messages, a bot sender gets forward, delete and my note only.
                // Otherwise, a single receiver with no refer members gets a plain answer option,
                // and more recipients add both all-answer variants; send to my note appears only
                // when the contents are non-empty.
                if (isReceive) {
                    if (messageData == null) {
                        return
                    }

                    if (ProjectCache.getMember(messageData!!.memberKey).isBot) {
                        if (messageData!!.getContents().isNotEmpty()) {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete), getString(R.string.Chat_Menu_Send_Mynote)))
                        } else {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete)))
                        }
                    } else {
                        if (messageData!!.receiveMembers.size == 1 && messageData!!.referMembers.size == 0) {
                            if (messageData!!.getContents().isNotEmpty()) {
                                ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Answer), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete), getString(R.string.Chat_Menu_Send_Mynote)))
                            } else {
                                ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Answer), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete)))
                            }
                        } else {
                            if (messageData!!.getContents().isNotEmpty()) {
                                ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Answer), getString(R.string.Message_Receive_Menu_AllAnswer), getString(R.string.Message_Receive_Menu_AllAnswer_New), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete), getString(R.string.Chat_Menu_Send_Mynote)))
                            } else {
                                ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Answer), getString(R.string.Message_Receive_Menu_AllAnswer), getString(R.string.Message_Receive_Menu_AllAnswer_New), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Delete)))
                            }
                        }
                    }
                } else if (isReserve) {
                    // Reserved sent messages offer only send now, whose confirm dialog ends in
                    // ReserveMessageSendNowOK.
                    ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Menu_Reserve_Send_Now_Title)))
                } else {
                    // Recall depends on the value from getMessageDelete. 0 always allows it; 1
                    // allows it unless the isSyncing count over getFileItems equals all receive
                    // and refer entries; 2 allows it only while that count is 0; 3 never allows
                    // it. With 2 receivers, 1 refer and 2 counted, policy 1 allows recall and
                    // policy 2 does not.
                    if (SessionState.getMessageDelete() == 0) {
                        canRecall = true
                    } else if (SessionState.getMessageDelete() == 1) {
                        var answeredMemberCount = 0
                        for (data in SessionState.getFileItems()) {
                            if (data.isSyncing) {
                                answeredMemberCount++
                            }
                        }
                        canRecall = messageData!!.receiveMembers.size + messageData!!.referMembers.size != answeredMemberCount
                    } else if (SessionState.getMessageDelete() == 2) {
                        var answeredMemberCount = 0
                        for (data in SessionState.getFileItems()) {
                            if (data.isSyncing) {
                                answeredMemberCount++
                            }
                        }
                        canRecall = answeredMemberCount <= 0
                    } else if (SessionState.getMessageDelete() == 3) {
                        canRecall = false
                    }

                    // Recall is listed first when allowed; forward, resend, the read confirm list
                    // and delete are always offered for sent messages.
                    if (canRecall) {
                        if (messageData!!.getContents().isNotEmpty()) {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Recovery), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Resend), getString(R.string.Message_Receive_Menu_Confirm), getString(R.string.Message_Receive_Menu_Delete), getString(R.string.Chat_Menu_Send_Mynote)))
                        } else {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Recovery), getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Resend), getString(R.string.Message_Receive_Menu_Confirm), getString(R.string.Message_Receive_Menu_Delete)))
                        }
                    } else {
                        if (messageData!!.getContents().isNotEmpty()) {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Resend), getString(R.string.Message_Receive_Menu_Confirm), getString(R.string.Message_Receive_Menu_Delete), getString(R.string.Chat_Menu_Send_Mynote)))
                        } else {
                            ProjectDialogs.showItemChooser(this, this, arrayOf<CharSequence>(getString(R.string.Message_Receive_Menu_Forwarding), getString(R.string.Message_Receive_Menu_Resend), getString(R.string.Message_Receive_Menu_Confirm), getString(R.string.Message_Receive_Menu_Delete)))
                        }
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Reloads on any message list change, except for keeper approval types, whose body comes from
     * the approval task and would otherwise be redrawn and the task run again. isDeleted travels
     * as obj for the notification check in handleUiMessage, and a null event gives a null obj and
     * a normal reload.
     */
    @Subscribe
    fun onEventBackgroundThread(h: MessageListEvent?) {
        if (messageData?.type != PushType.KEEPER_APPROVAL_REQUEST
            && messageData?.type != PushType.KEEPER_APPROVAL_OK
            && messageData?.type != PushType.KEEPER_APPROVAL_REJECT
        ) {
            val msg = Message()
            msg.what = 301
            msg.obj = h?.isDeleted
            uiHandler.sendMessage(msg)
        }
    }

    /**
     * Keeps the bookmark flag in step for this message and writes the new state into the matching
     * cached lists, so the lists used for navigation agree with it; one reload follows for every
     * event, whatever its key.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ReadStatusEvent) {
        if (messageId == eEvent.messageKey) {
            isBookmarked = eEvent.isBookmark
        }

        // Only the first item with the key in each list is changed, because the loop breaks on the
        // first match.
        if (eEvent.isReceive) {
            val historyItems: ArrayList<MessageView> = SessionState.getHistoryItems()
            for (data in historyItems) {
                if (data.messageKey == eEvent.messageKey) {
                    data.isBookmark = eEvent.isBookmark
                    break
                }
            }
            SessionState.setHistoryItems(historyItems)

            val archiveItems: ArrayList<MessageView> = SessionState.getArchivedItems()
            for (data in archiveItems) {
                if (data.messageKey == eEvent.messageKey) {
                    data.isBookmark = eEvent.isBookmark
                    break
                }
            }
            SessionState.setArchivedItems(archiveItems)
        } else {
            val recentItems: ArrayList<MessageView> = SessionState.getRecentItems()
            for (data in recentItems) {
                if (data.messageKey == eEvent.messageKey) {
                    data.isBookmark = eEvent.isBookmark
                    break
                }
            }
            SessionState.setRecentItems(recentItems)

            val favoriteItems: ArrayList<MessageView> = SessionState.getFavoriteItems()
            for (data in favoriteItems) {
                if (data.messageKey == eEvent.messageKey) {
                    data.isBookmark = eEvent.isBookmark
                    break
                }
            }
            SessionState.setFavoriteItems(favoriteItems)
        }
        uiHandler.sendEmptyMessage(301)
    }

    /**
     * Closes this screen when the deleted keys include messageId; null keys and other ids are
     * skipped.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageDeleteEvent) {
        val deleteMessageKeys = eEvent.messageKeys
        if (deleteMessageKeys != null) {
            for (deleteMessageKey in deleteMessageKeys) {
                if (deleteMessageKey == null || deleteMessageKey != messageId) {
                    continue
                }
                finish()
            }
        }
    }

    @Subscribe
    fun onEventBackgroundThread(l: MyNoteSentEvent?) {
        AndroidUtils.showToast(getString(R.string.MyNote_Send_Success_Toast_Text))
    }

    @Subscribe
    fun onEventBackgroundThread(d: ListRefreshEvent?) {
    }


}
