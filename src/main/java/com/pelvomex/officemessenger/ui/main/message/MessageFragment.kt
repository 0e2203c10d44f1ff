/*
 * Shows the received and sent message lists with a search field, a filter chooser, multi-select
 * deletion and paging as the list scrolls. User actions and EventBus events mostly end in one of
 * two ways: a MessageDispatcher request, or a code posted to MessageHandler, which runs on the
 * main looper to redraw the adapter, request a first page or page further. The selected state of
 * btnMessageReceive decides the tab everywhere. Together with searchText and the filter stored as
 * the ivFilter tag, it picks which SessionState list is read and whether a plain list request or a
 * MessageQuery search is sent. The companion's loading flag is set when a page is requested and
 * cleared by most handler codes, which keeps scrolling from sending overlapping page requests.
 */
package com.pelvomex.officemessenger.ui.main.message

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.FilterItem
import com.pelvomex.officemessenger.constants.MessageCategory
import com.pelvomex.officemessenger.constants.MessageFilter
import com.pelvomex.officemessenger.constants.MessageQuery
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.databinding.FragmentMessageBinding
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent
import com.pelvomex.officemessenger.projectlib.data.LoadMoreEvent
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent
import com.pelvomex.officemessenger.projectlib.data.MessageTypeEvent
import com.pelvomex.officemessenger.projectlib.data.ReadStatusEvent
import com.pelvomex.officemessenger.projectlib.model.message.MessageView
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.ui.main.MainAct
import com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Serves as the item listener for MessageListAdapter, which setupViews builds with this fragment.
 * The four item callbacks open a message, offer long-press actions, toggle its bookmark, or switch
 * between reserved and normal lists.
 */
class MessageFragment : Fragment(), ItemClickListener<MessageView> {
    companion object {
        /**
         * Created on the first getInstance call and returned on every later call, so all callers
         * of getInstance share one fragment object.
         */
        private var instance: MessageFragment? = null
        /**
         * Kept in the companion, so it is one flag shared by every MessageFragment object. The
         * scroll listener reads it through isLoading and loadMore sets it. Handler codes 300, 7
         * and 4 clear it, as do switchTab, resetSearch and the filter chooser.
         */
        private var loading = false

        fun getInstance(): MessageFragment {
            if (instance == null) {
                instance = MessageFragment()
            }
            return instance!!
        }

        fun isLoading(): Boolean {
            return loading
        }

        /**
         * The parameter shadows the property, so this.loading names the companion field.
         */
        fun setLoading(loading: Boolean) {
            this.loading = loading
        }
    }

    private lateinit var binding: FragmentMessageBinding
    private lateinit var adapter: MessageListAdapter
    /**
     * Assigned only in onPrepareOptionsMenu, so clearSelection and showSelectionTitle need the
     * options menu to have been prepared first.
     */
    private lateinit var menu: Menu

    /**
     * Bound to the main looper, so codes posted from EventBus subscribers, which run on the
     * posting thread, are handled on the UI thread.
     */
    private val handler = MessageHandler(Looper.getMainLooper())
    /**
     * Last search text that was acted on. The TextWatcher compares new text against it so setting
     * the same text again does not reschedule a search.
     */
    private var searchText = ""

    /**
     * Returns true before the view exists. Otherwise it resets the filter and search field, queues
     * a field clear (302) and a list redraw (300), clears loading, and returns whether the receive
     * tab is selected.
     */
    fun resetSearch(): Boolean {
        return if (!this::binding.isInitialized) {
            true
        } else {
            setSortIcon(MessageFilter.All)
            // setText runs the TextWatcher at once. The filter is already All here, so if
            // searchText was not empty the watcher schedules a delayed 300 rather than a search.
            binding.searchView.etSearch.setText("")
            searchText = ""
            handler.sendEmptyMessage(302)
            handler.sendEmptyMessage(300)
            loading = false
            binding.btnMessageReceive.isSelected
        }
    }

    /**
     * Does nothing outside selection mode. Otherwise it restores the normal action bar, the tabs
     * and menu group 0, empties the selected ids and sets the badge to zero through updateCount.
     */
    fun clearSelection() {
        if (adapter.getShowHidden()) {
            if (activity is MainAct) {
                (activity as MainAct).toggleActionBarMode(0)
                binding.layoutTab.visibility = View.VISIBLE
                menu.setGroupVisible(0, true)
                adapter.setShowHidden(false)
            }
            adapter.ids.clear()
            adapter.notifyDataSetChanged()
            updateCount()
        }
    }

    /**
     * The badge shows how many message keys are currently selected in the adapter.
     */
    private fun updateCount() {
        if (activity is MainAct) {
            (activity as MainAct).setBadgeCount(adapter.ids.size)
        }
    }

    /**
     * Stores the filter as the ivFilter tag, which readSortType reads back, so the icon and the
     * active filter stay in step. Values not listed keep the previous icon but still become the
     * tag.
     */
    private fun setSortIcon(w: MessageFilter) {
        if (!this::binding.isInitialized) return
        when (w) {
            MessageFilter.All -> binding.searchView.ivFilter.setImageResource(R.drawable.mes_ic_filter_all)
            MessageFilter.Bookmark -> binding.searchView.ivFilter.setImageResource(R.drawable.mes_ic_filter_bookmark)
            MessageFilter.File -> binding.searchView.ivFilter.setImageResource(R.drawable.mes_ic_filter_attach)
            MessageFilter.Important -> binding.searchView.ivFilter.setImageResource(R.drawable.mes_ic_filter_important)
            MessageFilter.Unread -> binding.searchView.ivFilter.setImageResource(R.drawable.mes_ic_filter_new)
            else -> {}
        }
        binding.searchView.ivFilter.tag = w
    }

    // Event
    override fun onItemClick(stData: MessageView) {
        // In selection mode a tap only refreshes the badge with the adapter's current selection
        // count.
        if (adapter.getShowHidden()) {
            updateCount()
        } else {
            val intent = Intent(activity, MessageViewAct::class.java)
            intent.putExtra(ExtraKey.MESSAGE_KEY.name, stData.messageKey)
            intent.putExtra(ExtraKey.IS_RECEIVE.name, binding.btnMessageReceive.isSelected)
            intent.putExtra(ExtraKey.IS_BOOK_MARK.name, stData.isBookmark)
            intent.putExtra(ExtraKey.IS_RESERVE.name, stData.isReserve)
            // True when either a search string or a non-All filter is active; for example, empty
            // text with the Bookmark filter still gives true.
            intent.putExtra(
                ExtraKey.IS_SEARCH.name,
                !TextUtils.isEmpty(searchText) || readSortType() != MessageFilter.All
            )
            startActivity(intent)
        }
    }

    override fun onItemLongClick(stData: MessageView) {
        // Matches the chosen label against the same string resources used to build the option list
        // below.
        val itemClickListener = ProjectDialogs.ActionListener { itemText: String ->
            when (itemText) {
                getString(R.string.All_Read) -> {
                    refreshList()
                }

                getString(R.string.Chat_Chat_Read) -> {
                    MessageDispatcher.getInstance().sendReadConfirm(stData.messageKey)
                }

                getString(R.string.Message_Receive_Menu_Delete) -> {
                    ProjectDialogs.showConfirmDialog(
                        activity,
                        { _, _ ->
                            if (requireView().findViewById<AppCompatButton>(R.id.btn_message_receive).isSelected) {
                                MessageDispatcher.getInstance().deleteReceiveMessages(
                                    arrayListOf(stData.messageKey),
                                    arrayListOf(stData.isAttachFile)
                                )
                            } else {
                                // On the send tab a reserved message is deleted by key alone; any
                                // other goes through removeAcceptedIds with its attachment flag.
                                if (stData.isReserve) {
                                    MessageDispatcher.getInstance().deleteReserveMessage(stData.messageKey)
                                } else {
                                    MessageDispatcher.getInstance().removeAcceptedIds(
                                        arrayListOf(stData.messageKey),
                                        arrayListOf(stData.isAttachFile)
                                    )
                                }
                            }
                        },
                        null,
                        getString(R.string.message_select_delete_content)
                    )
                }
            }
        }
        val array = mutableListOf<CharSequence>()
        val receiveSelected = requireView()
            .findViewById<AppCompatButton>(R.id.btn_message_receive).isSelected
        // Read confirmation is offered only for unread messages on the receive tab, while Delete
        // is always offered.
        if (receiveSelected && !stData.isRead) {
            array.add(getString(R.string.Chat_Chat_Read))
        }
        array.add(getString(R.string.Message_Receive_Menu_Delete))
        ProjectDialogs.showItemChooser(itemClickListener, activity, array.toTypedArray())
    }

    override fun onItemMenuClick(stData: MessageView) {
        // Ignored when not connected. Otherwise it sends the inverse of the item's current
        // bookmark flag, for the list of the current tab.
        if (MessageDispatcher.getInstance().isConnected()) {
            if (binding.btnMessageReceive.isSelected) {
                MessageDispatcher.getInstance()
                    .setReceiveBookmark(stData.messageKey, !stData.isBookmark)
            } else {
                MessageDispatcher.getInstance()
                    .setSendBookmark(stData.messageKey, !stData.isBookmark)
            }
        }
    }

    override fun onItemDelete(stData: MessageView) {
        // Chosen by the item's isReserveOpen: either the reserved list is requested anew from the
        // dispatcher, or the normal list is reloaded locally.
        if (stData.isReserveOpen) {
            adapter.showReserved = true
            MessageDispatcher.getInstance().requestReserveList()
        } else {
            adapter.showReserved = false
            adapter.reloadList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.main_message, menu)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setupViews needs binding assigned. Its last step clicks the receive button, so the
        // receive tab is the one shown first.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_message, container, false)
        setupViews()
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onDestroyView() {
        // The isRegistered checks here and in onViewCreated keep register and unregister paired
        // across view recreation, because EventBus rejects registering the same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_create_message -> {
                startActivity(Intent(activity, MessageSendAct::class.java))
                return true
            }

            R.id.action_setting -> {
                val v = activity
                if (v != null) {
                    // The popup is anchored to the view carrying the toolbar item's id. Its items
                    // use id 0 for read all and id 1 for toggling selection mode.
                    val popup = PopupMenu(v, v.findViewById(item.itemId))
                    popup.setOnMenuItemClickListener { menuItem: MenuItem ->
                        when (menuItem.itemId) {
                            0 -> {
                                refreshList()
                            }

                            1 -> {
                                // Leaves selection mode if it is active; otherwise enters it with
                                // the title for the current tab.
                                if (adapter.getShowHidden()) {
                                    clearSelection()
                                } else {
                                    showSelectionTitle(if (binding.btnMessageReceive.isSelected) R.string.Message_Title_Receive else R.string.Message_Title_Send)
                                }
                            }
                        }
                        false
                    }
                    // Read all is offered only on the receive tab, so the send tab's popup holds
                    // just the selection item.
                    if (binding.btnMessageReceive.isSelected) {
                        popup.menu.add(0, 0, 0, R.string.All_Read)
                    }
                    popup.menu.add(0, 1, 0, R.string.message_select_delete)
                    popup.show()
                }
                return true
            }

            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The create action is shown only while SessionState.isRoomCreate is true.
        menu.findItem(R.id.action_create_message).isVisible =
            SessionState.isRoomCreate()
        super.onPrepareOptionsMenu(menu)
        // Kept so clearSelection and showSelectionTitle can show or hide menu group 0.
        this.menu = menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ListRefreshEvent) {
        // Any list refresh event leaves selection mode, through code 304 on the main thread.
        handler.sendEmptyMessage(304)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageListEvent) {
        // A reset refreshes the current tab's list and, while a filter or search is active, also
        // reruns that search from base key 0. Otherwise the result count picks the handler code:
        // above zero posts 300, -1 posts 7 (which shares 300's branch), and zero posts 6.
        if (eEvent.IsReset()) {
            if (binding.btnMessageReceive.isSelected) {
                MessageDispatcher.getInstance().refreshReceiveList()
                if (MessageFilter.All != readSortType() || !TextUtils.isEmpty(searchText)) {
                    val query = MessageQuery(
                        readSortType(),
                        baseMessageKey = 0,
                        searchString = searchText
                    )
                    MessageDispatcher.getInstance().searchReceiveList(query)
                }
            } else {
                MessageDispatcher.getInstance().refreshSendList()
                if (MessageFilter.All != readSortType() || !TextUtils.isEmpty(searchText)) {
                    val query = MessageQuery(
                        readSortType(),
                        baseMessageKey = 0,
                        searchString = searchText
                    )
                    MessageDispatcher.getInstance().searchSendList(query)
                }
            }
        } else {
            if (eEvent.getResultCount() > 0) {
                handler.sendEmptyMessage(300)
            } else if (eEvent.getResultCount() == 0L) {
                handler.sendEmptyMessage(6)
            } else if (eEvent.getResultCount() == -1L) {
                handler.sendEmptyMessage(7)
            }
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: ReadStatusEvent) {
        // Copies the event's bookmark flag onto the first item with a matching key, in the two
        // lists used by the event's tab. Received uses historyItems and archivedItems; sent uses
        // recentItems and favoriteItems. return@run ends each scan at the first match, and a key
        // not found changes nothing.
        if (eEvent.isReceive()) {
            var list = SessionState.historyItems
            run {
                for (i in list.indices) {
                    if (list[i].messageKey == eEvent.getMessageKey()) {
                        list[i].isBookmark = eEvent.isBookmark()
                        return@run
                    }
                }
            }
            SessionState.historyItems = list
            list = SessionState.archivedItems
            run {
                for (i in list.indices) {
                    if (list[i].messageKey == eEvent.getMessageKey()) {
                        list[i].isBookmark = eEvent.isBookmark()
                        return@run
                    }
                }
            }
            SessionState.archivedItems = list
        } else {
            var list = SessionState.recentItems
            run {
                for (i in list.indices) {
                    if (list[i].messageKey == eEvent.getMessageKey()) {
                        list[i].isBookmark = eEvent.isBookmark()
                        return@run
                    }
                }
            }
            SessionState.recentItems = list
            list = SessionState.favoriteItems
            run {
                for (i in list.indices) {
                    if (list[i].messageKey == eEvent.getMessageKey()) {
                        list[i].isBookmark = eEvent.isBookmark()
                        return@run
                    }
                }
            }
            SessionState.favoriteItems = list
        }
        // Redraws once, after both lists of the tab have been updated.
        handler.sendEmptyMessage(300)
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: LoadMoreEvent) {
        // Works on starredItems. An empty list does nothing. If the event's key is above the last
        // item's key, the page after that key is requested; otherwise the list is only redrawn.
        val items = SessionState.starredItems
        if (items.size == 0) return
        val item = items[items.size - 1]
        val lastKey = if (item.messageKey == 0L) {
            item.messageKey
        } else {
            items[items.size - 1].messageKey
        }
        if (eEvent.getMessageKey() > lastKey) {
            MessageDispatcher.getInstance().requestStarredList(
                lastKey,
                "Low"
            )
        } else {
            handler.sendEmptyMessage(300)
        }
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageTypeEvent) {
        // Only MESSAGE-category events page further, through code 13, which runs loadMore on the
        // main thread.
        if (eEvent.getType() == MessageCategory.MESSAGE) handler.sendEmptyMessage(13)
    }

    // setup views
    private fun setupViews() {
        // The field is cleared before the watcher is attached, so this setText triggers no search.
        binding.searchView.etSearch.setText("")
        binding.searchView.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            // Debounces typing: each new text removes pending 300 and 4 codes and posts one of
            // them 300 ms later. Typing 'a' then 'b' within that time sends one request, for 'ab'.
            // Empty text with the All filter redraws the local list (300); anything else starts a
            // first-page request (4).
            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                binding.searchView.ivClear.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                LogHelper.logDebug("$s       ${binding.searchView.etSearch.text}")
                // Setting the field to the text already acted on stops here and reschedules
                // nothing.
                if (s == searchText) return
                searchText = s
                handler.removeMessages(300)
                handler.removeMessages(4)
                if (searchText.isEmpty() && readSortType() == MessageFilter.All
                ) {
                    handler.sendEmptyMessageDelayed(300, 300)
                } else {
                    handler.sendEmptyMessageDelayed(4, 300)
                }
            }
        })
        // Clearing goes through the TextWatcher, which then schedules the redraw or search.
        binding.searchView.ivClear.setOnClickListener { view: View? -> binding.searchView.etSearch.setText("") }
        // Both tab buttons go through switchTab, which resets the filter and search for the new
        // tab.
        binding.btnMessageReceive.setOnClickListener { v: View? -> switchTab(true) }
        binding.btnMessageSend.setOnClickListener { v: View? -> switchTab(false) }
        // Unread is offered only on the receive tab, so the chooser shows five choices there and
        // four on the send tab.
        binding.searchView.btnFilter.setOnClickListener { view: View? ->
            val icons = mutableListOf<FilterItem>()
            icons.add(FilterItem(resources.getString(R.string.searchview_sort_all), R.drawable.mes_ic_filter_all))
            if (binding.btnMessageReceive.isSelected) {
                icons.add(
                    FilterItem(
                        resources.getString(R.string.searchview_sort_unread),
                        R.drawable.mes_ic_filter_new
                    )
                )
            }
            icons.add(
                FilterItem(
                    resources.getString(R.string.searchview_sort_bookmark),
                    R.drawable.mes_ic_filter_bookmark
                )
            )
            icons.add(
                FilterItem(
                    resources.getString(R.string.searchview_sort_file),
                    R.drawable.mes_ic_filter_attach
                )
            )
            icons.add(
                FilterItem(
                    resources.getString(R.string.searchview_sort_important),
                    R.drawable.mes_ic_filter_important
                )
            )
            // Maps the chosen label back to a MessageFilter. With no filter and no search it
            // reloads the local tab list; otherwise it sends a search from base key 0. When
            // disconnected it returns before searching and without scrolling to the top.
            val bottomSheet = ProjectDialogs.showContactChooser({ s: String ->
                loading = false
                if (s == resources.getString(R.string.searchview_sort_all)) {
                    setSortIcon(MessageFilter.All)
                } else if (s == resources.getString(R.string.searchview_sort_unread)) {
                    setSortIcon(MessageFilter.Unread)
                } else if (s == resources.getString(R.string.searchview_sort_bookmark)) {
                    setSortIcon(MessageFilter.Bookmark)
                } else if (s == resources.getString(R.string.searchview_sort_file)) {
                    setSortIcon(MessageFilter.File)
                } else if (s == resources.getString(R.string.searchview_sort_important)) {
                    setSortIcon(MessageFilter.Important)
                }
                loading = false
                if (searchText.isEmpty()
                    && readSortType() == MessageFilter.All
                ) {
                    if (binding.btnMessageReceive.isSelected) {
                        adapter.updateList()
                    } else {
                        adapter.reloadList()
                    }
                } else {
                    if (!MessageDispatcher.getInstance().isConnected()) {
                        return@showContactChooser
                    }
                    if (binding.btnMessageReceive.isSelected) {
                        val query = MessageQuery(
                            readSortType(),
                            baseMessageKey = 0,
                            searchString = searchText
                        )
                        MessageDispatcher.getInstance().searchReceiveList(query)
                    } else {
                        val query = MessageQuery(
                            readSortType(),
                            baseMessageKey = 0,
                            searchString = searchText
                        )
                        MessageDispatcher.getInstance().searchSendList(query)
                    }
                }
                binding.lvMessageList.scrollToPosition(0)
            }, activity, icons)
            // 애니메이션 추가
            binding.searchView.ivArrow.animate().rotation(180f).start()
            // 다이얼로그가 닫힐 때 애니메이션 원래 상태로 복귀
            bottomSheet.setOnDismissListener {
                binding.searchView.ivArrow.animate().rotation(0f).start()
            }
        }

        // The adapter must exist before the receive button is clicked at the end, because
        // switchTab uses it.
        adapter = MessageListAdapter(this)
        binding.searchView.btnFilter.visibility = View.VISIBLE
        binding.searchView.btnFilter.tag = MessageFilter.All
        binding.lvMessageList.addDivider()
        binding.lvMessageList.adapter = adapter
        binding.lvMessageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    val itemCount = if (recyclerView.adapter == null) 0 else recyclerView.adapter!!.itemCount
                    // With 20 items this is 18, and the check passes once the last fully visible
                    // position is 17 or later (17 + 2 = 19 > 18), that is, within the last three
                    // rows.
                    val isBottomActiveItem = itemCount - 2
                    // 목록 끝에 가까워지면 다음 페이지 요청
                    if (itemCount > 0 && lastVisibleItem + 2 > isBottomActiveItem) {
                        // The shared loading flag keeps repeated scroll callbacks from queuing
                        // another page while one is pending.
                        if (isLoading()) {
                            return
                        }
                        loadMore()
                    }
                }
            }
        })
        // Runs switchTab(true) to set the initial state.
        binding.btnMessageReceive.performClick()
    }

    private fun loadMore() {
        // The list the current page came from: historyItems or recentItems when unfiltered,
        // archivedItems or favoriteItems when a search or filter is active, for receive and send
        // respectively.
        val list: MutableList<MessageView> = if (searchText.isEmpty()
            && readSortType() == MessageFilter.All
        ) {
            if (binding.btnMessageReceive.isSelected) {
                SessionState.historyItems
            } else {
                SessionState.recentItems
            }
        } else {
            if (binding.btnMessageReceive.isSelected) {
                SessionState.archivedItems
            } else {
                SessionState.favoriteItems
            }
        }
        // An empty list sends nothing and leaves loading unchanged.
        if (list.size == 0) return
        // Set before the request so scroll callbacks stop until a handler code, a tab switch or a
        // reset clears it.
        loading = true
        val baseMessageKey = if (list[list.size - 1].messageKey == 0L) {
            0L
        } else {
            list[list.size - 1].messageKey
        }
        // Unfiltered tabs use the plain list requests with "Low"; otherwise the same query as the
        // search is sent, with the last item's key as base.
        if (binding.btnMessageReceive.isSelected) {
            if (MessageFilter.All == readSortType()
                && TextUtils.isEmpty(searchText)
            ) {
                MessageDispatcher.getInstance().requestReceiveList(baseMessageKey, "Low")
            } else {
                val query =
                    MessageQuery(readSortType(), baseMessageKey, searchText)
                MessageDispatcher.getInstance().searchReceiveList(query)
            }
        } else {
            if (MessageFilter.All == readSortType()
                && TextUtils.isEmpty(searchText)
            ) {
                MessageDispatcher.getInstance().requestSendList(baseMessageKey, "Low")
            } else {
                val query =
                    MessageQuery(readSortType(), baseMessageKey, searchText)
                MessageDispatcher.getInstance().searchSendList(query)
            }
        }
    }

    private fun readSortType(): MessageFilter {
        // Returns All while the ivFilter tag is unset. Any other tag value must be a
        // MessageFilter, as setSortIcon stores.
        val v = binding.searchView.ivFilter.tag ?: return MessageFilter.All
        return v as MessageFilter
    }

    /**
     * Enters selection mode only when the host is MainAct and toggleActionBarMode returns its bar.
     * Then the tabs and menu group 0 are hidden and the adapter shows selection.
     */
    private fun showSelectionTitle(@StringRes title: Int) {
        if (activity is MainAct) {
            val b = (activity as MainAct).toggleActionBarMode(title)
            if (b != null) {
                binding.layoutTab.visibility = View.GONE
                menu.setGroupVisible(0, false)
                adapter.setShowHidden(true)
                b.btnCancel.setOnClickListener { view: View? ->
                    clearSelection()
                }
                b.btnDelete.setOnClickListener { view: View? ->
                    if (adapter.ids.size > 0) {
                        ProjectDialogs.showConfirmDialog(
                            activity,
                            { dialogInterface: DialogInterface?, i: Int ->
                                val tempList = ArrayList<Boolean>()
                                for (id in adapter.ids) {
                                    var found = false
                                    for (m in adapter.items) {
                                        if (id != null && m.messageKey == id) {
                                            tempList.add(m.isAttachFile)
                                            found = true
                                            break
                                        }
                                    }
                                    if (!found) {
                                        tempList.add(false)
                                    }
                                }
                                // The receive tab deletes through deleteReceiveMessages and the
                                // send tab through removeAcceptedIds, with keys and flags in the
                                // same order.
                                if (binding.btnMessageReceive.isSelected) {
                                    MessageDispatcher.getInstance().
                                        deleteReceiveMessages(adapter.ids, tempList)
                                } else {
                                    MessageDispatcher.getInstance().
                                        removeAcceptedIds(adapter.ids, tempList)
                                }
                            },
                            null,
                            getString(R.string.message_select_delete_content)
                        )
                    }
                }
            }
        }
    }

    private fun refreshList() {
        // Marks all as read for the current filter and search text, starting from base key 0.
        MessageDispatcher.getInstance().
        readAll(MessageQuery(readSortType(), 0, searchText))
    }

    private fun switchTab(isReceive: Boolean) {
        binding.btnMessageReceive.isSelected = isReceive
        binding.btnMessageSend.isSelected = !isReceive
        setSortIcon(MessageFilter.All)
        // Emptied before setText, so the TextWatcher sees equal text, returns early and schedules
        // nothing.
        searchText = ""
        binding.searchView.etSearch.setText("")
        if (isReceive) {
            binding.searchView.etSearch.hint = getString(R.string.Message_Search_Hint_Receive)
            binding.btnMessageSend.setTypeface(null, Typeface.NORMAL)
            binding.btnMessageReceive.setTypeface(null, Typeface.BOLD)
            adapter.updateList()
        } else {
            binding.searchView.etSearch.hint = getString(R.string.Message_Search_Hint_Send)
            binding.btnMessageSend.setTypeface(null, Typeface.BOLD)
            binding.btnMessageReceive.setTypeface(null, Typeface.NORMAL)
            // The send list is fetched from the dispatcher only when it is empty and SessionState
            // is not sorting ascending; the local list is reloaded either way.
            if (SessionState.recentItems.size == 0
                && !SessionState.isSortAscending()
            ) {
                MessageDispatcher.getInstance().refreshSendList()
            }
            adapter.reloadList()
        }
        binding.lvMessageList.scrollToPosition(0)
        // Cleared so paging can start in the new tab.
        loading = false
        ProjectUtil.hideKeyboard(activity)
        adapter.notifyDataSetChanged()
    }

    // 핸들러
    inner class MessageHandler(looper: Looper) : Handler(looper) {
        /**
         * Runs on the main looper with access to the fragment's fields. Codes 300 and 7 redraw the
         * list, 4 requests the first page and scrolls to top, 302 clears the search field, 304
         * leaves selection mode and 13 loads the next page. Other codes are only logged.
         */
        override fun handleMessage(msg: Message) {
            LogHelper.logDebug("handleMessage : ${msg.what}")
            when (msg.what) {
                7, 300 -> {
                    // Unfiltered, the adapter rebuilds from the tab's list. With a search or
                    // filter, setUpdating receives whether the receive tab is selected.
                    if (searchText.isEmpty()
                        && readSortType() == MessageFilter.All
                    ) {
                        if (binding.btnMessageReceive.isSelected) {
                            adapter.updateList()
                        } else {
                            adapter.reloadList()
                        }
                    } else {
                        if (binding.btnMessageReceive.isSelected) {
                            adapter.setUpdating(true)
                        } else {
                            adapter.setUpdating(false)
                        }
                    }
                    // Search text alone selects SEARCH; a filter with empty text keeps the tab's
                    // own view type.
                    if (searchText.isNotEmpty()) {
                        adapter.viewType = NavigationTarget.SEARCH
                    } else if (binding.btnMessageReceive.isSelected) {
                        adapter.viewType = NavigationTarget.MESSAGE_RECEIVE
                    } else {
                        adapter.viewType = NavigationTarget.MESSAGE_SEND
                    }
                    loading = false
                }

                4 -> {
                    // The same request choice as loadMore, but with base key 0 instead of the last
                    // item's key.
                    if (binding.btnMessageReceive.isSelected) {
                        if (MessageFilter.All == readSortType()
                            && TextUtils.isEmpty(searchText)
                        ) {
                            MessageDispatcher.getInstance().requestReceiveList(0, "Low")
                        } else {
                            val query =
                                MessageQuery(readSortType(), 0, searchText)
                            MessageDispatcher.getInstance().searchReceiveList(query)
                        }
                    } else {
                        if (MessageFilter.All == readSortType()
                            && TextUtils.isEmpty(searchText)
                        ) {
                            MessageDispatcher.getInstance().requestSendList(0, "Low")
                        } else {
                            val query =
                                MessageQuery(readSortType(), 0, searchText)
                            MessageDispatcher.getInstance().searchSendList(query)
                        }
                    }
                    binding.lvMessageList.scrollToPosition(0)
                    loading = false
                }

                302 -> {
                    // If searchText is already empty the TextWatcher returns at once. Otherwise it
                    // schedules the usual delayed redraw or search.
                    binding.searchView.etSearch.setText("")
                }

                304 -> {
                    // Leaves selection mode; clearSelection does nothing outside it.
                    clearSelection()
                }

                13 -> {
                    // Requests the next page from the last item of the list for the current tab
                    // and filter.
                    loadMore()
                }
            }
        }
    }
}
