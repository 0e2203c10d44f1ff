/*
 * Shows the extra-menu tab as a grid backed by EtcAdapter. onCreateView fills the button list once
 * from buildItemList and the link list from ChatHelper, picks a column count, and attaches the
 * adapter and layout manager; the button list and column count are not rebuilt afterwards. Between
 * onViewCreated and onDestroyView the fragment is subscribed to EventBus. Its three subscribers
 * only post message codes to a main-looper handler, which then reloads links or refreshes rows on
 * the UI thread.
 */
package com.pelvomex.officemessenger.ui.main.etc

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.common.LogHelper
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ListItemType
import com.pelvomex.officemessenger.constants.MenuRowType
import com.pelvomex.officemessenger.databinding.CommonRecylceViewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent
import com.pelvomex.officemessenger.projectlib.member.LinkData
import com.pelvomex.officemessenger.ui.main.setting.SettingAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EtcFragment : Fragment() {
    companion object {
        fun newInstance(): EtcFragment = EtcFragment()
    }


    private lateinit var binding: CommonRecylceViewBinding
    private lateinit var mAdapter: EtcAdapter

    /**
     * Bound to the main looper so events posted from any thread end up touching the adapter on the
     * UI thread.
     */
    private val handler = MsgHandler(Looper.getMainLooper())

    /**
     * Both lists are handed to EtcAdapter by reference; the adapter refills list in place when it
     * reloads.
     */
    private val buttonList = ArrayList<LinkData>()
    private val list = ArrayList<LinkData>()
    /**
     * Replaced in onCreateView before the adapter and layout manager are built.
     */
    private var spanCount: Int = 1

    private fun setupGridLayout() {
        val manager = GridLayoutManager(activity, spanCount)
        // Only button cells take one column; the profile, status, link header and link rows span
        // the whole width, so each of them starts a new grid row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when {
                    mAdapter.getItemViewType(position) == MenuRowType.HEADER.ordinal -> spanCount
                    mAdapter.getItemViewType(position) == MenuRowType.BUTTON.ordinal -> 1
                    else -> spanCount
                }
            }
        }
        binding.recyclerView.layoutManager = manager
    }

    private fun buildItemList(): ArrayList<LinkData> {

        val itemList = ArrayList<LinkData>()
        // MYNOTE and NOTICE are always added, so the list has at least two entries and the column
        // count derived from it is never zero.
        itemList.add(LinkData(ListItemType.MYNOTE))
        if (SessionState.isCancelled()) {
            itemList.add(LinkData(ListItemType.JESTI_VIDEO))
        }
        itemList.add(LinkData(ListItemType.NOTICE))
        // REMOTE is added only when PS_MESSENGER sits at ordinal 1 of ProductType.
        if (ProductType.PS_MESSENGER.ordinal === 1)
            itemList.add(LinkData(ListItemType.REMOTE))
        // Button links from ChatHelper follow the fixed entries.
        itemList.addAll(ChatHelper.getButtonLinks())
        return itemList
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_etc, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.common_recylce_view, container, false)

        buttonList.clear()
        buttonList.addAll(buildItemList())
        list.clear()
        list.addAll(ChatHelper.getLinkList())

        // Columns equal the button count, capped at 4; for example, 3 buttons give 3 columns, and
        // 6 buttons give 4 columns, which EtcAdapter pads to 8 cells.
        spanCount = if (buttonList.size < 4) buttonList.size else 4

        // The adapter and grid are set up only when the fragment is attached to an activity.
        activity?.let {
            mAdapter = EtcAdapter(it, buttonList, list, spanCount)
            binding.recyclerView.adapter = mAdapter
            setupGridLayout()
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so events stop arriving once the view is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row each time the fragment returns to the foreground.
        mAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    inner class MsgHandler(looper: Looper?) :
            Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            LogHelper.logDebug("ETCFrag :msgWhat")
            val msgWhat = msg.what
            // 11 reloads the link list, 500 refreshes all visible rows
            when (msgWhat) {
                11     -> {
                    // Code 11 re-applies the layout manager and reloads links; reloadList already
                    // notifies, so the extra notify redraws a second time.
                    setupGridLayout()
                    mAdapter.reloadList()
                    mAdapter.notifyDataSetChanged()
                }

                500       -> {
                    // Code 500 only rebinds existing rows without changing counts, so it cannot
                    // reflect rows being added or removed.
                    if (mAdapter.itemCount > 0) mAdapter.notifyItemRangeChanged(0,
                            mAdapter.itemCount)
                }
            }
        }
    }

    @Subscribe
    fun onEventBackgroundThread(event: RefreshEvent?) {
        handler.sendEmptyMessage(500)
    }

    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent?) {
        // Member changes and unread-count changes both lead to a full link reload through code 11.
        handler.sendEmptyMessage(11)
    }

    @Subscribe
    fun onEventBackgroundThread(event: UnreadCountEvent?) {
        handler.sendEmptyMessage(11)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_setting) {
            // The settings action opens SettingAct; any other item goes straight to the
            // superclass.
            startActivity(Intent(context, SettingAct::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

}
