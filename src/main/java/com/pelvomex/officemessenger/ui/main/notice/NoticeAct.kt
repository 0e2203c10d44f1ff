/*
 * Shows the notice list with a search box, funnelling nearly all list work through `uiHandler`
 * message codes so that it runs on the UI thread. Text edits, scrolling near the bottom and
 * event-bus events each post a code, and `handleUiMessage` turns that code into either a
 * dispatcher request or an adapter reload. The companion's `isFetching` flag is shared by every
 * instance and gates paging. It is set when a page request goes out and cleared after reloads.
 * `NotificationHelper.suppressed` is true from `onCreate`/`onStart` until `onStop`.
 */
package com.pelvomex.officemessenger.ui.main.notice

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
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.databinding.ActivityNoticeBinding
import com.pelvomex.officemessenger.projectlib.NotificationHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import org.greenrobot.eventbus.Subscribe

/**
 * Activity showing the notice list.
 */
class NoticeAct : BaseActivity<BaseViewModel, ActivityNoticeBinding>(BaseViewModel::class.java), ItemActionListener<MailSummary> {

  private lateinit var mAdapter: NoticeAdapter
  /**
   * Kept in step with the search box by the text watcher; empty means the plain notice list is
   * active, and anything else means search mode.
   */
  private var searchText: String = ""

  companion object {
    /**
     * Lives in the companion, so its value outlives and is shared across activity instances; only
     * `NoticeAct` and its companion can write it.
     */
    var isFetching = false
      private set

    /**
     * Start loading the next batch of notices.
     */
    private fun loadNotices(act: NoticeAct) {
      // Picks the list whose last item supplies the paging id: `getContacts()` when not searching,
      // `getGroups()` while searching.
      val items = if (act.searchText.isEmpty()) SessionState.getContacts() else SessionState.getGroups()
      // With an empty list or no connection nothing is sent and `isFetching` keeps its previous
      // value.
      if (items.size != 0 && MessageDispatcher.getInstance().isConnected) {
        isFetching = true
        // Uses the id of the last held item, e.g. a last id of 512 sends 512 along with the
        // request.
        var prevId = if (items[items.size - 1].id == 0L) 0L else items[items.size - 1].id
        if (act.searchText.isEmpty()) {
          MessageDispatcher.getInstance().requestNoticeList(prevId, "Low")
        } else {
          MessageDispatcher.getInstance().searchNoticeList(prevId, "Low", act.searchText)
        }
      }
    }

    /**
     * Mark all notices as read.
     */
    private fun markAllRead(act: NoticeAct) {
      MessageDispatcher.getInstance().requestNoticeSearch(act.searchText)
    }

    /**
     * Set the adapter mode based on whether a search is active.
     */
    private fun updateAdapterMode(act: NoticeAct) {
      // Clears the paging gate as well as switching the adapter's list type, so handlers calling
      // this re-enable scroll paging.
      isFetching = false
      if (!Strings.isNullOrEmpty(act.searchText)) {
        act.mAdapter.setListType(NavigationTarget.SEARCH)
      } else {
        act.mAdapter.setListType(NavigationTarget.NOTICE)
      }
    }

    private fun markReadIfChosen(act: NoticeAct, stData: MailSummary, s: String?) {
      // Compares against the localized label of the chooser's only option; null or any other
      // string marks nothing.
      if (s == act.getString(R.string.Chat_Chat_Read)) {
        MessageDispatcher.getInstance().markRead(stData.id)
      }
    }

    /**
     * Clear the current search text.
     */
    private fun clearSearch(act: NoticeAct, v: View) {
      // `setText` fires the text watcher, so clearing goes through the same path as typing:
      // `searchText` becomes empty, the clear icon hides and message 4 is scheduled.
      act.binding.searchLayout.etSearch.setText("")
    }
  }

  override val titleRes: Int get() = R.string.Notice_Title

  override val layoutRes: Int get() = R.layout.activity_notice

  override fun handleUiMessage(msg: Message) {
    when (msg.what) {
      // new unread notices
      3 -> {
        // Refreshes from whichever source matches the current mode; unlike 4 and 7 it keeps the
        // scroll position.
        if (searchText.isEmpty()) {
          mAdapter.loadNoticeList()
        } else {
          mAdapter.loadSearchList()
        }
        isFetching = false
      }

      // search text changed
      4 -> {
        // Searching asks the dispatcher, while an empty query reloads the local list at once; both
        // cases jump to the top.
        if (searchText.isNotEmpty()) {
          MessageDispatcher.getInstance().requestNoticeListSearch(searchText)
        } else {
          mAdapter.loadNoticeList()
        }
        binding.lvNoticeList.scrollToPosition(0)
        updateAdapterMode(this)
      }

      // list data updated
      7 -> {
        if (searchText.isNotEmpty()) {
          mAdapter.loadSearchList()
        } else {
          mAdapter.loadNoticeList()
        }
        isFetching = false
        binding.lvNoticeList.scrollToPosition(0)
        updateAdapterMode(this)
      }

      // initial load or reload
      8 -> {
        // Requests from the dispatcher when no contacts are held or no connection is in progress;
        // otherwise the adapter is filled from what is already held. When searching, both a search
        // and a plain list request are sent.
        if (SessionState.getContacts().size == 0 || !SessionState.isConnecting()) {
          if (searchText.isNotEmpty()) {
            MessageDispatcher.getInstance().requestNoticeListSearch(searchText)
          }
          MessageDispatcher.getInstance().requestNoticeList()
        } else {
          if (searchText.isEmpty()) {
            mAdapter.loadNoticeList()
          } else {
            mAdapter.loadSearchList()
          }
        }
        isFetching = false
      }

      // load the next page
      13 -> loadNotices(this)
    }
  }

  override fun initViews() {
        binding.searchLayout.etSearch.hint = getString(R.string.MyNote_Search_Hint)
        binding.searchLayout.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Debounce: each keystroke cancels the pending 4 and re-posts it after 300 ms, so
                // typing "abc" quickly yields one message 4, 300 ms after the last key.
                searchText = editable.toString()
                binding.searchLayout.ivClear.setVisibility(if (searchText.isEmpty()) View.GONE else View.VISIBLE)
                uiHandler.removeMessages(4)
                uiHandler.sendEmptyMessageDelayed(4, 300)
            }
        })
        binding.searchLayout.ivClear.setOnClickListener { v ->
            clearSearch(this@NoticeAct, v)
        }

        mAdapter = NoticeAdapter(this)
        binding.lvNoticeList.adapter = mAdapter
        binding.lvNoticeList.addDivider()
        binding.lvNoticeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast requires the list to use a `LinearLayoutManager`.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                val total = recyclerView.adapter!!.itemCount - 2
                if (recyclerView.adapter!!.itemCount > 0) {
                    // Fires when the last fully visible position exceeds `itemCount - 4`; with 20
                    // items, `total` is 18, so positions 17 and up trigger it.
                    if (lastVisibleItem + 2 > total) {
                        if (!isFetching) {
                            // Remove-then-post with a 100 ms delay collapses the many scroll
                            // callbacks into one page request.
                            uiHandler.removeMessages(13)
                            uiHandler.sendEmptyMessageDelayed(13, 100)
                        }
                    }
                }
            }
        })
    }

    override fun onItemClick(stData: MailSummary) {
        val intent = Intent(this@NoticeAct, NoticeViewAct::class.java)
        intent.putExtra(ExtraKey.NOTICE_KEY.name, stData.id)
        // Tells the detail screen whether the item was opened from search results.
        intent.putExtra(ExtraKey.IS_SEARCH.name, !TextUtils.isEmpty(searchText))
        startActivity(intent)
  }

  override fun onItemLongClick(stData: MailSummary) {
    // Read items get no chooser; unread ones get a single "read" option handled by
    // `markReadIfChosen`.
    if (!stData.isRead) {
      val listener = ProjectDialogs.ActionListener { s -> markReadIfChosen(this, stData, s) }
      val items = ArrayList<CharSequence>()
      items.add(getString(R.string.Chat_Chat_Read))
      ProjectDialogs.showItemChooser(listener, this, items.toTypedArray())
    }
  }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Queues the initial load; it runs after `onCreate` returns, once the handler loop reaches
        // it.
        uiHandler.sendEmptyMessage(8)
        NotificationHelper.suppressed = true
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.action_notice, menu)
    return true
  }

  @Subscribe
  fun onEventBackgroundThread(unreadCountEvent: UnreadCountEvent) {
    // A positive count refreshes in place (3), while -1 refreshes and scrolls to the top (7).
    if (unreadCountEvent.getCount() > 0L) {
      uiHandler.sendEmptyMessage(3)
    } else if (unreadCountEvent.getCount() == 0L) {
      uiHandler.sendEmptyMessage(6)
    } else if (unreadCountEvent.getCount() == -1L) {
      uiHandler.sendEmptyMessage(7)
    }
  }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_all_read) {
            markAllRead(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen lets notifications show again; `onStart` suppresses them on return.
        NotificationHelper.suppressed = false
    }

    override fun onStart() {
        super.onStart()
        NotificationHelper.suppressed = true
    }

  @Subscribe
  override fun onEventBackgroundThread(errorEvent: BooleanResultEvent) {
    if (errorEvent.isSuccess) {
      // A successful result triggers the full reload path used at startup.
      uiHandler.sendEmptyMessage(8)
    }
  }

  @Subscribe
  fun onEventBackgroundThread(typeEvent: MessageTypeEvent) {
    // Posts a page load directly, without the `isFetching` check the scroll listener applies;
    // `loadNotices` still returns early on an empty list or no connection.
    if (typeEvent.getType() === MessageCategory.NOTICE) {
            uiHandler.sendEmptyMessage(13)
        }
    }
}
