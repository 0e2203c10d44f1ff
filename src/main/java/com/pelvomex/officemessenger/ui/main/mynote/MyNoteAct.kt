/*
 * Shows a paged, searchable list of notes with a multi-select delete mode, and sends its data
 * requests through MessageDispatcher. Text changes, scrolling and EventBus events post message
 * codes to uiHandler rather than changing the list themselves. handleUiMessage then reloads the
 * adapter, asks the dispatcher for data or leaves select mode. searchKeyword decides everywhere
 * whether the search or the plain note variant of a request or load is used. The options menu is
 * rebuilt on each invalidate to match whether the adapter is in select mode.
 */
package com.pelvomex.officemessenger.ui.main.mynote

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Strings
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.databinding.MyNoteBinding
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

import org.greenrobot.eventbus.Subscribe

/**
 * 마이노트 액티비티
 */
class MyNoteAct : BaseActivity<BaseViewModel, MyNoteBinding>(BaseViewModel::class.java), ItemActionListener<MailItem> {

    /**
     * Created in initViews; the handlers and menu callbacks below all read it, so they rely on
     * initViews having run first.
     */
    private lateinit var mAdapter: MyNoteAdapter
    /**
     * Set when a page request is sent and cleared by the reload, refresh and success paths; while
     * true, the scroll listener posts no further page request.
     */
    override var isLoading = false
    /**
     * Latest search box text; empty means the plain note list, anything else means the search
     * list.
     */
    private var searchKeyword: String = ""

    override val layoutRes: Int
        get() = R.layout.activity_mynote
    override val titleRes: Int
        get() = R.string.MyNote_Title

    /**
     * Requests the next page of notes, continuing after the last loaded one.
     */
    private fun loadNoteList() {
        val items = if (searchKeyword.isEmpty()) SessionState.pendingItems else SessionState.failedItems
        // With nothing to continue from, or no more pages reported by the dispatcher, no request
        // is sent and isLoading is left as it was.
        if (items.size == 0 || !MessageDispatcher.getInstance().hasMore()) {
            return
        }

        isLoading = true
        // The last loaded item anchors the next page: if its id is 812, the request continues
        // after 812.
        val refId = if (items[items.size - 1].id == 0L) 0L else items[items.size - 1].id
        if (searchKeyword.isEmpty()) {
            MessageDispatcher.getInstance().requestMyNotes(refId, "Low")
        } else
            MessageDispatcher.getInstance().requestSearchNotes(refId, "Low", searchKeyword)
    }

    /**
     * Acts only while select mode is on: drops every selection, redraws all rows and rebuilds the
     * menu back to the normal actions.
     */
    private fun exitSelectionMode() {
        if (mAdapter.isSelectMode) {
            mAdapter.isSelectMode = false
            mAdapter.selectedIds.clear()
            mAdapter.notifyDataSetChanged()
            refreshOptionsMenu()
        }
    }

    private fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    /**
     * An empty selection returns before any dialog is shown; deletion runs only when the confirm
     * dialog reports "DeleteOk".
     */
    private fun deleteNotes(arrSelect: ArrayList<Long>) {
        if (arrSelect.size <= 0) return

        ProjectDialogs.showNoteDeleteConfirm({ obj ->
            if (obj == "DeleteOk") {
                // One flag per selected id; ids not found in the list count as not flagged
                val flags = ArrayList<Boolean>()
                // flags lines up with arrSelect by index, e.g. ids [5, 9] with note 5 flagged give
                // [true, false] to deleteNotesOnServer.
                for (key in arrSelect) {
                    var flagged = false
                    for (item in mAdapter.items2) {
                        if (key == item.id) {
                            flagged = item.isFlagged
                            break
                        }
                    }
                    flags.add(flagged)
                }
                MessageDispatcher.getInstance().deleteNotesOnServer(arrSelect, flags)
            }
        }, this)
    }

    /**
     * Runs after the list content changes: clears isLoading and sets the adapter's list type,
     * SEARCH while a keyword is set and NOTE otherwise.
     */
    private fun updateAdapterMode() {
        isLoading = false

        if (!Strings.isNullOrEmpty(searchKeyword)) {
            mAdapter.setListType(NavigationTarget.SEARCH)
        } else {
            mAdapter.setListType(NavigationTarget.NOTE)
        }
    }

    /**
     * Turns the message codes from listeners and events into list work; each case picks the search
     * or note variant from searchKeyword.
     */
    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            // A saved note reloads the current list through the adapter and reopens paging.
            MESSAGE_NOTE_SAVE_NOTI -> {
                if (searchKeyword.isEmpty())
                    mAdapter.loadMyNotes()
                else
                    mAdapter.loadSearchNotes()

                isLoading = false
            }

            // Fires once typing pauses; a keyword asks the dispatcher to refresh the search
            // results, an empty box reloads the note list, and the view jumps back to the top.
            MESSAGE_SEARCH_EVENT -> {
                if (searchKeyword.isNotEmpty()) {
                    MessageDispatcher.getInstance().refreshSearch(searchKeyword)
                } else {
                    mAdapter.loadMyNotes()
                }
                binding.lvNoteList.scrollToPosition(0)
                updateAdapterMode()
            }

            MESSAGE_NOTE_READ_NOTI -> {
                if (searchKeyword.isNotEmpty())
                    mAdapter.loadSearchNotes()
                else
                    mAdapter.loadMyNotes()

                isLoading = false
                binding.lvNoteList.scrollToPosition(0)
                updateAdapterMode()
            }

            // Asks the dispatcher for a full refresh instead of reloading the adapter here; this
            // is posted from onCreate and after a successful BooleanResultEvent.
            MESSAGE_REFRESH_ALL -> {
                if (searchKeyword.isNotEmpty()) {
                    MessageDispatcher.getInstance().refreshSearch(searchKeyword)
                } else {
                    MessageDispatcher.getInstance().refreshMyNotes()
                }
                isLoading = false
            }

            // Posted by the scroll listener near the end of the list and by a MYNOTE
            // MessageTypeEvent.
            MESSAGE_SCROLL_FINISHED -> loadNoteList()
            MESSAGE_EXIT_SELECT_MODE -> exitSelectionMode()
        }
    }

    override fun initViews() {
        binding.layoutSearch.etSearch.hint = getString(R.string.MyNote_Search_Hint)
        binding.layoutSearch.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                searchKeyword = s.toString()
                if (searchKeyword.isEmpty()) {
                    binding.layoutSearch.ivClear.visibility = View.GONE
                } else {
                    binding.layoutSearch.ivClear.visibility = View.VISIBLE
                }
                // Each keystroke cancels the pending search and restarts the 300 ms wait, so
                // typing "abc" quickly sends one search for "abc".
                uiHandler.removeMessages(MESSAGE_SEARCH_EVENT)
                uiHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH_EVENT, SEARCH_EVENT_OFFSET.toLong())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Clearing the text goes through afterTextChanged, which hides this button and schedules
        // the switch back to the note list.
        binding.layoutSearch.ivClear.setOnClickListener { binding.layoutSearch.etSearch.setText("") }

        mAdapter = MyNoteAdapter(this)
        binding.lvNoteList.adapter = mAdapter
        binding.lvNoteList.addDivider()
        binding.lvNoteList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val totalItemCount = recyclerView.adapter!!.itemCount

                // This works out to totalItemCount - 2, so the check below means lastVisible >
                // totalItemCount - 4; with 20 rows, row 17 (zero-based) fully visible posts the
                // request.
                val SCROLL_THRESHOLD = (totalItemCount + 2) - 4

                if (totalItemCount > 0 && lastVisibleItemPosition + 2 > SCROLL_THRESHOLD) {
                    // Repeated scroll callbacks restart a 100 ms delay, so one loadNoteList runs
                    // after scrolling settles, and none runs while a page is loading.
                    if (!isLoading) {
                        uiHandler.removeMessages(MESSAGE_SCROLL_FINISHED)
                        uiHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL_FINISHED, SCROLL_EVENT_OFFSET.toLong())
                    }
                }
            }
        })
    }

    /**
     * In select mode a click only rebuilds the menu so the delete count matches the selection.
     * Otherwise it opens the note, skipping ids of zero or below, and tells the viewer whether a
     * search is active.
     */
    override fun onItemClick(stData: MailItem) {
        if (mAdapter.isSelectMode) {
            refreshOptionsMenu()
        } else {
            if (stData.id <= 0) return

            val intent = Intent(this, MyNoteViewAct::class.java)
            intent.putExtra(ExtraKey.NOTE_KEY.name, stData.id)
            intent.putExtra(ExtraKey.IS_SEARCH.name, !TextUtils.isEmpty(searchKeyword))
            startActivity(intent)
        }
    }

    /**
     * Offers a single delete choice, matched by its label text, and deletes only this note through
     * the same confirm path.
     */
    override fun onItemLongClick(stData: MailItem) {
        ProjectDialogs.showItemChooser({ obj ->
            if (obj == getString(R.string.common_delete)) {
                deleteNotes(arrayListOf(stData.id))
            }
        }, this, arrayOf<CharSequence>(getString(R.string.common_delete)))
    }

    /**
     * While selecting, a finish request leaves select mode and keeps the screen open; only a
     * request made outside select mode closes it.
     */
    override fun finish() {
        if (mAdapter.isSelectMode) {
            exitSelectionMode()
            invalidateOptionsMenu()
        } else {
            super.finish()
        }
    }

    override fun onBackPressed() {
        binding.layoutSearch.etSearch.clearFocus()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        // The first list comes from MESSAGE_REFRESH_ALL, so the dispatcher fills the data before
        // any page is requested.
        uiHandler.sendEmptyMessage(MESSAGE_REFRESH_ALL)
    }

    /**
     * noteId carries the kind of change: positive is a saved note, 0 a deletion and -1 a read; any
     * other negative id posts nothing.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: NoteChangedEvent) {
        if (eEvent.noteId > 0L) {
            uiHandler.sendEmptyMessage(MESSAGE_NOTE_SAVE_NOTI)
        } else if (eEvent.noteId == 0L) {
            uiHandler.sendEmptyMessage(MESSAGE_NOTE_DELETE_NOTI)
        } else if (eEvent.noteId == -1L) {
            uiHandler.sendEmptyMessage(MESSAGE_NOTE_READ_NOTI)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_create_message -> {
                startActivity(Intent(this, MyNoteSendAct::class.java))
            }

            // Entering select mode swaps the menu for the delete button through
            // onPrepareOptionsMenu.
            R.id.message_select_delete -> {
                mAdapter.isSelectMode = true
                invalidateOptionsMenu()
            }

            // deleteNotes returns at once if nothing is selected.
            R.id.tvOK -> {
                deleteNotes(mAdapter.selectedIds)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilt from scratch on every invalidate. In select mode the only item is the delete button,
     * prefixed with the count when anything is selected, e.g. "3 " plus the delete label for three
     * notes.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (mAdapter.isSelectMode) {
            var delCount = ""
            if (mAdapter.selectedIds.size > 0) delCount = mAdapter.selectedIds.size.toString() + " "
            menu.add(0, R.id.tvOK, 99, delCount + getString(R.string.common_delete)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } else {
            menuInflater.inflate(R.menu.action_my_note, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageTypeEvent) {
        if (eEvent.type == MessageCategory.MYNOTE) {
            uiHandler.sendEmptyMessage(MESSAGE_SCROLL_FINISHED)
        }
    }

    /**
     * Any successful result reopens paging and restarts the list through a full refresh.
     */
    @Subscribe
    override fun onEventBackgroundThread(eEvent: BooleanResultEvent) {
        if (eEvent.isSuccess) {
            isLoading = false
            uiHandler.sendEmptyMessage(MESSAGE_REFRESH_ALL)
        }
    }

    /**
     * Any list refresh event ends select mode, routed through uiHandler like the other events.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: ListRefreshEvent) {
        uiHandler.sendEmptyMessage(MESSAGE_EXIT_SELECT_MODE)
    }

    /**
     * The delays are in milliseconds; the message codes only need to differ from one another
     * within uiHandler.
     */
    companion object {
        @JvmField
        var isLoading = true
        private const val SCROLL_EVENT_OFFSET = 100
        private const val SEARCH_EVENT_OFFSET = 300

        private const val MESSAGE_NOTE_SAVE_NOTI = 3
        private const val MESSAGE_SEARCH_EVENT = 4
        private const val MESSAGE_NOTE_DELETE_NOTI = 6
        private const val MESSAGE_NOTE_READ_NOTI = 7
        private const val MESSAGE_REFRESH_ALL = 8
        private const val MESSAGE_SCROLL_FINISHED = 13
        private const val MESSAGE_EXIT_SELECT_MODE = 304
    }
}
