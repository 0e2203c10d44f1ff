/*
 * Shows the organization drawer as a plain browsing screen: choices and the two id lists are
 * cleared, and selecting a user opens a profile dialog. An options menu entry opens a popup of
 * cached groups; choosing one stores its index, refreshes the first tab title and posts
 * MessageEvent(2100). EventBus events from any thread are turned into messages for a main-looper
 * handler, which does the UI work. A list callback gives every drawer view pushed onto viewStack
 * this fragment as its OnOrgListener; the callback and the EventBus registration are set up with
 * the view and removed in onDestroyView.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.ObservableList
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageEvent
import com.pelvomex.officemessenger.projectlib.data.TimeValue
import com.pelvomex.officemessenger.ui.main.MainAct
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog
import com.pelvomex.officemessenger.ui.selectMember.MemberSelectionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrganizationFragment : OrganizationDrawerFragment(null, null, false),
    OnOrgListener {

    /**
     * Bound to the main looper, so messages queued from EventBus handlers on other threads are
     * handled on the UI thread.
     */
    private val uiHandler = DrawerHandler(Looper.getMainLooper())
    private var orgListCallback: ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>>? = null
    override fun createSelectOptions(): MemberSelectionListener? = null

    /**
     * Clearing both inherited id lists keeps this screen from starting with preset primary or
     * secondary ids.
     */
    init {
        primaryIds = null
        secondaryIds = null
    }


    /**
     * A selected user item must have a relation, or the !! throws; the dialog receives both its
     * member key and its relation key.
     */
    override fun onUserSelected(data: OrganizationItemData) {
        MemberProfileDialog.showDialog(parentFragmentManager, data.relation!!.memberKey, data.relation!!.relationKey,)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_organization, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_my_list -> {
                activity?.let {
                    // The popup is anchored to the action bar view that carries the menu item's
                    // id.
                    val popupMenu = PopupMenu(activity!!, activity!!.findViewById<View>(item.itemId))
                    //NOTE menu item에 대한 이벤트를 추가한다.
                    popupMenu.setOnMenuItemClickListener { item -> handleMenuItemClick(this, item) }
                    //NOTE menu item 동적으로 추가하기
                    run {
                        // Each popup item's id is the group's index in ProjectCache; null group
                        // entries are skipped, which leaves gaps in the ids.
                        for (i in 0 until ProjectCache.getGroupCount()) {
                            val groupEntry = ProjectCache.getGroup(i)
                            if (groupEntry != null) {
                                popupMenu.menu.add(0, i, 0, groupEntry.name + " " + groupEntry.key)
                            }
                        }
                    }
                    popupMenu.show()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // EventBus throws when a subscriber registers twice, so registration is skipped if a
        // previous view left it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // The callback is removed before the view goes away, so later pushes onto viewStack do not
        // call back into a fragment whose view is gone.
        orgListCallback?.let { viewStack.removeOnListChangedCallback(it) }
        orgListCallback = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }


    /**
     * The chosen item id is the group index set in onOptionsItemSelected; it is saved through
     * ChatHelper and ProjectCache before the tab title is refreshed.
     */
    private fun handleMenuItemClick(fragment: OrganizationFragment, item: MenuItem): Boolean {
        ChatHelper.saveTotalCount(item.itemId)
        ProjectCache.setTotalCount(item.itemId)
        if (fragment.activity is MainAct) {
            val mainAct = fragment.activity as MainAct?//mainAct 제어하는 변수임
            mainAct!!.updateTabTitle(0, true)
        }
        // This fragment receives its own post too, which reaches uiHandler as what 100 with obj
        // 2100.
        EventBus.getDefault().post(MessageEvent(2100))
        // Returning false reports that the click was not consumed.
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Only insertions matter here; the other list changes need no handling.
        val callback = object :
                ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>>() {
                override fun onChanged(sender: ObservableList<OrgDrawerView>) {
                }

                override fun onItemRangeChanged(
                    sender: ObservableList<OrgDrawerView>,
                    positionStart: Int,
                    itemCount: Int,
                ) {
                }

                override fun onItemRangeInserted(
                    sender: ObservableList<OrgDrawerView>,
                    positionStart: Int,
                    itemCount: Int,
                ) {
                    // Covers every inserted index, so several drawer views pushed at once each get
                    // the listener.
                    for (i in positionStart until positionStart + itemCount) {
                        sender[i].setOnOrgListener(this@OrganizationFragment)
                    }
                }

                override fun onItemRangeMoved(
                    sender: ObservableList<OrgDrawerView>,
                    fromPosition: Int,
                    toPosition: Int,
                    itemCount: Int,
                ) {
                }

                override fun onItemRangeRemoved(
                    sender: ObservableList<OrgDrawerView>,
                    positionStart: Int,
                    itemCount: Int,
                ) {
                }
            }
        orgListCallback = callback
        viewStack.addOnListChangedCallback(callback)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * With no thread mode given, EventBus runs these handlers on the posting thread, so each
     * forwards a message to uiHandler instead of touching views.
     */
    @Subscribe
    fun onEventBackgroundThread(eEvent: MessageEvent) {
        val uiMsg = uiHandler.obtainMessage()
        uiMsg.what = 100
        // All message events share what 100; obj tells type 2100 apart from every other type,
        // which is sent as 0.
        if (eEvent.type == 2100) {
            uiMsg.obj = 2100
        } else {
            uiMsg.obj = 0
        }
        uiHandler.sendMessage(uiMsg)
    }

    @Subscribe
    fun onEventBackgroundThread(memberEvent: MemberChangedEvent?) {
        // Member changes arrive as an empty message 101; the event's content is not passed on.
        uiHandler.sendEmptyMessage(101)
    }

    @Subscribe
    fun onEventBackgroundThread(timeEvent: TimeValue?) {
        // Time events become message 102 and likewise carry no payload.
        uiHandler.sendEmptyMessage(102)
    }


    companion object Factory {
        /**
         * The "isCheck" flag is stored only in the arguments bundle; this file never reads it
         * back.
         */
        fun newInstance(isCheck: Boolean): OrganizationFragment {
            val fMemberProfile = OrganizationFragment()
            val args = Bundle()
            args.putBoolean("isCheck", isCheck)
            fMemberProfile.arguments = args
            return fMemberProfile
        }
    }
}
