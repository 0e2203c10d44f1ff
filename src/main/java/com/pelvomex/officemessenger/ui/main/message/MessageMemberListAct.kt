package com.pelvomex.officemessenger.ui.main.message

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.callback.IntCallback
import com.pelvomex.officemessenger.constants.DeliveryType
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent
import com.pelvomex.officemessenger.sync.MessageDispatcher
import org.greenrobot.eventbus.Subscribe

/**
 * Shows the members of one message. Only the SEND list can be edited, and only it is returned as
 * the activity result.
 */
class MessageMemberListAct : BaseActivity<BaseViewModel, ActivityRecyclerviewBinding>(BaseViewModel::class.java) {

    private var messageKey: Long = 0
    private var memberListType: DeliveryType = DeliveryType.NONE
    private var members = ArrayList<String>()
    private lateinit var adapter: MemberListAdapter

    override val titleRes: Int
        get() = R.string.empty

    override val layoutRes: Int
        get() = R.layout.activity_recyclerview

    /**
     * Code 101 only redraws the rows. Code 3 reloads the list for the current type. Both are
     * posted from onCreate and the event handlers, so the adapter is only touched on the handler's
     * thread.
     */
    override fun handleUiMessage(msg: Message) {
        when (msg.what) {
            101 -> {
                adapter.notifyDataSetChanged()
            }

            3 -> {
                refreshView()
            }
        }
    }

    override fun initViews() {
        // The title extra is required; `!!` throws if the caller leaves it out.
        setTitle(intent.getStringExtra(ExtraKey.TITLE.name)!!)

        adapter = MemberListAdapter()
        adapter.setItemClickListener(object : IntCallback {
            override fun onValue(v: Int) {
                removeMember(this@MessageMemberListAct, v)
            }
        })

        binding.recycleView.adapter = adapter
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The key falls back to 0 when absent. After the removals below, later reads of these two
        // extras from this intent get their defaults.
        messageKey = intent.getLongExtra(ExtraKey.MESSAGE_KEY.name, 0)
        memberListType = DeliveryType.fromName(intent.getStringExtra(ExtraKey.MEMBER_LIST_TYPE.name))
        intent.removeExtra(ExtraKey.MESSAGE_KEY.name)
        intent.removeExtra(ExtraKey.MEMBER_LIST_TYPE.name)

        // Only SEND mode carries a member list, and its extra is then required. Other types leave
        // members empty.
        if (memberListType == DeliveryType.SEND) {
            members = intent.getStringArrayListExtra(ExtraKey.ARR_STR_MEMBER.name)!!
        }

        // The first load goes through the handler, the same path the events use.
        uiHandler.sendEmptyMessage(3)
    }

    @Subscribe
    fun onEventBackgroundThread(event: MessageListEvent?) {
        uiHandler.sendEmptyMessage(3)
    }

    @Subscribe
    fun onEventBackgroundThread(event: MemberChangedEvent?) {
        uiHandler.sendEmptyMessage(101)
    }

    /**
     * The OK item's id is the string resource id given in onPrepareOptionsMenu. It returns the
     * current members, after any removals, with RESULT_OK.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.string.common_ok -> {
                val intent = Intent()
                intent.putExtra(ExtraKey.ARR_STR_MEMBER.name, members)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt on each call, which invalidateOptionsMenu in refreshView triggers.
        // OK appears only for SEND.
        menu.clear()
        if (memberListType == DeliveryType.SEND) menu.add(0, R.string.common_ok, 0, R.string.common_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Refresh the UI based on the given member list type.
     *
     *
     * This method is responsible for updating the UI based on the 'memberListType' variable.
     * It handles different cases and performs appropriate actions based on the current delivery type.
     *
     */
    private fun refreshView() {
        if (memberListType == DeliveryType.SEND) {
            adapter.setMembers(memberListType, members)
        } else if (memberListType == DeliveryType.CONFIRM) {
            // On a key match the adapter reloads from SessionState. Otherwise a sync is requested,
            // and a later MessageListEvent runs this refresh again.
            if (messageKey == SessionState.getTotalBytes()) adapter.setTypeAndRefresh(memberListType)
            else MessageDispatcher.getInstance().requestReadStatus(messageKey)
        } else {
            // A message found in neither store loads nothing, and the adapter keeps its previous
            // items.
            if (ChatHelper.getSendMessage(messageKey) != null) adapter.updateFromMessage(memberListType, messageKey)
            else if (ChatHelper.getReceiveMessage(messageKey) != null) adapter.updateFromMessage(memberListType, messageKey)
        }
        adapter.notifyDataSetChanged()
        invalidateOptionsMenu()
    }

    /**
     * Remove member
     *
     *
     * This method removes a member from the given member list.
     * If the member list type is not sending, the method returns immediately.
     * Otherwise, if the index is within the size of the member list,
     * the item is removed from the adapter and the member list.
     *
     * @param act The MessageMemberListAct activity
     * @param i   The index of the member to be removed
     */
    private fun removeMember(act: MessageMemberListAct, i: Int) {
        if (act.memberListType != DeliveryType.SEND) return

        // Indexes past the end are ignored. The adapter row goes first, then members, so both
        // lists stay the same length.
        if (i < act.members.size) {
            act.adapter.removeItem(i)
            act.members.removeAt(i)
        }
    }
}
