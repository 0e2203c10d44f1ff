/*
 * Shows a searchable contact list whose entries are built off the UI thread and filtered as the
 * user types. onCreateView creates the adapter over an empty list and starts a single-thread
 * executor that builds ContactItem entries from the cache. The entries are posted back to the UI
 * thread, where they are appended, refiltered and the main menu item is re-enabled. Typing or
 * picking a search type goes through applyFilter, which stores the query and delays filtering by
 * 300 ms through a main-looper Handler. When a selected-members list was passed in, taps toggle
 * selection in the adapter and the selection listener; otherwise a tap opens the member profile
 * dialog.
 */
package com.pelvomex.officemessenger.ui.main.contacts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.SearchType
import com.pelvomex.officemessenger.databinding.MemberListBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2
import com.pelvomex.officemessenger.ui.main.MainAct
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog
import com.pelvomex.officemessenger.ui.selectMember.MemberSelectionListener
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class SearchFragment : Fragment(), ItemActionListener<ContactItem> {
    private lateinit var binding: MemberListBinding
    private lateinit var adapter: ContactListAdapter
    /**
     * Null when no selection list was given in the arguments, and that null is what switches
     * onItemClick to showing the profile dialog.
     */
    private var selectedMembers: ArrayList<String>? = null
    /**
     * Used as the input to ChatHelper.getMemberItems when the list is built.
     */
    private var hiddenMembers: ArrayList<String >? = null
    private var selectionListener: MemberSelectionListener? = null
    /**
     * Latest query, read by the handler only when the delayed message fires, so filtering uses the
     * text at that moment rather than when it was scheduled.
     */
    private var searchText: String = ""
    /**
     * Starts at 0, so the first click always passes the 400 ms check.
     */
    private var lastClickTime: Long = 0

    /**
     * Bound to the main looper so handleMessage, which touches the adapter, runs on the UI thread
     * whoever sends the message.
     */
    private val handler:SearchHandler = SearchHandler(Looper.getMainLooper())
    /**
     * Change, insert and remove notifications each re-evaluate divider visibility; item-change and
     * move notifications are not observed.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            updateEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            updateEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            updateEmptyState()
        }
    }

    override fun onItemClick(item: ContactItem) {
        val elapsed:Long = System.currentTimeMillis() - lastClickTime
        // lastClickTime is updated even for ignored clicks, so steady fast tapping keeps being
        // ignored: taps at 0, 300 and 600 ms leave only the first one acting, because each later
        // gap is 300 ms.
        lastClickTime = System.currentTimeMillis()

        // Ignore clicks that follow the previous one within 400 ms
        if(elapsed > 400){
            if(selectedMembers == null){
                MemberProfileDialog.showDialog(parentFragmentManager, item.memberKey, item.userId)
            }else {
                // The key is turned into a string because the selection list holds strings.
                val memKey = item.memberKey.toString()
                if (selectedMembers!!.contains(memKey)) {
                    adapter.removeChecked(memKey)
                    selectionListener?.removeMember(memKey)
                } else {
                    adapter.addChecked(memKey)
                    selectionListener?.addMember(memKey, true)
                }
            }
        }
    }



    /**
     * Inner so it can reach the adapter and searchText of this fragment.
     */
    private inner class SearchHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Delayed filter request
                4 -> {
                    adapter.filter.filter(searchText)
                }
            }
        }
    }


    /**
     * Posts to the UI thread so callers on other threads can use it; does nothing while the
     * fragment has no activity.
     */
    fun refreshAdapter(){
        activity?.runOnUiThread { notifyAdapterChanged() }
    }

    companion object{
        @JvmStatic
        fun newInstance(selected: ArrayList<String>?, hidden: ArrayList<String>?, isShare:Boolean):SearchFragment{
            val frag = SearchFragment()
            val bundle = Bundle()
            selected?.let {
                bundle.putStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name, it)
            }
            hidden?.let {
                bundle.putStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name, it)
            }
            bundle.putBoolean(ExtraKey.IS_SHARE_MODE.name,isShare)
            frag.arguments = bundle
            return frag
        }
    }



    /**
     * Three states: no text hides both dividers; text with zero results shows only the top
     * divider; text with results shows only the bottom one.
     */
    private fun updateEmptyState() {
        val text = binding.searchView.etSearch.text
        if (text == null || text.isEmpty()) {
            binding.bottomDivider.visibility = View.GONE
            binding.topDivider.visibility = View.GONE
        } else {
            if (adapter.itemCount == 0) {
                binding.bottomDivider.visibility = View.GONE
                binding.topDivider.visibility = View.VISIBLE
            } else {
                binding.bottomDivider.visibility = View.VISIBLE
                binding.topDivider.visibility = View.GONE
            }
        }
    }

    /**
     * Returning false leaves the touch to the EditText, so it still gains focus and places the
     * cursor.
     */
    private fun onSearchFieldTouch(view: View, event: MotionEvent): Boolean {
        TransitionManager.beginDelayedTransition(binding.searchView.btnFilter)
        binding.searchView.btnFilter.visibility = View.VISIBLE
        binding.searchView.ivClear.visibility = View.VISIBLE
        return false
    }

    /**
     * Runs on a background executor and builds the members there. Appending to the list the
     * adapter was built with, the refilter and the menu re-enable are posted to the UI thread.
     */
    private fun loadMembersAsync(adapterData: ArrayList<ContactItem>) {
        // Runs on the executor thread, so the cache lookups in toMembers stay off the UI thread;
        // adapterData itself is only changed inside the posted block.
        val members = toMembers(hiddenMembers)
        activity?.runOnUiThread {
            // Appended in place because the adapter was built over this same list; the current
            // query is then applied to the new entries.
            adapterData.addAll(members)
            adapter.filter.filter(searchText)
            notifyAdapterChanged()
            enableMenuItem()
        }
    }

    private fun enableMenuItem() {
        MainAct.getInflateMenu()?.let {
            it.isEnabled = true
        }
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    } 

    /**
     * For ALL, the hint joins array entries from index 1 onward with ", " and skips index 0; with
     * three entries, entries 1 and 2 give "e1, e2", the trailing ", " is deleted and the search
     * hint string is appended after a space.
     */
    private fun updateSearchType(filter: SearchType) {
        val typeItems = resources.getStringArray(R.array.Organization_Search_Hint_Array)
        val builder:StringBuilder = StringBuilder()
        if (filter === SearchType.ALL) {
            binding.searchView.typeLabel.text = SearchType.ALL.toString()
            for (x in 1 until typeItems.size) {
                builder.append(typeItems[x]).append(", ")
            }
            builder.delete(builder.toString().length - 2, builder.toString().length)
        } else {
            builder.append(filter.toString())
        }

        builder.append(" ").append(getString(R.string.Organization_Search_Hint))

        binding.searchView.typeLabel.text = filter.toString()
        binding.searchView.etSearch.hint = builder.toString()
        // Only sets the type; scheduling a refilter is left to applyFilter.
        adapter.filterType = filter
    }

    /**
     * A null filter means a text-only change from the watcher, which always reschedules. Otherwise
     * a refilter is scheduled when the type differs by identity or the text differs. Removing the
     * pending message leaves only the last change in any 300 ms run: typing a, ab, abc 100 ms
     * apart filters once, 300 ms after abc, with "abc".
     */
    private fun applyFilter(filter: SearchType?, text: String) {
        if (filter == null || adapter.filterType !== filter || searchText != text) {
            if (filter != null) {
                adapter.filterType = filter
            }
            searchText = text
            handler.removeMessages(4)
            handler.sendEmptyMessageDelayed(4, 300)
        }
    }


    /**
     * Builds items through ChatHelper from the given keys, then overwrites their fields from the
     * cached member with the same key and from cache and category lookups.
     */
    private fun toMembers(portraits:ArrayList<String>?): ArrayList<ContactItem> {
        val result = ChatHelper.getMemberItems(portraits)
        for (member in result) {
            val mem:OrganizationMemberData2 = ProjectCache.getMember(member.memberKey)

            member.memberId = mem.memberId
            member.isInOffice = mem.isInOffice
            member.isBot = mem.isBot
            member.memberName = mem.statusLabel
            member.initial = mem.initial
            member.email = mem.email
            member.mobilePhone = mem.mobilePhone
            member.stateMessage = mem.stateMessage
            member.telePhone = mem.telePhone
            member.profile = mem.state
            member.isProfile = mem.isProfile
            member.isProfileRequested = mem.isProfileRequested
            member.isPendingRefresh = mem.isPendingRefresh
            member.nickname = ProjectCache.getOrgName(member.createTime)
            member.signature = ProjectCache.getNickname(member.updateTime)
            member.userId = member.userId
            member.groupId = member.groupId
            member.position = ProjectUtil.getCategoryPath(member.groupId)
            member.state = mem.state

            var avatar = StringBuilder()
            var title = StringBuilder()
            // Each entry's sequence gives the next id. The walk stops on a negative id, a missing
            // entry or a thrown lookup, and visited names and titles are concatenated without
            // separators. For example, group 5 whose entry has sequence 2, whose entry has
            // sequence -1, appends two names and two titles.
            var id = member.groupId
            // Walk up the group chain until no entry is found
            while (id > -1) {
                try {
                    val orgMember: OrganizationMemberData? = ProjectCache.getMemberList(0).get(id)
                    if (orgMember != null) {
                        avatar.append(orgMember.displayName)
                        title.append(orgMember.title)
                        id = orgMember.sequence
                    } else break
                } catch (se: java.lang.Exception) {
                    break
                }
            }

            member.department = title.toString()
            member.avatarUrl = avatar.toString()

        }

        return result
    }

    private fun setupListeners(){
        // Sets the hint and the adapter's filter type before the text watcher is attached.
        updateSearchType(SearchType.ALL)
        binding.searchView.btnFilter.setOnClickListener { view -> onOptionsClick(view) }
        binding.searchView.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                applyFilter(null, s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
        binding.searchView.ivClear.setOnClickListener { view -> onClearClick(view) }
        binding.searchView.etSearch.setOnTouchListener { view,event ->
            onSearchFieldTouch(view,event)
        }
    }

    /**
     * The arrow turns to 180 degrees while the popup is open and back in onPopupDismiss. Item ids
     * are the ordinals, so onPopupItemClick maps them back with fromOrdinal.
     */
    private fun onOptionsClick(view: View) {
        binding.searchView.ivArrow.animate().rotation(180f).start()
        val menu = PopupMenu(activity!!, view)
        menu.setOnMenuItemClickListener {
            item -> onPopupItemClick(item)
        }
        val count = SearchType.lookup.count
        if (count > 0) {
            for (x in 0 until count) {
                menu.menu.add(0, x, 0, SearchType.lookup.fromOrdinal(x).toString())
            }
        }
        menu.show()
        menu.setOnDismissListener {
            menu -> onPopupDismiss(menu)
        }
    }

    private fun onPopupItemClick(item:MenuItem):Boolean{
        val filter = SearchType.lookup.fromOrdinal(item.itemId)
        // applyFilter must run before updateSearchType, which writes adapter.filterType itself. In
        // the other order the type check would find the types equal, and with unchanged text no
        // refilter would be scheduled.
        applyFilter(filter, binding.searchView.etSearch.text.toString())
        updateSearchType(SearchType.lookup.fromOrdinal(item.itemId))
        return false
    }

    private fun onPopupDismiss(menu: PopupMenu) {
        binding.searchView.ivArrow.animate().rotation(0f).start()
    }

    private fun onClearClick(view:View) {
        // Clearing the text fires the watcher, which schedules a refilter with an empty query.
        binding.searchView.etSearch.setText("")
        binding.searchView.btnFilter.visibility = View.GONE
        binding.searchView.ivClear.visibility = View.GONE
        // Hiding the keyboard and clearing focus wait for the next animation frame.
        binding.searchView.btnFilter.postOnAnimation { clearFocusDelayed() }
        view.clearFocus()
    }

    private fun clearFocusDelayed() {
        ProjectUtil.hideKeyboard(activity)
        binding.searchView.etSearch.clearFocus()
        updateSearchType(SearchType.ALL)
    }

    /**
     * Long clicks have no action here.
     */
    override fun onItemLongClick(stData: ContactItem) {
    }

    fun setSelectionListener(listener: MemberSelectionListener?) {
        selectionListener = listener
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The adapter is created before setupListeners because updateSearchType writes its filter
        // type. The observer is registered before data arrives, so the later insert updates the
        // dividers.
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_search_view, container, false)

        selectedMembers = arguments?.getStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name)
        hiddenMembers = arguments?.getStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name)

        val adapterData = arrayListOf<ContactItem>()
        adapter = ContactListAdapter(this@SearchFragment,adapterData,selectedMembers)
        setupListeners()
        adapter.filter.filter(searchText)
        adapter.registerAdapterDataObserver(adapterObserver)
        binding.recyclerView.adapter = adapter
        val executor: Executor = Executors.newSingleThreadExecutor()
        executor.execute{
            loadMembersAsync(adapterData)
        }
        (executor as java.util.concurrent.ExecutorService).shutdown()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed in onDestroy, not when the view is destroyed.
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }


}
