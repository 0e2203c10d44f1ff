/*
 * Shows a searchable, paged list of rooms for the share screen and hands the tapped room to
 * shareCallback. Rows come from RoomListAdapter through refreshList, which is given how many rows
 * to show: 20 at first, 20 more each time the list is scrolled near its end, and the current count
 * when a reload is needed. EventBus events and search typing never touch the adapter directly;
 * they post integer codes to uiHandler, and handleMessage acts on those same codes. The EventBus
 * subscription lasts from onViewCreated to onDestroyView.
 */
package com.pelvomex.officemessenger.ui.share

import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.databinding.FragmentRoomlistBinding
import com.pelvomex.officemessenger.databinding.TabPagerBinding
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.chat.RoomListAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoomListFragment : Fragment(), ItemActionListener<ChatMessage>
{
    /**
     * Null until setUiHandler is called, and every code in this class is posted through it.
     */
    private var uiHandler : BaseActivity<BaseViewModel, TabPagerBinding>.UiHandler? = null
    private lateinit var binding: FragmentRoomlistBinding
    private lateinit var mAdapter : RoomListAdapter
    /**
     * Set once a page request adds no rows, which stops further paging until the view is rebuilt
     * or a new search runs.
     */
    private var isAllLoaded = false
    /**
     * Last keyword sent for searching, so unchanged text, such as setText("") on an already empty
     * field, posts nothing.
     */
    private var searchText = ""
    /**
     * Receives the room chosen in onItemClick.
     */
    var shareCallback : ShareCallback? = null

    companion object {
        fun newInstance(): RoomListFragment {
            return RoomListFragment()
        }
    }

    private fun setupViews() {
        searchText = ""
        binding.searchLayout.etSearch.setText("")
        binding.searchLayout.etSearch.hint = getString(R.string.Chat_Room_Search_Hint)
        binding.searchLayout.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                val keyword = editable.toString()
                // Runs before the equality check so the clear button matches the field even when
                // no search is posted.
                binding.searchLayout.ivClear.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                if(keyword == searchText)
                    return

                searchText = keyword
                // debounce the room search
                uiHandler?.removeMessages(4)
                // Typing three letters within 300 ms cancels the first two posts, so only one
                // search, for the full keyword, runs 300 ms after the last key.
                uiHandler?.sendEmptyMessageDelayed(4, 300)
            }
        })
        binding.searchLayout.ivClear.setOnClickListener {
            clearSearchText()
        }

        mAdapter = RoomListAdapter(this, true)
        // The first page holds 20 rows.
        mAdapter.refreshList(20)

        binding.recyclerView.adapter = mAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val bottom = lm.findLastCompletelyVisibleItemPosition()
                val total = mAdapter.itemCount
                // With 20 rows t2 is 18, so bottom + 2 > 18 holds once row 17 (of 0 to 19) or a
                // later one is fully visible.
                val t2 = total -2
                // An empty list, such as a search with no matches, never triggers paging.
                if(total<=0)
                    return

                // load the next page when the end of the list is reached
                if(bottom+2>t2 && !isAllLoaded) {
                    val shown = mAdapter.itemCount
                    mAdapter.refreshList(shown+20)
                    // itemCount is read right after refreshList; if asking for 40 still leaves 20
                    // rows, no more rooms exist and paging stops.
                    isAllLoaded = shown == mAdapter.itemCount
                }
            }
        })
        // Each rebuilt view starts with paging enabled.
        isAllLoaded=false
    }

    private fun clearSearchText()
    {
        binding.searchLayout.etSearch.setText("")
    }

    override fun onItemClick(stData : ChatMessage)
    {
        // The tapped row's ChatMessage is passed on as the chosen room.
        shareCallback?.onRoomListLoaded(stData)
    }
    /**
     * Emptying the field posts a search for the empty keyword through the watcher unless
     * searchText is already empty; the adapter's selection is then dropped.
     */
    fun clearAll()
    {
        binding.searchLayout.etSearch.setText("")
        mAdapter.clearSelection()
    }
    /**
     * Reloads the rows already shown (at least 20), as the refresh codes of handleMessage do; a
     * page whose view is not built yet has nothing to reload.
     */
    fun reloadRooms()
    {
        if (::mAdapter.isInitialized)
            mAdapter.refreshList(if (mAdapter.itemCount < 20) 20 else mAdapter.itemCount)
    }
    fun setUiHandler(m_uiHandler: BaseActivity<BaseViewModel, TabPagerBinding>.UiHandler)
    {
        uiHandler = m_uiHandler
    }
    override fun onItemLongClick(stData : ChatMessage)
    {
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_roomlist, container, false)
        setupViews()
        return binding.root
    }
    override fun onDestroyView()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onEventBackgroundThread(event: ConnectEvent?)
    {
        uiHandler?.sendEmptyMessage(200)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // The isRegistered checks keep register and unregister paired when the view is created or
        // destroyed more than once.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }
    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent?)
    {
        uiHandler?.sendEmptyMessage(101)
    }
    @Subscribe
    fun onEventBackgroundThread(event: RoomAvatarChangedEvent?)
    {
        uiHandler?.sendEmptyMessage(202)
    }
    @Subscribe
    fun onEventBackgroundThread(event: ChatStatusEvent?)
    {
        uiHandler?.sendEmptyMessage(203)
    }
    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageReceivedEvent)
    {
        //룸들을 새로 갱신한다.
        val key = eEvent.nRoomKey
        // Code 201 carries the room key in obj.
        val message = uiHandler?.obtainMessage()
        message?.what = 201
        message?.obj = key
        uiHandler?.sendMessage(message!!)
    }
    /**
     * Codes 200, 201, 202 and 203 all reload the current row count, never fewer than 20, so loaded
     * pages stay visible; 201's room key in obj is not read here. With 45 rows shown this calls
     * refreshList(45), and with 8 rows after a search it calls refreshList(20).
     */
    fun handleMessage(msg: Message) {
        when (msg.what) {
            200 -> {
                if(mAdapter.itemCount<20) {
                    mAdapter.refreshList(20)
                } else {
                    mAdapter.refreshList(mAdapter.itemCount)
                }
            }
            101 -> {
                // Rebinds the existing rows without asking refreshList for a new count.
                mAdapter.notifyDataSetChanged()
            }
            201 -> {
                if(mAdapter.itemCount<20) {
                    mAdapter.refreshList(20)//마지막 값 업데이트 하도록 다시 부른다.
                } else {
                    mAdapter.refreshList(mAdapter.itemCount)//마지막 값 업데이트 하도록 다시 부른다.
                }
            }
            202 -> {
                if(mAdapter.itemCount<20) {
                    mAdapter.refreshList(20)
                } else {
                    mAdapter.refreshList(mAdapter.itemCount)
                }
            }
            203 -> {
                if(mAdapter.itemCount<20) {
                    mAdapter.refreshList(20)
                } else {
                    mAdapter.refreshList(mAdapter.itemCount)
                }
            }
            4 -> {
                // A new keyword can return a shorter list, so paging is enabled again for it.
                isAllLoaded=false
                mAdapter.search(searchText)
            }
        }
    }
}
