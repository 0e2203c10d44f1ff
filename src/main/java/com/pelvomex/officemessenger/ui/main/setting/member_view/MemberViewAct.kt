/*
 * Hosts the member view type setting as a list. It wires MemberAdapter to the shared
 * MemberViewModel in onCreate and acts as the adapter's click listener. A click stores the
 * matching type 0 to 3 through ChatHelper and posts a TimeValue event with the member key. It then
 * rebuilds the view model's items and refreshes the adapter after a short delay.
 */
package com.pelvomex.officemessenger.ui.main.setting.member_view

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.data.TimeValue
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import org.greenrobot.eventbus.EventBus

class MemberViewAct : BaseActivity<MemberViewModel, ActivityRecyclerviewBinding>(MemberViewModel::class.java)
    , ItemActionListener<MenuItemBuilder> {

    /**
     * Assigned in onCreate, which must run before any click reaches onItemClick.
     */
    private lateinit var adapter: MemberAdapter

    override fun initViews() {
    }

    override val layoutRes: Int
        get() = R.layout.activity_recyclerview
    override val titleRes: Int
        get() = R.string.setting_view_member_type

    override fun onItemClick(stData: MenuItemBuilder) {
        val title = stData.title
        // Choices are matched by their displayed title string. For example, the Type2 title stores
        // type 1. A title matching none of the four stores nothing and posts no event.
        if (title == getString(R.string.Setting_View_Member_Type1)) {
            ChatHelper.setMemberViewType(0)
            EventBus.getDefault().post(TimeValue(SessionState.memberKey))
        } else if (title == getString(R.string.Setting_View_Member_Type2)) {
            ChatHelper.setMemberViewType(1)
            EventBus.getDefault().post(TimeValue(SessionState.memberKey))
        } else if (title == getString(R.string.Setting_View_Member_Type3)) {
            ChatHelper.setMemberViewType(2)
            EventBus.getDefault().post(TimeValue(SessionState.memberKey))
        } else if (title == getString(R.string.Setting_View_Member_Type4)) {
            ChatHelper.setMemberViewType(3)
            EventBus.getDefault().post(TimeValue(SessionState.memberKey))
        }
        // The list is rebuilt on every click, even when no title matched, so the checked state
        // again follows the stored type.
        viewModel.loadItems()

        // The refresh waits the platform's short animation duration in milliseconds, so the row's
        // own toggle shows before the list is rebound.
        val animationTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        // A Handler built without arguments posts to this thread's looper, which is the main
        // thread here.
        val handler = Handler()
        handler.postDelayed({
            adapter.notifyDataSetChanged()
        }, animationTime.toLong())
    }

    /**
     * Long presses on rows are ignored.
     */
    override fun onItemLongClick(stData: MenuItemBuilder) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter reads the view model's items list directly, so loadItems changes become
        // visible through notifyDataSetChanged.
        adapter = MemberAdapter(this, viewModel)
        binding.recycleView.addDivider()
        binding.recycleView.adapter = adapter
    }

    override fun handleUiMessage(msg: Message) {

    }
}
