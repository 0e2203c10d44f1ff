/*
 * Runs the chat-rooms tab: it builds a RoomListAdapter without select mode, loads the first 20
 * rooms and attaches the adapter. Typing in the search field is debounced through a main-looper
 * Handler before the adapter filters. Scrolling near the end asks for 20 more rows until a request
 * brings none. Connection, member, avatar, chat-status and message events each post a reload that
 * keeps the current row count. EventBus registration and the Handler's pending work are tied to
 * the view, from onViewCreated to onDestroyView.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.FragmentRoomlistBinding
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Chat-rooms tab of MainAct: the room list with a name search, paged 20 rooms at a time; a tap
 * opens the room in ChatAct. Sync events reload the rows already shown.
 */
class RoomListFragment : Fragment(), ItemActionListener<ChatMessage> {
    private lateinit var binding: FragmentRoomlistBinding
    private lateinit var mAdapter: RoomListAdapter
    /**
     * The Handler is bound to the main looper, so debounced searches and event reloads always
     * touch the adapter on the UI thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Becomes true when a larger page request returns no extra rows. It is cleared by
     * searchRunnable and when the view is built again.
     */
    private var isAllLoaded = false
    /**
     * Holds the text last acted on, so an edit that leaves the text the same schedules no search.
     */
    private var searchText = ""
    /**
     * One Runnable instance is reused so removeCallbacks can cancel the pending search. It reads
     * searchText when it runs, so the latest text wins.
     */
    private val searchRunnable = Runnable {
        isAllLoaded = false
        mAdapter.search(searchText)
    }

    companion object {
        fun newInstance(): RoomListFragment {
            return RoomListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRoomlistBinding.inflate(inflater, container, false)
        binding.searchLayout.etSearch.hint = getString(R.string.Chat_Room_Search_Hint)
        binding.searchLayout.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val keyword = editable.toString()
                // The clear icon is updated before the equality check, so it follows every edit,
                // even one that starts no search.
                binding.searchLayout.ivClear.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                if (keyword == searchText) return
                searchText = keyword
                // Debounced: the search runs 300 ms after the last edit.
                uiHandler.removeCallbacks(searchRunnable)
                uiHandler.postDelayed(searchRunnable, 300)
            }
        })
        // Emptying the field fires afterTextChanged, which schedules a search for "" and so
        // reloads the unfiltered list.
        binding.searchLayout.ivClear.setOnClickListener { binding.searchLayout.etSearch.setText("") }

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // false turns select mode off: rows have no checkbox, and a tap only opens the room.
        mAdapter = RoomListAdapter(this, false)
        // The first load diffs against the empty list before the adapter is attached.
        mAdapter.refreshList(20)
        binding.recyclerView.adapter = mAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast holds because a LinearLayoutManager was set on this list above.
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val total = mAdapter.itemCount
                // Near the end, 20 more; a page that brings nothing new stops paging until the
                // next search.
                if (total > 0 && lm.findLastCompletelyVisibleItemPosition() + 2 > total - 2 && !isAllLoaded) {
                    // Example: with 20 rows the condition needs a last fully visible position of
                    // 17 or more, and this call asks for 40. refreshList runs synchronously, so
                    // itemCount is already updated on the next line. If it is still 20, paging
                    // stops.
                    mAdapter.refreshList(total + 20)
                    isAllLoaded = total == mAdapter.itemCount
                }
            }
        })
        // A fragment instance can outlive its view, so the paging and search state are reset each
        // time a new view is built.
        isAllLoaded = false
        searchText = ""
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The check avoids a second registration of the same instance when its view is created
        // again, since EventBus refuses a subscriber already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The null token drops every pending search and reload, so none of them runs after the
        // view is gone.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onItemClick(item: ChatMessage) {
        val intent = Intent(activity, ChatAct::class.java)
        intent.putExtra(ExtraKey.ROOM_KEY.name, item.key)
        // The room type travels as its enum name string, not as the enum itself.
        intent.putExtra(ExtraKey.ROOM_TYPE.name, item.type.name)
        startActivity(intent)
    }

    /**
     * A long press does nothing in this tab.
     */
    override fun onItemLongClick(item: ChatMessage) {}

    /** Reloads at least 20 rows, otherwise as many as are shown, so loaded pages stay loaded. */
    private fun reloadRooms() {
        // Posting moves the reload onto the main thread, whatever thread the event came from. The
        // view check skips reloads that arrive after the view is destroyed.
        uiHandler.post {
            if (view != null) {
                // Example: with 45 rows shown the reload asks for 45; with 5 rows, after a narrow
                // search, it asks for 20.
                mAdapter.refreshList(maxOf(20, mAdapter.itemCount))
            }
        }
    }

    /**
     * No thread mode is given, so each handler runs on the poster's thread, and reloadRooms does
     * the thread switch. The event object itself is not used.
     */
    @Subscribe
    fun onEventBackgroundThread(event: ConnectEvent?) = reloadRooms()

    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent?) = reloadRooms()

    @Subscribe
    fun onEventBackgroundThread(event: RoomAvatarChangedEvent?) = reloadRooms()

    @Subscribe
    fun onEventBackgroundThread(event: ChatStatusEvent?) = reloadRooms()

    @Subscribe
    fun onEventBackgroundThread(event: MessageReceivedEvent) = reloadRooms()
}
