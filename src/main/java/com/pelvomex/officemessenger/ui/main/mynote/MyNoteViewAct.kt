/*
 * Shows one note, chosen by noteId, with its subject, time, HTML body and attachment summary. Prev
 * and next buttons open neighbouring notes from the pending or the failed SessionState list, as
 * picked by isSearch. onCreate and onNewIntent set noteId and post message 600 to uiHandler.
 * handleUiMessage then runs bindNote and finishes when it returns false. A NoteChangedEvent posts
 * the same message to rebind, and a FinishEvent closes the screen.
 */
package com.pelvomex.officemessenger.ui.main.mynote

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import app.common.AndroidUtils
import app.common.LogHelper
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.NotifyType
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.ActivityMynoteViewBinding
import com.pelvomex.officemessenger.projectlib.ActionCallback
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.ScrollTouchListener
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.FinishEvent
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.filelist.FileListAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

class MyNoteViewAct : BaseActivity<BaseViewModel, ActivityMynoteViewBinding>(BaseViewModel::class.java) {
    /**
     * Holds 0 until it is set from saved state or from the NOTE_KEY extra.
     */
    private var noteId: Long = 0
    private var currentNote: MailItem? = null
    /**
     * Chooses the SessionState list that supplies neighbours, and is passed on when another note
     * is opened.
     */
    private var isSearch = false

    /**
     * Builds a new copy on each read, so bindNote takes it once into itemList and walks that copy.
     */
    private val noteList: ArrayList<MailItem>
        get() {
            val list = ArrayList<MailItem>()
            if (!isSearch)
                list.addAll(SessionState.getPendingItems())
            else
                list.addAll(SessionState.getFailedItems())

            return list
        }

    override val titleRes: Int get() {
        return R.string.MyNote_View_Title
    }

    override val layoutRes: Int get() {
        return R.layout.activity_mynote_view
    }

    @SuppressLint("ClickableViewAccessibility")
    protected override fun initViews() {
        binding.lineFileBottom.visibility = View.GONE

        binding.btnMore.visibility = View.VISIBLE
        binding.btnMore.setOnClickListener {
            val arrAction = arrayOf<CharSequence>(getString(R.string.MyNote_Modify), getString(R.string.MyNote_Delete))
            ProjectDialogs.showItemChooser(
                ProjectDialogs.ActionListener { action ->
                    shouldPersistSession = false
                    // The chosen entry is matched against the same localized strings that were
                    // shown, so the two labels must differ.
                    if (action == getString(R.string.MyNote_Modify)) {
                        // Editing opens MyNoteSendAct with the id under KEY and MODIFY as the
                        // notification type. This screen then finishes.
                        val intent = Intent(this@MyNoteViewAct, MyNoteSendAct::class.java)
                        intent.putExtra(ExtraKey.KEY.name, noteId)
                        intent.putExtra(ExtraKey.FCM_NOTIFICATION.name, NotifyType.MODIFY.name)
                        startActivity(intent)
                        finish()
                    } else if (action == getString(R.string.MyNote_Delete)) {
                        ProjectDialogs.showNoteDeleteConfirm(
                            ProjectDialogs.ActionListener { confirm ->
                                if (confirm == "DeleteOk") {
                                    showLoading()
                                    // Both lists hold one entry for the same note. The flag entry
                                    // is null if currentNote was never loaded.
                                    MessageDispatcher.getInstance()
                                        .deleteNotesOnServer(listOf(noteId), listOf(currentNote?.isFlagged))
                                }
                            }, this@MyNoteViewAct)
                    }
                }, this@MyNoteViewAct, arrAction)
        }

        binding.layoutFile.setOnClickListener(View.OnClickListener {
            // Opens the file list for this note, tagged as a MY_NOTE list.
            val intent = Intent(this@MyNoteViewAct, FileListAct::class.java)
            intent.putExtra(ExtraKey.KEY.name, noteId)
            intent.putExtra(ExtraKey.FILE_LIST_TYPE.name, MessageKind.MY_NOTE.name)
            startActivity(intent)
        })

        // The bar counts as hidden when its translationY equals bottomMenu's height and as shown
        // at 0. For a 120px menu, onConfirm animates 120 to 0 and onCancel animates 0 to 120. A
        // bar in mid-animation matches neither check, so it is left alone.
        binding.scrollView.setOnTouchListener(ScrollTouchListener(object : ActionCallback {
            override fun onConfirm() {
                if (binding.bottomBar.getTranslationY() == binding.bottomMenu.height.toFloat()) {
                    val animation = ObjectAnimator.ofFloat(binding.bottomBar, "translationY", 0f)
                    animation.duration = 300
                    animation.start()
                }
            }

            override fun onCancel() {
                if (binding.bottomBar.getTranslationY() == 0f) {
                    val animation = ObjectAnimator.ofFloat(binding.bottomBar, "translationY", binding.bottomMenu.height.toFloat())
                    animation.duration = 300
                    animation.start()
                }
            }
        }))

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
            // diff is 0 when the last child's bottom lines up with the visible bottom: a child
            // bottom of 2000, a height of 800 and a scrollY of 1200 give 0. The check runs again
            // after 300 ms, and the bar is revealed only if the view is still at the end.
            val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)
            if (diff == 0) {
                Handler().postDelayed(Runnable {
                    if (view.bottom - (binding.scrollView.height + binding.scrollView.scrollY) == 0) {
                        if (binding.bottomBar.getTranslationY() == binding.bottomMenu.height.toFloat()) {
                            val animation = ObjectAnimator.ofFloat(binding.bottomBar, "translationY", 0f)
                            animation.duration = 300
                            animation.start()
                        }
                    }
                }, 300)
            }
        })
    }

    /**
     * Returns false only when the note is flagged but has no files, which makes handleUiMessage
     * finish. Every other path returns true.
     */
    private fun bindNote(): Boolean {
        currentNote = ChatHelper.getNote(noteId)

        if (currentNote == null) {
            /* 메시지내용이 없을수도 있으므로 얻기 */
            MessageDispatcher.getInstance().requestMyNote(noteId)
            // The screen stays open with its earlier contents, and a later NoteChangedEvent runs
            // bindNote again.
            return true
        }

        binding.tvSubject.text = currentNote!!.subject
        binding.tvDate.text = AndroidUtils.formatTimeOnly(currentNote!!.date)
        // Four line breaks are appended as blank space below the body.
        binding.webContent.loadDataWithBaseURL("", currentNote!!.content + "<br><br><br><br>", "text/html", "UTF-8", "")

        if (currentNote!!.isFlagged) {
            val attItems = ChatHelper.getNoteFiles(currentNote!!.id)

            if (attItems.size == 0)
                return false
            // Only the first attachment sets the icon, name and size. The full count is shown
            // below.
            val attachment = attItems[0]
            // Entries that are not files get the folder drawable instead of an icon based on the
            // extension.
            binding.ivFileIcon.setBackgroundResource(
                if (attachment.isFile)
                    ProjectUtil.getSmallFileIconRes(attachment.extension)
                else
                    R.drawable.b_file_folder
            )
            binding.tvFileName.text = attachment.fileName
            binding.tvFileSize.text = String.format(Locale.getDefault(), "(%s)", AndroidUtils.formatFileSize(attachment.fileSize))

            val countText1 = getString(R.string.Message_Receive_File_CountText1) + " "
            val countText2 = getString(R.string.Message_Receive_File_CountText2)
            val size = attItems.size.toString()
            // The count sits between the two strings. If countText1 with its added space is 6
            // characters and there are 12 files, the span below covers indices 6 to 8.
            val tempText = countText1 + size + countText2

            var spannableString = SpannableStringBuilder(tempText)

            val typedArray = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
            var color = ContextCompat.getColor(this, R.color.default_color_absolute)

            // Index 7 of AttrStyleable.THEME_ATTRS replaces the colour when the theme defines
            // it. Otherwise default_color_absolute stays.
            color = typedArray.getColor(7, color)
            typedArray.recycle()

            spannableString.setSpan(
                ForegroundColorSpan(color),
                countText1.length,
                countText1.length + size.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            binding.tvFileCount.text = spannableString

            binding.layoutFile.visibility = View.VISIBLE
            binding.lineFileTop.visibility = View.VISIBLE
            binding.lineFileBottom.visibility = View.VISIBLE

        } else {
            binding.layoutFile.visibility = View.GONE
            binding.lineFileTop.visibility = View.GONE
            binding.lineFileBottom.visibility = View.GONE
        }

        // The forward pass sets prev to the first CONTENT item after the current note in list
        // order. The backward pass sets next to the first CONTENT item before it, and other row
        // types are skipped. For [DATE, A, B, DATE, C] while viewing B, prev is C and next is A.
        // If noteId is absent, both stay null.
        val itemList = noteList
        var prev: MailItem? = null
        var curNote = false
        var next: MailItem? = null
        // For an empty list count is -1, and 0..-1 runs no iterations.
        val count = itemList.size - 1
        for (i in 0..count) {
            if (itemList[i].type == ViewItemType.CONTENT) {
                if (itemList[i].id == noteId)
                    curNote = true
                else if (curNote) {
                    prev = itemList[i]

                    // When the item found is the last element and MyNoteAct is not loading, a
                    // MYNOTE MessageTypeEvent is posted.
                    if (i == itemList.size - 1) {
                        if (!MyNoteAct.isLoading)
                            EventBus.getDefault().post(MessageTypeEvent(MessageCategory.MYNOTE))
                    }
                    break
                }
            }
        }

        curNote = false
        for (i in itemList.indices.reversed()) {
            if (itemList[i].type == ViewItemType.CONTENT) {
                if (itemList[i].id == noteId)
                    curNote = true
                else if (curNote) {
                    next = itemList[i]
                    break
                }
            }
        }

        // A missing neighbour disables its label and icon and drops the click listener, so the
        // layout stops responding.
        if (prev == null) {
            binding.tvPrev.isEnabled = false
            binding.ivPrev.isEnabled = false
            binding.layoutPrev.setOnClickListener(null)
            // View.foreground exists only from API 23, so older releases get no ripple.
            if (Build.VERSION.SDK_INT >= 23) {
                binding.layoutPrev.foreground = null
            }
        } else {
            binding.tvPrev.isEnabled = true
            binding.ivPrev.isEnabled = true
            binding.layoutPrev.setOnClickListener(View.OnClickListener { v -> openNote(prev.id) })
            if (Build.VERSION.SDK_INT >= 23) {
                // The ripple is the theme's selectableItemBackground, resolved into temp's
                // resourceId.
                val temp: TypedValue? = TypedValue()
                theme.resolveAttribute(android.R.attr.selectableItemBackground, temp, true)
                binding.layoutPrev.foreground = ContextCompat.getDrawable(this, temp!!.resourceId)
            }
        }

        if (next == null) {
            binding.tvNext.isEnabled = false
            binding.ivNext.isEnabled = false
            binding.layoutNext.setOnClickListener(null)
            if (Build.VERSION.SDK_INT >= 23) {
                binding.layoutNext.foreground = null
            }
        } else {
            binding.tvNext.isEnabled = true
            binding.ivNext.isEnabled = true
            binding.layoutNext.setOnClickListener(View.OnClickListener { v ->
                openNote(next.id)
                // Unlike prev, this button also scrolls this screen back to the top after starting
                // the other note.
                binding.scrollView.scrollTo(0, 0)
            })
            if (Build.VERSION.SDK_INT >= 23) {
                val temp: TypedValue? = TypedValue()
                theme.resolveAttribute(android.R.attr.selectableItemBackground, temp, true)
                binding.layoutNext.foreground = ContextCompat.getDrawable(this, temp!!.resourceId)
            }
        }

        return true
    }

    private fun openNote(id: Long) {
        val intent = Intent(this, MyNoteViewAct::class.java)
        intent.putExtra(ExtraKey.NOTE_KEY.name, id)
        // Passing isSearch on makes the opened note walk the same list.
        intent.putExtra(ExtraKey.IS_SEARCH.name, isSearch)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved id is restored first. onNewIntent keeps it when the intent lacks NOTE_KEY,
        // because the default it passes is the current noteId.
        if (savedInstanceState != null)
            noteId = savedInstanceState.getLong(ExtraKey.NOTE_KEY.name, 0)

        onNewIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(ExtraKey.NOTE_KEY.name, noteId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            noteId = intent.getLongExtra(ExtraKey.NOTE_KEY.name, noteId)
            // The extra is removed after reading, so reading this same Intent again keeps the
            // current noteId.
            intent.removeExtra(ExtraKey.NOTE_KEY.name)
            // Without the extra, isSearch falls back to false, which means the pending list.
            isSearch = intent.getBooleanExtra(ExtraKey.IS_SEARCH.name, false)
        }
        // The neighbour buttons stay disabled until bindNote sets them again.
        binding.tvPrev.isEnabled = false
        binding.ivPrev.isEnabled = false
        binding.tvNext.isEnabled = false
        binding.ivNext.isEnabled = false
        LogHelper.logDebug("onNewIntent $noteId")
        binding.scrollView.scrollTo(0, 0)
        uiHandler.sendEmptyMessage(600)
    }

    protected override fun handleUiMessage(msg: Message) {
        // Every rebind request, from onNewIntent or from NoteChangedEvent, arrives as this code.
        if (msg.what == 600) {
            if (!bindNote())
                finish()
        }
    }

    @Subscribe
    fun onEventBackgroundThread(k: NoteChangedEvent?) {
        // Only the rebind message is posted here, so the view work runs in handleUiMessage.
        uiHandler.sendEmptyMessage(600)
    }

    @Subscribe
    fun onEventBackgroundThread(k: FinishEvent?) {
        finish()
    }
}
