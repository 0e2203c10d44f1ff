/*
 * Supplies the five pages of the main view pager. Page 0 depends on the organization view type
 * stored in SettingsStore. toggleViewMode flips that setting and calls notifyDataSetChanged.
 * getItemPosition then returns POSITION_NONE for the page-0 fragment of the other type, so the
 * pager drops it and calls getItem for the new one. Both page-0 fragments are cached in fields, so
 * each is created at most once per adapter.
 */
package com.pelvomex.officemessenger.ui.main

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelvomex.officemessenger.constants.ListViewType
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.MessageEvent
import com.pelvomex.officemessenger.ui.main.chat.RoomListFragment
import com.pelvomex.officemessenger.ui.main.etc.EtcFragment
import com.pelvomex.officemessenger.ui.main.filebox.FileBoxFragment
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgFragment
import com.pelvomex.officemessenger.ui.main.message.MessageFragment
import com.pelvomex.officemessenger.ui.main.org.drawer.OrganizationFragment
import org.greenrobot.eventbus.EventBus

class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Stays null until page 0 is built in drawer mode, so callers of getDrawerFragment must handle
     * null.
     */
    private var drawerFragment: OrganizationFragment? = null
    private var expendableListFragment: Fragment? = null
    fun getDrawerFragment(): OrganizationFragment? {
        return drawerFragment
    }

    /**
     * The MenuItem argument is never read. The setting must be flipped before
     * notifyDataSetChanged, so that getItemPosition sees the new mode.
     */
    fun toggleViewMode(view: MenuItem) {
        val currentMode = SettingsStore.getOrganizationType()
        if (currentMode == ListViewType.EXPENDABLE_LIST) {
            SettingsStore.setOrganizationType(ListViewType.DRAWER)
        } else {
            SettingsStore.setOrganizationType(ListViewType.EXPENDABLE_LIST)
        }
        notifyDataSetChanged()
        // Posted on the default EventBus only after the pager has been notified.
        val event = MessageEvent(2100)
        EventBus.getDefault().post(event)
    }

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        // Positions outside 0..4 get a blank Fragment, though getCount keeps the pager within that
        // range.
        fragment = when (position) {
            0 -> {
                if (SettingsStore.getOrganizationType() == ListViewType.EXPENDABLE_LIST) {
                    if (expendableListFragment == null) {
                        expendableListFragment = OrgFragment.newInstance()
                    }
                    expendableListFragment!!
                } else {
                    if (drawerFragment == null) {
                        drawerFragment = OrganizationFragment.newInstance(false)
                    }
                    drawerFragment!!
                }
            }
            1 -> RoomListFragment.newInstance()!!
            // Pages 2 and 3 come from getInstance and a static INSTANCE rather than newInstance.
            // Pages 1 and 3 are force-unwrapped, so a null there throws.
            2 -> MessageFragment.getInstance()
            3 -> FileBoxFragment.INSTANCE!!
            4 -> EtcFragment.newInstance()
            else -> Fragment()
        }
        return fragment
    }

    /**
     * For example, in EXPENDABLE_LIST mode an attached OrganizationFragment returns POSITION_NONE
     * and is removed. OrgFragment and all other pages return POSITION_UNCHANGED and stay.
     */
    override fun getItemPosition(fragment: Any): Int {
        if (SettingsStore.getOrganizationType() == ListViewType.EXPENDABLE_LIST) {
            if (fragment is OrganizationFragment) {
                return POSITION_NONE
            }
        } else {
            if (fragment is OrgFragment) {
                return POSITION_NONE
            }
        }
        return POSITION_UNCHANGED
    }

    override fun getCount(): Int = 5
}
