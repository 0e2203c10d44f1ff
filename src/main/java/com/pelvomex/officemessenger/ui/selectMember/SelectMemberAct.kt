/*
 * Lets the user pick chat members, then either returns the picked ids to the caller or starts a
 * video room. Caller extras seed the checked and hidden id lists, the SelectType, add mode and the
 * title. SelectMemberContainerFragment reports each selection change, which refreshes the counter
 * on the OK button. OK checks the limit for the type and then finishes with RESULT_OK, or asks for
 * a title and requests a video room. The room's UrlConfig arrives as an EventBus event and becomes
 * UI message 10013. After confirmation it is re-posted as DownloadUrl and the activity closes.
 */
package com.pelvomex.officemessenger.ui.selectMember

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import app.common.util.ToastHelper
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActionbarBinding
import com.pelvomex.officemessenger.databinding.AppBarFrameBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.projectlib.data.DownloadUrl
import com.pelvomex.officemessenger.projectlib.data.UrlConfig
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.share.ShareCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

/**
 * 선택된 사용자의 정보를 관리하고 리턴하도록 한다.
 */
class SelectMemberAct : BaseActivity<BaseViewModel, AppBarFrameBinding>(BaseViewModel::class.java), ShareCallback {
    private lateinit var fragment: SelectMemberContainerFragment
    private lateinit var actionbarBinding: ActionbarBinding
    private var selectType: SelectType = SelectType.ROOM_NORMAL // default
    private var addMode: Boolean = false
    /**
     * Member id strings as reported by the fragment. The whole list is replaced on each selection
     * change, and getSelectedMemberIds drops ids of 0 from it.
     */
    private var checkedMembers: ArrayList<String> = ArrayList()
    /**
     * Handed to the fragment at creation; this activity does not change it afterwards.
     */
    private var hiddenMembers: ArrayList<String> = ArrayList()

    enum class SelectType {
        ROOM_SECRET,
        ROOM_NORMAL,
        MESSAGE,
        VIDEO;

        companion object {
            /**
             * Null or unknown names fall back to ROOM_NORMAL.
             */
            fun fromName(name: String?): SelectType = values().firstOrNull { it.name == name } ?: ROOM_NORMAL
        }
    }

    override val layoutRes: Int get() = R.layout.activity_selectmember

    override val titleRes: Int get() = R.string.empty

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    /** ok를 위한 member id 목록을 만들어 결과를 보낸다.
     *
     */
    private fun submitSelection() {
        // The current user counts toward every limit, hence the plus one. Limits are inclusive:
        // with roomMemberLimit 3, two checked members pass because 3 < 3 is false, and three are
        // rejected.
        val totalMembers = checkedMembers.size + 1
        when (selectType) {
            SelectType.VIDEO -> {
                val memberIds = getSelectedMemberIds()
                // Uses the filtered ids, so zero ids are not counted. For example, with videoCallLimit
                // 4 and 4 ids, 5 > 4 and the call is rejected.
                if (SessionState.videoCallLimit < memberIds.size + 1) { // 본인포함
                    ToastHelper.showToast(String.format(Locale.getDefault(), getString(R.string.video_call_limit_over_text), SessionState.videoCallLimit))
                    return
                }
                // The room is requested only after a title is entered; its result arrives later
                // through the UrlConfig subscriber, not here.
                ProjectDialogs.showRoomTitleInput(this) { title -> createVideoRoom(memberIds, title) }
            }
            SelectType.MESSAGE -> {
                // Unlike VIDEO, this count is taken from checkedMembers before zero ids are
                // filtered out.
                if (SessionState.messageMemberLimit < totalMembers) {
                    ToastHelper.showToast(String.format(Locale.getDefault(), getString(R.string.Message_Member_Limit_Over_Text), SessionState.messageMemberLimit))
                    return
                }
                completeSelection()
            }
            SelectType.ROOM_NORMAL, SelectType.ROOM_SECRET -> {
                if (SessionState.roomMemberLimit < totalMembers) {
                    ToastHelper.showToast(String.format(Locale.getDefault(), getString(R.string.Chat_Member_Limit_Over_Text), SessionState.roomMemberLimit))
                    return
                }
                completeSelection()
            }
        }
    }

    /**
     * 화상회의 room을 만든다.
     *
     * @param arrMember 사용자추가
     * @param title     대화방 title
     */
    private fun createVideoRoom(arrMember: ArrayList<String>, title: String) {
        MessageDispatcher.getInstance().requestVideoRoom(title, arrMember)
    }

    private fun completeSelection() {
        val resultIntent = Intent()
        // The result carries the filtered ids and the SelectType name.
        resultIntent.putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name, getSelectedMemberIds())
        resultIntent.putExtra(ExtraKey.TYPE.name, selectType.name)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun getSelectedMemberIds(): ArrayList<String> {
        // Each string is parsed as a long. Ids equal to 0 are dropped and the rest are
        // re-rendered, so "007" comes back as "7". A string that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        return checkedMembers.mapNotNull { id ->
            val parsedId: Long? = java.lang.Long.valueOf(id)
            if (parsedId == 0L) null else parsedId.toString()
        } as ArrayList<String>
    }

    @Subscribe
    /**
     * 화상회의 room이 만들어진 후 url객체를 얻는다. url을 현재 입장객체에 보내고 본창을 닫는다.
     *
     * @param url 화상회의room(media)의 url
     */
    fun onEventBackgroundThread(url: UrlConfig?) {
        // With @Subscribe's default thread mode this runs on the posting thread, so the payload is
        // passed to uiHandler as message 10013 and handled in handleUiMessage.
        Message().apply {
            what = 10013
            obj = url
        }.also { uiHandler.sendMessage(it) }
    }

    override fun handleUiMessage(message: Message) {
        when (message.what) {
            // 화상회의 room 생성 결과
            10013 -> {
                // A null payload is ignored. A disabled config only shows a toast and leaves the
                // activity open. An enabled one asks for confirmation: confirming posts the URL,
                // and declining just finishes.
                message.obj?.let { payload ->
                    val config = payload as UrlConfig
                    if (config.enabled) {
                        ProjectDialogs.showConfirmDialog(
                            this@SelectMemberAct,
                            { _, _ -> onVideoRoomCreated(config) },
                            { _, _ -> finishOnCreateFail() },
                            getString(R.string.video_call_room_create_success)
                        )
                    } else {
                        ToastHelper.showToast(getString(R.string.video_call_fail))
                    }
                }
            }
        }
    }

    override fun initViews() {
         // The fragment receives the current checked and hidden lists. commitAllowingStateLoss
         // lets the replace go through even after state has been saved, but such a transaction is
         // not restored.
         fragment = SelectMemberContainerFragment.newInstance(checkedMembers, hiddenMembers, false).apply {
             setShareCallback(this@SelectMemberAct)
         }
        supportFragmentManager.beginTransaction().run {
            replace(R.id.frame, fragment)
            commitAllowingStateLoss()
        }
    }

    private fun onVideoRoomCreated(url: UrlConfig) {
        // 생성된 화상회의룸의 url를 화상회의 입장객체에 보내여야 한다.
        EventBus.getDefault().post(DownloadUrl(url.enabled, url.url))
        finish()
    }

    private fun finishOnCreateFail() {
        // 진행과정을 어떻게 처리하겠는가 끝내기
        finish()
    }

    override fun onMemberSelectionChanged(members: ArrayList<String>) {
        // Keeps the list reference handed over by the fragment, then refreshes the OK counter.
        checkedMembers = members
        updateOkButton()
    }

    override fun onBackPressed() {
        // Back closes the screen only after the user confirms in the dialog.
        ProjectDialogs.showFinishCancelConfirm(
            { _, _ -> finishOnBackConfirmed() },
            this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // 본창에서 선택된 사용자들을 가져오기
            intent.getStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name).let { list ->
                checkedMembers.clear()
                // A missing extra leaves the list empty rather than null.
                if (list != null) checkedMembers.addAll(list)
            }
            // 본창이 선택될대 선택되지 않아야 하는 사용자들을 가져오기
            intent.getStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name).let { list ->
                hiddenMembers.clear()
                if (list != null) hiddenMembers.addAll(list)
            }
            // 본창이 어떤 목적으로 열리웠는가를 얻는다
            selectType = SelectType.fromName(intent.getStringExtra(ExtraKey.TYPE.name))
            // 추가 모드 여부
            addMode = intent.getBooleanExtra(ExtraKey.IS_ADD.name, false)
            // title 가져오기
            val roomTitle = intent.getStringExtra(ExtraKey.TITLE.name)
            // A null or empty title becomes an empty string, so the non-null assertion only runs
            // on a non-empty value.
            setupActionBar(if (TextUtils.isEmpty(roomTitle)) "" else roomTitle!!)
        }
    }

    private fun setupActionBar(title: String) {
        // Everything below, including actionbarBinding, is set up only when the activity has an
        // action bar.
        if (supportActionBar != null) {
            actionbarBinding = ActionbarBinding.inflate(LayoutInflater.from(this))
            supportActionBar?.customView = actionbarBinding.root
            // set on back click listener
            actionbarBinding.backButton.setOnClickListener { onActionBarBackClick() }
            actionbarBinding.titleView.text = title
            // set on OK click listener
            actionbarBinding.okButton.setOnClickListener { onActionBarOkClick() }
            // In add mode the button starts disabled; updateOkButton then enables it if the
            // preselected count is above zero.
            if (addMode) {
                actionbarBinding.okButton.isEnabled = false
            }
            updateOkButton()
            // set on group menu selected
            if (ProjectCache.getGroupCount() > 1) {
                actionbarBinding.menuButton.visibility = View.VISIBLE
                val popupListener = View.OnClickListener { showPopupMenu(it) }
                actionbarBinding.menuButton.setOnClickListener(popupListener)
                actionbarBinding.titleView.setOnClickListener(popupListener)
            }
        }
    }

    private fun onActionBarBackClick() {
        ProjectDialogs.showFinishCancelConfirm(
            { _, _ -> finishOnLeaveConfirmed() },
            this
        )
    }

    private fun finishOnLeaveConfirmed() {
        finish()
    }

    private fun onActionBarOkClick() {
        submitSelection()
    }

    private fun showPopupMenu(anchor: View) {
        val titleAnchor = actionbarBinding.titleView
        // The popup is anchored to the title view whichever view was clicked.
        val popup = PopupMenu(this, titleAnchor)
        popup.setOnMenuItemClickListener { item -> onPopupItemSelected(item) }
        val groupCount = ProjectCache.getGroupCount()
        if (groupCount > 0) {
            (0 until groupCount).forEach { i ->
                ProjectCache.getGroup(i)?.let { group ->
                    popup.menu.add(0, i, 0, group.name + " " + group.key)
                }
            }
        }
        popup.show()
    }

    private fun onPopupItemSelected(item: MenuItem): Boolean {
        val msg = Message()
        msg.what = 100
        msg.obj = item.itemId
        // Only the item id is used; the Message just carries it to notifyPositionChanged.
        // Returning false reports the click as not handled.
        fragment.notifyPositionChanged(msg.obj as Int)
        return false
    }

    override fun onRoomListLoaded(roomList: ChatMessage) {
    }

    override fun onPermissionResult(isGranted: Boolean, permission: Int) {
    }

    private fun finishOnBackConfirmed() {
        finish()
    }

    private fun updateOkButton() {
        // For VIDEO the current user is counted, so the label never shows zero there. For example,
        // two checked members show as the OK text followed by 3.
        var size = checkedMembers.size
        val spannableStringBuilder = SpannableStringBuilder().append(resources.getText(R.string.common_ok))
        if (selectType == SelectType.VIDEO) {
            size++
        }
        // addMode true 화면에서 button 처리
        if (addMode && size == 0) {
            actionbarBinding.okButton.isEnabled = false
        } else if (size > 0) {
            actionbarBinding.okButton.isEnabled = true
            val colorAttrs = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
            // The colour comes from the theme attribute at index 6 of THEME_ATTRS, falling back to
            // default_color_light, and the array is recycled right after.
            val colorToUse = colorAttrs.getColor(6, ContextCompat.getColor(this, R.color.default_color_light))
            colorAttrs.recycle()
            spannableStringBuilder.append(" ").append(size.toString())
            // Both spans cover only the appended digits. For a count of 3 the range runs from
            // length minus 1 to length.
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), spannableStringBuilder.length - size.toString().length, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(colorToUse),
                spannableStringBuilder.length - size.toString().length,
                spannableStringBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        actionbarBinding.okButton.text = spannableStringBuilder
    }
}
