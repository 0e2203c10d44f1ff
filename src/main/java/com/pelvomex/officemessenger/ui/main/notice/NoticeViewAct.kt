/*
 * Shows one notice in detail, chosen by the NOTICE_KEY and IS_SEARCH extras that onNewIntent
 * reads; onCreate sends its launch intent through that same path. onNewIntent resets the
 * navigation buttons and posts message 700 to uiHandler, whose handler runs showNotice and
 * finishes the activity when it returns false. showNotice fills the title, date and attachment
 * summary from ChatHelper, starts ContentLoadTask to fetch the body over HTTP into the WebView,
 * and marks the notice read. It also scans the list the notice screen uses to wire the previous
 * and next buttons, each of which reopens this activity with a new key. EventBus subscribers rerun
 * showNotice, flag the shown notice read, or close the screen.
 */
package com.pelvomex.officemessenger.ui.main.notice

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import app.common.AndroidUtils
import app.common.HttpRequests
import app.common.LogHelper
import app.fingerprint.FingerprintAuth
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.MessageDetailBinding2
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.data.NoticeDeleteEvent
import com.pelvomex.officemessenger.projectlib.data.NoticeReadEvent
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary
import com.pelvomex.officemessenger.projectlib.ui.setBottomViewAnimation
import com.pelvomex.officemessenger.sync.MessageDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 알림 메시지의 상세정보를 보여주기 위한 Activity
 */
class NoticeViewAct : BaseActivity<BaseViewModel, MessageDetailBinding2>(BaseViewModel::class.java) {
    /**
     * Stays 0 when the intent carries no NOTICE_KEY extra.
     */
    private var noticeKey: Long = 0 //Initialize this when onCreate
    /**
     * Chooses which SessionState list getNoticeList copies for the neighbour scan, and is
     * forwarded by openNotice so navigation stays in the same list.
     */
    private var isSearch = false
    /**
     * Reassigned on every showNotice, even to null when the notice is not found, so
     * NoticeReadEvent only ever flags the notice now on screen.
     */
    private var currentMessage: MailSummary? = null

    //Whether the loading indicator is shown on the next content load
    var needsReload = true

    /**
     * 수신쪽지 View에 Data를 설정하는 method
     *
     * @return false if the attachment data is not stored yet
     */
    private fun showNotice(): Boolean {
        val stMailSummary = ChatHelper.findMailSummary(noticeKey)
        currentMessage = stMailSummary
        // When the notice is not cached, a fetch is requested and true keeps the activity open;
        // the fields keep their current contents until showNotice runs again.
        if (stMailSummary == null) {
            MessageDispatcher.getInstance().fetchNotice(noticeKey)
            return true
        } else {
            binding.tvTitle.text = stMailSummary.subject
            binding.tvDate.text = AndroidUtils.formatTimeOnly(stMailSummary.date)
            // Runs on the shared thread pool so it need not queue behind other AsyncTasks; the
            // HTML reaches the WebView in onPostExecute on the main thread.
            ContentLoadTask(stMailSummary.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            if (stMailSummary.isFlagged) { //첨부파일이 있는경우
                val arrFlieData = ChatHelper.getFileDataList(stMailSummary.id)
                // A false result reaches handleUiMessage, which finishes the activity.
                if (arrFlieData.size == 0)
                //********************Database에 기록이 완성되지 않은 경우 다시 나타나야 한다.***********************
                    return false
                // Only the first attachment's icon, name and size are shown; the others count only
                // toward the total below.
                val fileAttach = arrFlieData[0]
                binding.llFileInfo.visibility = View.VISIBLE
                binding.vFileDivider.visibility = View.VISIBLE
                binding.ivFileIcon.setBackgroundResource(ProjectUtil.getSmallFileIconRes(fileAttach.extension))
                binding.tvFileName.text = fileAttach.fileName
                binding.tvFileSize.text = String.format(" (%s) ", AndroidUtils.formatFileSize(fileAttach.fileSize))
                val strPrefix = this.getString(R.string.Message_Receive_File_CountText1) + " "
                val strSuffix = this.getString(R.string.Message_Receive_File_CountText2)
                val strCount = arrFlieData.size.toString()
                // Worked example: if strPrefix is 6 characters and there are 3 files, the span
                // below covers indexes 6 to 7, colouring just the "3".
                val strFullText = strPrefix + strCount + strSuffix
                val styleMessage: SpannableStringBuilder = SpannableStringBuilder(strFullText)

                val theme = this.theme
                val ta = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                // Reads index 7 of THEME_ATTRS and falls back to default_color_absolute when the
                // theme does not set it.
                val color = ta.getColor(7, ContextCompat.getColor(this, R.color.default_color_absolute))
                // Must come after getColor; the TypedArray cannot be read once recycled.
                ta.recycle()

                styleMessage.setSpan(ForegroundColorSpan(color), strPrefix.length, strPrefix.length + strCount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.tvFileCount.text = styleMessage
            } else { //첨부파일이 없는경우
                binding.llFileInfo.visibility = View.GONE
                binding.vFileDivider.visibility = View.GONE
            }
            // Only unread notices send a markRead request.
            if (!stMailSummary.isRead) {
                MessageDispatcher.getInstance().markRead(stMailSummary.id)
            }

            //Check previous and behind notice
            val arrContent = getNoticeList()
            // Is -1 for an empty list, which the guards below use to skip both scans.
            val intMessageLast = arrContent.size - 1
            //Get the previous message
            var stPreviousMessage: MailSummary? = null
            // Forward scan: rows before the current id are skipped, and the first CONTENT row
            // after it becomes stPreviousMessage; other row types are ignored. For rows [date, A,
            // date, B, C] showing B, the scan finds B at 3 and takes C at 4, and since 4 is the
            // last index the existing comment's event rule applies.
            run {
                var intMessageIndex = 0
                // Needed because the do-while body runs once before its condition is checked, and
                // an empty list would throw on index 0.
                if (intMessageLast >= intMessageIndex) {
                    var isContentFocus = false
                    do {
                        if (arrContent[intMessageIndex].type === ViewItemType.CONTENT) { //For a date display...
                            if (arrContent[intMessageIndex].id == noticeKey) {
                                isContentFocus = true
                            } else if (isContentFocus) {
                                stPreviousMessage = arrContent[intMessageIndex]
                                // When the previous item is the last row of the list, a
                                // MessageTypeEvent is posted unless NoticeAct.isFetching is set.
                                if (intMessageIndex == arrContent.size - 1) {
                                    if (!NoticeAct.isFetching) EventBus.getDefault().post(MessageTypeEvent(MessageCategory.NOTICE))
                                }
                                break
                            }
                        }
                        intMessageIndex++
                    } while (intMessageIndex <= intMessageLast)
                }
            }


            //Get the next message
            var stNextMessage: MailSummary? = null
            // Mirror scan from the end: the first CONTENT row found below the current id becomes
            // stNextMessage. For [date, A, date, B, C] showing B, it passes C, finds B at 3, skips
            // the date row and takes A at 1.
            run {
                var intMessageIndex = intMessageLast
                if (intMessageIndex >= 0) {
                    var isContentFocus = false
                    do {
                        if (arrContent[intMessageIndex].type === ViewItemType.CONTENT) { //For a date display...
                            if (arrContent[intMessageIndex].id == noticeKey) {
                                isContentFocus = true
                            } else if (isContentFocus) {
                                stNextMessage = arrContent[intMessageIndex]
                                break
                            }
                        }
                        intMessageIndex--
                    } while (intMessageIndex >= 0)
                }
            }

            //Initialize Button Setting
            if (stPreviousMessage == null) { //If it is a first message
                // Disabled state plus a null listener leaves the button inert.
                binding.tvPrevious.isEnabled = false
                binding.ivPrevious.isEnabled = false
                binding.llPrevious.setOnClickListener(null)

                // View.foreground can only be set from API 23 (M), so older devices keep their
                // default look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.llPrevious.foreground = null
                }
            } else {
                binding.tvPrevious.isEnabled = true
                binding.ivPrevious.isEnabled = true
                // A stable non-null copy for the lambda to capture, since the captured var itself
                // cannot be smart-cast inside the listener.
                val finalPreMessage: MailSummary = stPreviousMessage
                binding.llPrevious.setOnClickListener {
                    openNotice(finalPreMessage.id)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val outValue = TypedValue()
                    // Resolves the theme's selectableItemBackground so the enabled button shows
                    // touch feedback.
                    theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    binding.llPrevious.foreground = ContextCompat.getDrawable(this, outValue.resourceId)
                }
            }

            if (stNextMessage == null) { //If it is a last message
                binding.tvNext.isEnabled = false
                binding.ivNext.isEnabled = false
                binding.llNext.setOnClickListener(null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.llNext.foreground = null
                }
            } else {
                binding.tvNext.isEnabled = true
                binding.ivNext.isEnabled = true
                val finalNextMessage: MailSummary = stNextMessage
                binding.llNext.setOnClickListener {
                    openNotice(finalNextMessage.id)
                    // Resets this screen's scroll position after launching the next notice.
                    binding.scrollMessageMain.scrollTo(0, 0)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val outValue = TypedValue()
                    theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                    binding.llNext.foreground = ContextCompat.getDrawable(this, outValue.resourceId)
                }
            }
            // True keeps the activity open.
            return true
        }
    }

    private fun openNotice(key: Long) {
        val intDetail = Intent(this, NoticeViewAct::class.java)
        intDetail.putExtra(ExtraKey.NOTICE_KEY.name, key)
        intDetail.putExtra(ExtraKey.IS_SEARCH.name, isSearch)
        startActivity(intDetail)
    }

    /**
     * Copies into a fresh list so the scans work on a snapshot. It uses the same sources as
     * NoticeAdapter: getContacts for the normal list and getGroups when isSearch is set.
     */
    private fun getNoticeList(): ArrayList<MailSummary> {
        val arrContent = ArrayList<MailSummary>()
        if (!isSearch) {
            arrContent.addAll(SessionState.getContacts())
        } else {
            arrContent.addAll(SessionState.getGroups())
        }
        return arrContent
    }

    /**
     * Handle of mail content load background thread
     */
    @SuppressLint("StaticFieldLeak")
    private inner class ContentLoadTask(private var mailId: Long) : AsyncTask<Int, Int, String>() {
        /**
         * Only the first load after onNewIntent shows the indicator; reruns from UnreadCountEvent
         * refresh without it.
         */
        override fun onPreExecute() {
            if (needsReload) {
                showLoading()
                needsReload = false
            }
        }

        override fun doInBackground(vararg params: Int?): String? {
            // Posts the company key, this notice's id, the member key and the password hash as
            // form fields to /app/notice/get; the response is used as the body HTML.
            val data = String.format("CompanyKey=%d&NoticeKey=%d&MemberKey=%d&Password=%s", SessionState.getCompanyKey(), mailId, SessionState.getMemberKey(), SessionState.getPasswordHash())
            return HttpRequests.postForm(OMMan.getAppContext(), PathConfig.apiBaseUrl, "/app/notice/get", data)
        }

        override fun onPostExecute(result: String?) {
            if (result != null) {
                // Appends four line breaks below the HTML; a null result leaves the WebView
                // unchanged.
                binding.wvContent.loadDataWithBaseURL("", "$result<br><br><br><br>", "text/html", "UTF-8", "")
            }
            // Runs even when result is null, so the indicator is dismissed either way.
            hideLoading()
        }
    }

    override fun initViews() {
        binding.scrollMessageMain.setBottomViewAnimation(binding.llBottomFrame)
        binding.wvContent.isVerticalScrollBarEnabled = false
        binding.wvContent.isHorizontalScrollBarEnabled = false

        FingerprintAuth.initialize(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent is sent through onNewIntent, so the first start and later deliveries
        // share one setup path.
        onNewIntent(intent)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: UnreadCountEvent) {
        LogHelper.logDebug("NoticeReloadEvent" + eEvent.count)
        this.uiHandler.sendEmptyMessage(700)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let { it ->
            this.noticeKey = it.getLongExtra(ExtraKey.NOTICE_KEY.name, 0)
            this.isSearch = it.getBooleanExtra(ExtraKey.IS_SEARCH.name, false)
            // Later reads of this intent get the default 0 for the key.
            it.removeExtra(ExtraKey.NOTICE_KEY.name)
            LogHelper.logDebug("onNewIntent ${this.noticeKey}")
        }

        // Buttons stay disabled until showNotice finds the neighbours; llPrevious's listener is
        // set or cleared there.
        binding.tvPrevious.isEnabled = false
        binding.ivPrevious.isEnabled = false
        binding.tvNext.isEnabled = false
        binding.ivNext.isEnabled = false
        binding.llNext.setOnClickListener(null)
        // Makes the next ContentLoadTask show the loading indicator.
        needsReload = true
        binding.scrollMessageMain.scrollTo(0, 0)
        // showNotice runs from handleUiMessage once the handler processes this message.
        uiHandler.sendEmptyMessage(700)
    }

    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            // showNotice returns false only when attachments are flagged but no file rows are
            // recorded yet.
            700 -> if (!showNotice()) finish()
        }
    }


    // MARK: - 쪽지 Delete , Read
    @Subscribe
    fun onEventBackgroundThread(eEvent: NoticeReadEvent) {
        // The flag is set in place on the MailSummary object held in currentMessage, and only when
        // the ids match.
        currentMessage?.let { stMailSummary ->
            if (eEvent.id == stMailSummary.id)
            //Change boolean value if the current message has read broadcast
                stMailSummary.isRead = true
        }
    }

    @Subscribe
    fun onEventBackgroundThread(event: NoticeDeleteEvent?) {
        // The event's contents are not checked, so any NoticeDeleteEvent closes this screen, and
        // it may arrive as null.
        AndroidUtils.showToast(getString(R.string.Notice_Delete_Event_Alert_Text))
        finish()
    }

    override val titleRes: Int get() {
        return R.string.Notice_View_Title
    }

    override val layoutRes: Int get() {
        return R.layout.activity_notice_view
    }
}
