/*
 * Lets the user pick where to share content, using a two-page tab pager: page 0 is a
 * member-selection fragment and page 1 is a room list. Both fragments report back through the
 * ShareCallback methods, which store the chosen member keys or room and update the action-bar
 * confirm button. On confirm, the incoming intent's SHARE_FILE paths are filtered first. The
 * intent's extras are then forwarded to MessageSendAct (page 0) or to ChatAct (page 1), and the
 * activity finishes. Changing pages reloads both fragments and disables the confirm button again.
 */
package com.pelvomex.officemessenger.ui.share

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActionbarCommonOkBinding
import com.pelvomex.officemessenger.databinding.TabPagerBinding
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.ui.main.chat.ChatAct
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberContainerFragment
import java.io.File
import java.io.IOException

/**
 * Share activity.
 */
class ShareAct : BaseActivity<BaseViewModel, TabPagerBinding>(BaseViewModel::class.java),
        ShareCallback {

    private lateinit var actionbarBinding: ActionbarCommonOkBinding
    private lateinit var orgFragment: SelectMemberContainerFragment
    private lateinit var roomListFragment: RoomListFragment
    /**
     * Null until onMemberSelectionChanged first runs, and replaced whole on each later call.
     */
    private var selectedMemberKeys: ArrayList<String>? = null
    /**
     * Set by onRoomListLoaded and not cleared on page change, so a room chosen earlier stays as
     * the page-1 target.
     */
    private var selectedRoom: ChatMessage? = null

    override val layoutRes: Int get() {
        return R.layout.activity_share
    }

    override val titleRes: Int get() {
        return R.string.share_title
    }

    override fun initViews() {

        orgFragment = SelectMemberContainerFragment.newInstance(null, null, true)
        orgFragment.setShareCallback(this)
        roomListFragment = RoomListFragment.newInstance()
        // The room list shares the activity's uiHandler; handleUiMessage passes those messages
        // back to this fragment.
        roomListFragment.setUiHandler(uiHandler)
        roomListFragment.shareCallback = this

        binding.viewPager.adapter =
                SharePagerAdapter(supportFragmentManager, this, orgFragment, roomListFragment)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Any page switch resets the button to the plain label and disables it, so a selection
            // must be reported again before confirm can be pressed.
            override fun onPageSelected(position: Int) {
                roomListFragment.reloadRooms()
                orgFragment.refreshAll()
                val spannableString = SpannableStringBuilder()
                        .append(resources.getText(R.string.common_ok))
                actionbarBinding.btnConfirm.text = spannableString
                actionbarBinding.btnConfirm.isEnabled = false
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Each key is parsed as a Long and zero keys are dropped, so ["0","12","007"] becomes
     * ["12","7"]; a non-numeric key makes parseLong throw NumberFormatException.
     */
    private fun getSelectedMemberKeys(): ArrayList<String> {
        val arrKeys = ArrayList<String>()

        selectedMemberKeys?.let {
            for (key in it) {
                val lKey = java.lang.Long.parseLong(key)
                if (lKey != 0L) {
                    arrKeys.add(lKey.toString())
                }
            }
        }
        return arrKeys
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The separator check stops a
     * sibling such as dataDir + "2" from counting as inside. On IOException the path is treated as
     * inside the data directory.
     */
    private fun isInAppDataDir(filePath: String): Boolean {
        return try {
            val target = File(filePath).canonicalFile.path
            val dataDir = File(applicationInfo.dataDir).canonicalFile.path
            target == dataDir || target.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    private fun onConfirmClick(view: View) {
        val selectedRoom = selectedRoom
        // This rewrites the extra on the activity's own intent, keeping nulls, "content" strings
        // and paths outside the data directory. It must run before putExtras copies the extras
        // into the new intent.
        intent?.let { current ->
            current.getStringArrayListExtra(ExtraKey.SHARE_FILE.name)?.let { paths ->
                current.putStringArrayListExtra(ExtraKey.SHARE_FILE.name,
                        paths.filterTo(ArrayList()) { path ->
                            path == null || path.startsWith("content") || !isInAppDataDir(path)
                        })
            }
        }
        // The current pager page picks the destination: 0 sends to the selected members, 1 opens
        // the selected room.
        if (binding.viewPager.currentItem == 0) {
            val newIntent = Intent(this, MessageSendAct::class.java)
            newIntent.putExtras(intent)
            newIntent.putStringArrayListExtra(ExtraKey.ARR_STR_SELECT_MEMBER.name,
                    getSelectedMemberKeys())
            startActivity(newIntent)
        } else if (binding.viewPager.currentItem == 1) {
            // On the room page with no room chosen, nothing is started, but the activity still
            // finishes below.
            if (selectedRoom != null) {
                val newIntent = Intent(this, ChatAct::class.java)
                newIntent.putExtras(intent)
                newIntent.putExtra(ExtraKey.ROOM_KEY.name, selectedRoom.key)
                newIntent.putExtra(ExtraKey.ROOM_TYPE.name, selectedRoom.type.name)
                startActivity(newIntent)
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom action bar, and with it actionbarBinding, is only built when a support action
        // bar exists.
        supportActionBar?.let {
            actionbarBinding = ActionbarCommonOkBinding.inflate(LayoutInflater.from(this))
            supportActionBar?.customView = actionbarBinding.root
            actionbarBinding.btnCancel.setOnClickListener { v -> onCancelClick(v) }
            actionbarBinding.tvTitle.setText(R.string.share_title)
            actionbarBinding.btnConfirm.setOnClickListener { v -> onConfirmClick(v) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes onConfirmClick read the new share extras instead of
        // the old ones.
        setIntent(intent)
        roomListFragment.reloadRooms()
        orgFragment.refreshAll()
    }

    override fun onMemberSelectionChanged(m_arrCheckMember: ArrayList<String>) {

        val spannableString = SpannableStringBuilder()
                .append(resources.getText(R.string.common_ok))
        // With 3 members the label gets " 3" appended and the spans cover its last character; with
        // 12 members they cover the last two.
        if (m_arrCheckMember.size > 0) {
            spannableString.append(" ").append(m_arrCheckMember.size.toString())
            spannableString.setSpan(StyleSpan(Typeface.BOLD),
                    spannableString.length - m_arrCheckMember.size.toString().length,
                    spannableString.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val theme = theme
            val typedArray = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
            // Reads the colour at index 6 of AttrStyleable.THEME_ATTRS, falling back to
            // default_color_light; recycle must follow the read.
            val primaryColor = typedArray.getColor(6, ContextCompat.getColor(this, R.color.default_color_light))
            typedArray.recycle()

            spannableString.setSpan(ForegroundColorSpan(primaryColor),
                    spannableString.length - m_arrCheckMember.size.toString().length,
                    spannableString.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            actionbarBinding.btnConfirm.isEnabled = true
        } else {
            actionbarBinding.btnConfirm.isEnabled = false
        }
        actionbarBinding.btnConfirm.text = spannableString
        // Keeps a reference to the caller's list, not a copy.
        this.selectedMemberKeys = m_arrCheckMember
    }

    /**
     * Any reported room enables confirm and becomes the page-1 target.
     */
    override fun onRoomListLoaded(roomList: ChatMessage) {
        actionbarBinding.btnConfirm.isEnabled = true
        this.selectedRoom = roomList
    }

    override fun handleUiMessage(msg: Message) {
        // UI messages reach the room list only when page 0 is not showing.
        if(binding.viewPager.currentItem != 0) {
            roomListFragment.handleMessage(msg)
        }
    }
}
