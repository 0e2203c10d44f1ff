/*
 * Supplies the share screen's two tabs, member selection first and room list second, using
 * fragment instances built by the caller, with titles from ShareAct strings.
 */
package com.pelvomex.officemessenger.ui.share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberContainerFragment

class SharePagerAdapter(
    fm: FragmentManager?,
    private val shareAct: ShareAct,
    private val selectFragment: SelectMemberContainerFragment,
    private val roomListFragment: RoomListFragment
) : FragmentStatePagerAdapter(fm!!) {
    /**
     * The pager asks only for positions below getCount, so the blank Fragment and the empty title
     * are fallbacks that it does not request.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> selectFragment
        1 -> roomListFragment
        else -> Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> shareAct.getString(R.string.Message_Title)
        1 -> shareAct.getString(R.string.Chat_Title)
        else -> ""
    }

    override fun getCount(): Int = 2
}
