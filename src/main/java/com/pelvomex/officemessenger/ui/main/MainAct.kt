package com.pelvomex.officemessenger.ui.main

import android.content.Intent
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.tabs.TabLayout
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.NotifyType
import com.pelvomex.officemessenger.databinding.ActionbarSelectBinding
import com.pelvomex.officemessenger.databinding.ActivityMainBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.data.IntValue
import com.pelvomex.officemessenger.projectlib.data.MemberChangeEvent
import com.pelvomex.officemessenger.projectlib.data.ThemeChangedEvent
import com.pelvomex.officemessenger.ui.main.chat.ChatAct
import com.pelvomex.officemessenger.ui.main.message.detail.MessageViewAct
import com.pelvomex.officemessenger.ui.main.notice.NoticeViewAct
import com.pelvomex.officemessenger.ui.share.ShareAct
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Main screen after login: the five MainPagerAdapter tabs (organization, chat rooms, messages,
 * file box, etc) under the action bar. The launch extras LoginAct passes on open the screen a
 * notification (FCM_NOTIFICATION type + KEY) or a share (SHARE_TEXT / SHARE_FILE) asked for.
 */
class MainAct : BaseActivity<BaseViewModel, ActivityMainBinding>(BaseViewModel::class.java) {
    private lateinit var pagerAdapter: MainPagerAdapter

    /** The bar's own custom view, put back when the selection bar is closed. */
    private var commonBar: View? = null
    private var selectBar: ActionbarSelectBinding? = null

    override val titleRes: Int get() = R.string.Organization_Title
    override val layoutRes: Int get() = R.layout.activity_main

    override fun initViews() {
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        binding.viewPager.offscreenPageLimit = pagerAdapter.count - 1
        binding.viewPager.adapter = pagerAdapter
        // Tabs are added by hand: the adapter has no page titles, and setupWithViewPager would
        // drop these texts on every notifyDataSetChanged (organization view-mode switch).
        for (title in TAB_TITLES) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title))
        }
        binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager))
        binding.viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentView = position
                updateTabTitle(position, true)
            }
        })
        updateTabTitle(0, true)
        openFromIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openFromIntent(intent)
    }

    /**
     * Tab 0 carries the name of the organisation group in scope (ProjectCache.getTotalCount, the
     * "my list" choice); the others keep their fixed titles. With selected, the bar title follows
     * when that tab is in front.
     */
    fun updateTabTitle(position: Int, selected: Boolean) {
        val title = if (position == 0) {
            ProjectCache.getGroup(ProjectCache.getTotalCount())?.name ?: getString(TAB_TITLES[0])
        } else {
            getString(TAB_TITLES[position])
        }
        binding.tabLayout.getTabAt(position)?.text = title
        if (selected && binding.viewPager.currentItem == position) {
            setTitle(title)
        }
    }

    /**
     * A title puts the selection bar (title, count, cancel, delete) in the action bar and returns
     * it for the caller to wire; 0 puts the normal bar back and returns null.
     */
    fun toggleActionBarMode(@StringRes title: Int): ActionbarSelectBinding? {
        val actionBar = supportActionBar ?: return null
        if (title == 0) {
            commonBar?.let { actionBar.customView = it }
            selectBar = null
            return null
        }
        if (selectBar == null) {
            commonBar = actionBar.customView
        }
        val bar = ActionbarSelectBinding.inflate(layoutInflater)
        bar.tvTitle.setText(title)
        actionBar.customView = bar.root
        selectBar = bar
        return bar
    }

    /** Number of selected items, shown on the selection bar while it is up. */
    fun setBadgeCount(count: Int) {
        selectBar?.tvCount?.text = count.toString()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The organisation tab's menu item (inflated by its fragment), enabled by SearchFragment
        // once the member list has loaded.
        inflateMenu = menu.findItem(R.id.action_my_list)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_view_mode) {
            pagerAdapter.toggleViewMode(item)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        currentView = binding.viewPager.currentItem
    }

    override fun onPause() {
        super.onPause()
        // Notifications are held back only while the chat or message tab is really in front.
        currentView = -1
    }

    override fun onDestroy() {
        super.onDestroy()
        inflateMenu = null
    }

    /** IntValue(n) brings tab n to the front (MemberProfileDialog: 2 messages, 4 etc). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IntValue) {
        binding.viewPager.currentItem = event.value
    }

    /** Posted after the screen-orientation setting changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ThemeChangedEvent) {
        updateOrientation()
    }

    /** Posted when the organisation sync has stored every member: tab 0 retitled from the new groups. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MemberChangeEvent) {
        updateTabTitle(0, true)
    }

    override fun handleUiMessage(msg: Message) {}

    /**
     * A notification opens its chat room, message or notice; shared text or files go on to
     * ShareAct. The extras are removed once used so a recreated screen does not open them again.
     */
    private fun openFromIntent(intent: Intent) {
        val key = intent.getLongExtra(ExtraKey.KEY.name, 0)
        when (NotifyType.fromName(intent.getStringExtra(ExtraKey.FCM_NOTIFICATION.name))) {
            NotifyType.CHAT -> {
                binding.viewPager.currentItem = 1
                startActivity(Intent(this, ChatAct::class.java).putExtra(ExtraKey.ROOM_KEY.name, key))
            }
            NotifyType.MESSAGE -> {
                binding.viewPager.currentItem = 2
                startActivity(Intent(this, MessageViewAct::class.java)
                        .putExtra(ExtraKey.MESSAGE_KEY.name, key)
                        .putExtra(ExtraKey.FCM_NOTIFICATION.name, true))
            }
            NotifyType.NOTICE -> {
                startActivity(Intent(this, NoticeViewAct::class.java).putExtra(ExtraKey.NOTICE_KEY.name, key))
            }
            else -> {}
        }
        intent.removeExtra(ExtraKey.FCM_NOTIFICATION.name)
        intent.removeExtra(ExtraKey.KEY.name)
        if (intent.hasExtra(ExtraKey.SHARE_TEXT.name) || intent.hasExtra(ExtraKey.SHARE_FILE.name)) {
            val shareIntent = Intent(this, ShareAct::class.java)
            shareIntent.putExtras(intent)
            intent.removeExtra(ExtraKey.SHARE_TEXT.name)
            intent.removeExtra(ExtraKey.SHARE_FILE.name)
            startActivity(shareIntent)
        }
    }

    companion object companion {
        private val TAB_TITLES = intArrayOf(R.string.Organization_Title, R.string.Chat_Title,
                R.string.Message_Title, R.string.FileBox_Title, R.string.Etc_Title)

        /** Pager position of the tab in front, -1 when the screen is not: 1 chat rooms, 2 messages. */
        private var currentView = -1
        private var inflateMenu: MenuItem? = null

        fun getCurrentView(): Int = currentView

        fun getInflateMenu(): MenuItem? = inflateMenu
    }
}
