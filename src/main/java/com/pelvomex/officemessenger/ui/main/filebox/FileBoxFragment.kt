/*
 * Shows the user's received and sent files in a two-tab list, with text search, a file-type filter
 * and paging as the list is scrolled. Tab clicks, typed search text and a filter chosen in the
 * dialog all lead to one of two outcomes. With no search text and the filter set to All, the
 * adapter is refreshed from its plain list. Otherwise a MessageDispatcher search is sent, starting
 * at key 0. Scrolling near the end asks for the next page, keyed by the last listed item's
 * fileKey. Results come back as FileEvent posts on EventBus, which are turned into FileBoxHandler
 * messages on the main looper; these refresh the adapter and clear isLoading. The chosen filter is
 * kept in the ivFilter view's tag and the search text in filterText, and every path reads binding,
 * so nothing may run before onCreateView.
 */
package com.pelvomex.officemessenger.ui.main.filebox

import android.app.Dialog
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
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.FileFilter
import com.pelvomex.officemessenger.constants.FilterItem
import com.pelvomex.officemessenger.constants.MessageSearch
import com.pelvomex.officemessenger.databinding.FileBoxBinding
import com.pelvomex.officemessenger.sync.MessageDispatcher
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.FileEvent
import com.pelvomex.officemessenger.projectlib.file.FileView
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.fileexplorer.FileExplorerAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Lists files for the current tab and opens a per-file menu dialog when an item is tapped; long
 * taps do nothing.
 */
class FileBoxFragment : Fragment(), ItemActionListener<FileView> {

    private lateinit var binding    : FileBoxBinding
    private lateinit var mAdapter   : FileBoxAdapter
    /**
     * Blocks paging while a page request is pending: set true when a next-page request goes out,
     * and set back to false by handler messages 4, 400 and 7, by tab switches and by applyFilter.
     */
    private var isLoading : Boolean = false
    /**
     * Posts onto the main looper, so search and event work runs on the UI thread, where views may
     * be touched.
     */
    private val  msgHandler: FileBoxHandler
    /**
     * Holds the last search text acted on; afterTextChanged compares against it, so setting the
     * same text again does not queue a search.
     */
    private var filterText: String = ""

    init {
        msgHandler = FileBoxHandler(Looper.getMainLooper())
        if (::binding.isInitialized) {
            binding.cSearch.etSearch.setText("")
            filterText = ""
        }
    }

    /**
     * The isSelected state of the receive and send views is the only record of the current tab;
     * the scroll listener, applyFilter and the handler all branch on binding.receive.isSelected.
     */
    private fun switchTab(isReceiveTab: Boolean) {
        if (isReceiveTab) {
            binding.receive.isSelected = true
            binding.send.isSelected = false
            binding.receive.setTypeface(null, Typeface.BOLD)
            binding.send.setTypeface(null, Typeface.NORMAL)
            binding.cSearch.etSearch.hint = getString(R.string.FileBox_Search_Hint_Receive)
            mAdapter.updateReceivedList()
            ProjectUtil.hideKeyboard(activity)
        } else {
            binding.receive.isSelected = false
            binding.send.isSelected = true
            binding.receive.setTypeface(null, Typeface.NORMAL)
            binding.send.setTypeface(null, Typeface.BOLD)
            binding.cSearch.etSearch.hint = getString(R.string.FileBox_Search_Hint_Send)
            mAdapter.updateSentList()
        }

        // Cleared before setText("") below, so the resulting afterTextChanged sees an empty text
        // equal to filterText and schedules no search.
        filterText = ""
        isLoading = false
        // This also stores FileFilter.All in the icon tag, which resets selectedFilter along with
        // the icon.
        updateFilterIcon(FileFilter.All)

        binding.recyclerView.scrollToPosition(0)
        binding.cSearch.etSearch.setText("")
        ProjectUtil.hideKeyboard(activity)
        mAdapter.notifyDataSetChanged()
    }

    private fun setupViews() {

        binding.cSearch.btnFilter.visibility = View.VISIBLE
        binding.cSearch.etSearch.setText("")
        binding.cSearch.etSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Shows the clear button only while there is text, and queues a search only when the
            // text differs from filterText.
            override fun afterTextChanged(text: Editable) {

                val tmpText = text.toString()

                binding.cSearch.ivClear.visibility = if (tmpText.isEmpty()) View.GONE else View.VISIBLE
                LogHelper.logDebug(tmpText)
                if (tmpText != filterText) {
                    filterText = tmpText
                    // search is started after a short pause in typing
                    msgHandler.removeMessages(4)
                    msgHandler.sendEmptyMessageDelayed(4, 300)
                }
            }
        })

        binding.cSearch.ivClear.setOnClickListener    { v -> clearSearch(v) }
        binding.receive.setOnClickListener        { v -> selectReceiveTab(v) }
        binding.send.setOnClickListener           { v -> selectSendTab(v) }
        binding.cSearch.btnFilter.setOnClickListener { v -> onFilterClick(v) }

        mAdapter = FileBoxAdapter(this)
        // The tag must hold a FileFilter before selectedFilter is first read; performClick below
        // already reads it through switchTab.
        binding.cSearch.ivFilter.tag = FileFilter.All
        binding.cSearch.ivFilter.visibility = View.VISIBLE
        binding.recyclerView.addDivider()
        binding.recyclerView.adapter = mAdapter
        // Loads the next page when the user scrolls near the end of the list.
        binding.recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                val totalCount = mAdapter.itemCount
                // Paging fires when lastVisible + 2 > totalCount - 2. With 20 items the threshold
                // is 18, so it fires once the last completely visible index reaches 17.
                val threshold = totalCount - 2
                if (totalCount > 0) if (lastVisible + 2 > threshold) if (!isLoading) {
                    val stList: MutableList<FileView>
                    // In search or filter mode the loaded items are in SessionState.doneTasks.
                    // Otherwise received items are in activeTasks and sent items in waitingTasks.
                    if (filterText.isNotEmpty()  || selectedFilter !== FileFilter.All) {
                        stList = SessionState.doneTasks
                    } else {
                        stList = if (binding.receive.isSelected) {
                            SessionState.activeTasks
                        } else {
                            SessionState.waitingTasks
                        }
                    }

                    // Needs a live connection and at least one item, because the last item gives
                    // the key where the next page starts.
                    if (MessageDispatcher.getInstance().isConnected() && stList.size != 0) {
                        isLoading = true
                        val lastKey = if (stList[stList.size - 1].fileKey != 0L) stList[stList.size - 1].fileKey else 0L
                        if (binding.receive.isSelected) {
                            // A plain page request is sent with "Low". A search page carries the
                            // filter, the last key and the search text in a MessageSearch.
                            if (FileFilter.All == selectedFilter && TextUtils.isEmpty(filterText)) {
                                MessageDispatcher.getInstance().loadReceived(lastKey, "Low")
                            } else {
                                val sKeyword = MessageSearch(selectedFilter, lastKey, filterText)
                                MessageDispatcher.getInstance().searchReceived(sKeyword)
                            }
                        } else {
                            if (FileFilter.All == selectedFilter && TextUtils.isEmpty(filterText)) {
                                MessageDispatcher.getInstance().loadSent(lastKey, "Low")
                            } else {
                                val sKeyword = MessageSearch(selectedFilter, lastKey, filterText)
                                MessageDispatcher.getInstance().searchSent(sKeyword)
                            }
                        }
                    }
                }
            }
        })

        // Simulates a tap on the receive tab, so the fragment opens on received files with the
        // search and filter reset.
        binding.receive.performClick()

    }

    private fun clearSearch(v: View) {
        binding.cSearch.etSearch.setText("")
    }

    private fun selectReceiveTab(v: View) {
        switchTab(true)
    }

    private fun selectSendTab(v: View) {
        switchTab(false)
    }


    private fun onFilterClick(v: View) {
        showFilterDialog()
    }

    /**
     * Offers the filter choices by label. The selected label comes back as a string, which
     * applyFilter maps to a FileFilter by comparing it with the same string resources.
     */
    private fun showFilterDialog() {
        val stList = ArrayList<FilterItem>()
        stList.add(FilterItem(resources.getString(R.string.filter_all), R.drawable.mes_ic_filter_all))
        stList.add(FilterItem(resources.getString(R.string.filter_ppt), R.drawable.s_file_ppt))
        stList.add(FilterItem(resources.getString(R.string.filter_doc), R.drawable.s_file_word))
        stList.add(FilterItem(resources.getString(R.string.filter_xls), R.drawable.s_file_xls))
        stList.add(FilterItem(resources.getString(R.string.filter_hwp), R.drawable.s_file_han))
        stList.add(FilterItem(resources.getString(R.string.filter_pdf), R.drawable.s_file_pdf))
        stList.add(FilterItem(resources.getString(R.string.filter_txt), R.drawable.s_file_txt))
        stList.add(FilterItem(resources.getString(R.string.filter_img), R.drawable.s_file_img))
        stList.add(FilterItem(resources.getString(R.string.filter_etc), R.drawable.s_file_etc))

        // The arrow turns to 180 degrees while the dialog is open, and the dismiss listener turns
        // it back to 0.
        val dialog: Dialog = ProjectDialogs.showContactChooser({ selectedValue: String? -> applyFilter(selectedValue) }, activity, stList)
        binding.cSearch.ivArrow
                .animate()
                .rotation(180f)
                .start()

        dialog.setOnDismissListener { dialogInterface: DialogInterface? -> resetFilterArrow(dialogInterface) }
    }

    /**
     * Matching is by label text, so any value that matches no resource, including null, falls
     * through to FileFilter.ETC.
     */
    private fun applyFilter(filter: String?) {
        val selected: FileFilter = when (filter) {
            resources.getString(R.string.filter_all) -> FileFilter.All
            resources.getString(R.string.filter_ppt) -> FileFilter.PPT
            resources.getString(R.string.filter_doc) -> FileFilter.DOC
            resources.getString(R.string.filter_xls) -> FileFilter.XLS
            resources.getString(R.string.filter_hwp) -> FileFilter.HWP
            resources.getString(R.string.filter_pdf) -> FileFilter.PDF
            resources.getString(R.string.filter_txt) -> FileFilter.TXT
            resources.getString(R.string.filter_img) -> FileFilter.IMG
            else -> FileFilter.ETC
        }
        updateFilterIcon(selected)

        // Empties the stored search results, so a new search starts from key 0 instead of adding
        // to old results.
        SessionState.doneTasks = ArrayList()
        // selectedFilter reads the tag that updateFilterIcon has just set, so it is the newly
        // chosen filter.
        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
            if (binding.receive.isSelected) mAdapter.updateReceivedList() else mAdapter.updateSentList()

        } else {
            // When disconnected this returns early, which leaves isLoading and the scroll position
            // unchanged.
            if (!MessageDispatcher.getInstance().isConnected()) return
            if (binding.receive.isSelected) {
                val sKeyword = MessageSearch(selectedFilter, 0L, filterText)
                MessageDispatcher.getInstance().searchReceived(sKeyword)
            } else {
                val sKeyword = MessageSearch(selectedFilter, 0L, filterText)
                MessageDispatcher.getInstance().searchSent(sKeyword)
            }
        }
        isLoading = false
        binding.recyclerView.scrollToPosition(0)
    }


    private fun resetFilterArrow(dialog: DialogInterface?) {
        binding.cSearch.ivArrow
                .animate()
                .rotation(0f)
                .start()
    }

    /**
     * Besides drawing the icon, this writes the filter into the view's tag, which is where
     * selectedFilter reads the current filter.
     */
    private fun updateFilterIcon(filter: FileFilter) {
        when (filter) {
            FileFilter.All -> binding.cSearch.ivFilter.setImageResource(R.drawable.mes_ic_filter_all)
            FileFilter.PPT -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_ppt)
            FileFilter.DOC -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_word)
            FileFilter.XLS -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_xls)
            FileFilter.HWP -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_han)
            FileFilter.PDF -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_pdf)
            FileFilter.TXT -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_txt)
            FileFilter.IMG -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_img)
            FileFilter.ETC -> binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_etc)
            else -> {
                binding.cSearch.ivFilter.setImageResource(R.drawable.s_file_etc)
            }
        }
        binding.cSearch.ivFilter.tag = filter
    }

    /**
     * Casts the icon tag on every read, so it depends on the tag having been set in setupViews or
     * by updateFilterIcon.
     */
    private val selectedFilter: FileFilter
        get() = binding.cSearch.ivFilter.tag as FileFilter

    /**
     * Opens a menu dialog for the tapped file under the fragment tag "Modal".
     */
    override fun onItemClick(stData: FileView) {
        val dialog = FileBoxMenuDialog(stData)
        dialog.show(parentFragmentManager, "Modal")
    }

    override fun onItemLongClick(stData: FileView) {
        //not use
    }

    /**
     * Message 4 comes from the search delay; messages 400 and 7 come from FileEvent posts. The
     * looper must not be null, because of the !! on it.
     */
    inner class FileBoxHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // delayed search after the search text changed
                4 -> {
                    // Uses the same choice as applyFilter: a plain refresh with no search text and
                    // the All filter, otherwise a new search from key 0.
                    if (binding.receive.isSelected) {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateReceivedList()
                        } else {
                            // Returning here skips the isLoading reset and the scroll to the top
                            // below.
                            if (!MessageDispatcher.getInstance().isConnected()) return
                            val sKeyword = MessageSearch(selectedFilter, 0L, filterText)
                            MessageDispatcher.getInstance().searchReceived(sKeyword)
                        }
                    } else {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateSentList()
                        } else {
                            if (!MessageDispatcher.getInstance().isConnected()) return
                            val sKeyword = MessageSearch(selectedFilter, 0L, filterText)
                            MessageDispatcher.getInstance().searchSent(sKeyword)
                        }
                    }
                    isLoading = false
                    binding.recyclerView.scrollToPosition(0)
                }

                // event value > 0: refresh the list and keep the scroll position
                400 -> {
                    // Redraws from the plain tab list or from the search results, depending on
                    // whether search text or a filter is active, and leaves the scroll position as
                    // it was.
                    if (binding.receive.isSelected) {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateReceivedList()
                        } else {
                            mAdapter.showSearchList()
                        }
                    } else {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateSentList()
                        } else {
                            mAdapter.showSearchList()
                        }
                    }
                    isLoading = false
                }

                // event value == -1: refresh the list and scroll to the top
                7 -> {
                    // Same refresh as message 400, followed by a scroll back to the first item.
                    if (binding.receive.isSelected) {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateReceivedList()
                        } else {
                            mAdapter.showSearchList()
                        }
                    } else {
                        if (filterText.isEmpty() && selectedFilter === FileFilter.All) {
                            mAdapter.updateSentList()
                        } else {
                            mAdapter.showSearchList()
                        }
                    }
                    isLoading = false
                    binding.recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    companion object {
        /**
         * Filled by the first read of INSTANCE; later reads return that same fragment.
         */
        private var instance: FileBoxFragment? = null


        // 싱글톤 객체
        val  INSTANCE: FileBoxFragment?
            get() {
                if (instance == null) {
                    instance = FileBoxFragment()
                }
                return instance
            }
    }

    /**
     * Adds the main_file_box menu items. This runs because onCreateView calls
     * setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_file_box, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Every click, scroll and handler path reads binding, so it must be inflated here before
        // setupViews wires them.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_filebox, container, false)
        setupViews()

        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Paired with the registration in onViewCreated, so events are received only while a view and
     * binding exist. The isRegistered checks prevent a second registration when the view is
     * recreated, which EventBus would reject.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; it only posts handler
     * messages, leaving the view work to the main looper.
     */
    @Subscribe
    @Suppress("unused")
    fun onEventBackgroundThread(eEvent: FileEvent) {
        // A value above 0 maps to message 400 (refresh and keep the position), 0 maps to message
        // 6, and -1 maps to message 7 (refresh and scroll to the top). Other negative values post
        // nothing.
        when {
            eEvent.value > 0 -> {
                msgHandler.sendEmptyMessage(400)
            }
            eEvent.value == 0L -> {
                msgHandler.sendEmptyMessage(6)
            }
            eEvent.value == -1L -> {
                msgHandler.sendEmptyMessage(7)
            }
        }
    }

    /**
     * The file-view action opens FileExplorerAct in check mode with an empty folder name. The
     * superclass result is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.action_file_view) {
            val intent = Intent(activity, FileExplorerAct::class.java)
            intent.putExtra(ExtraKey.IS_CHECK_MODE.name, true)
            intent.putExtra(ExtraKey.FOLDER_NAME.name, "")
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)

    }
}
