/*
 * Feeds a grid RecyclerView with one flat sequence of rows: a profile row at position 0, a
 * user-status row at 1, a block of button cells, and then, when there are links, a header row
 * followed by one row per link. The counting helpers fix where each block starts. getItemViewType
 * maps a position to a MenuRowType ordinal, onCreateViewHolder picks a holder by that ordinal, and
 * onBindViewHolder turns the position back into a list index. Both lists are owned by the caller
 * and shared by reference.
 */
package com.pelvomex.officemessenger.ui.main.etc

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.constants.MenuRowType
import com.pelvomex.officemessenger.databinding.ImageItemBinding
import com.pelvomex.officemessenger.databinding.LinkItemBinding
import com.pelvomex.officemessenger.databinding.LinkItemHeaderBinding
import com.pelvomex.officemessenger.databinding.ProfileBinding
import com.pelvomex.officemessenger.databinding.UserStatusBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.member.LinkData
import com.pelvomex.officemessenger.ui.main.etc.item.BlankViewHolder
import com.pelvomex.officemessenger.ui.main.etc.item.LinkViewHolder
import com.pelvomex.officemessenger.ui.main.etc.item.MenuViewHolder
import com.pelvomex.officemessenger.ui.main.etc.item.ProfileViewHolder
import com.pelvomex.officemessenger.ui.main.etc.item.UserStatusViewHolder

/**
 * spanCount must be at least 1 whenever there are more than two buttons, because
 * getButtonItemCount divides by it.
 */
class EtcAdapter(private val mActivity: FragmentActivity,
                 private val m_arrButtonList: ArrayList<LinkData>,
                 private val m_arrList: ArrayList<LinkData>,
                 private val spanCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Button rows are padded up to full grid rows once there are more than two buttons
    private fun getButtonItemCount(): Int {
        // Example: 5 buttons with spanCount 4 give ((5 - 1) / 4 + 1) * 4 = 8 cells, so three empty
        // cells fill out the second grid row; with 0, 1 or 2 buttons the count is the list size
        // unchanged.
        return if (m_arrButtonList.size <= 2) m_arrButtonList.size else (((m_arrButtonList.size - 1) / spanCount) + 1) * spanCount
    }

    // Link rows plus one header row, or nothing when there are no links
    private fun getListItemCount(): Int {
        return if (m_arrList.size == 0) 0 else m_arrList.size + 1
    }

    @SuppressLint("NotifyDataSetChanged")
    fun reloadList() {
        // Clears and refills the same ArrayList the fragment passed in, so the fragment's list
        // field sees the new links too; a full notify is used because the header row appears or
        // disappears with the list being empty.
        m_arrList.clear()
        m_arrList.addAll(ChatHelper.getLinkList())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The 2 covers the fixed profile and user-status rows at positions 0 and 1.
        return 2 + getButtonItemCount() + getListItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        // Positions after the button block fall to the else branch; the first of them, itemCount
        // minus the link block size, is the link header and the rest are links. Example: 3 buttons
        // and 2 links give 8 rows, with buttons at 2..4, the header at 5 and links at 6 and 7.
        return when (position) {
            0 -> MenuRowType.HEADER.ordinal
            1 -> MenuRowType.DISTURB.ordinal
            in 2..(1 + getButtonItemCount()) -> MenuRowType.BUTTON.ordinal
            else -> if (getListItemCount() > 0 && itemCount - getListItemCount() == position) MenuRowType.LINK_HEADER.ordinal else MenuRowType.LINK.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // BlankViewHolder, used for the link header, matches no branch here and is left as
        // inflated.
        when (holder) {
            is ProfileViewHolder -> {
                holder.bind()
            }
            is UserStatusViewHolder -> {
                holder.bind(position)
            }
            is MenuViewHolder -> {
                // Positions past the real buttons are the padding cells counted by
                // getButtonItemCount and are bound with null.
                if (m_arrButtonList.size + 2 > position) holder.bind(m_arrButtonList[position - 2], position)
                else holder.bind(null, position)
            }
            is LinkViewHolder -> {
                // Subtracting itemCount minus the link count skips every row before the first
                // link; in the 8-row example, position 6 maps to index 0.
                val pos = position - (itemCount - m_arrList.size)
                val data = m_arrList[pos]
                holder.bind(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MenuRowType.HEADER.ordinal -> {
                val binding = ProfileBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false)
                ProfileViewHolder(
                        mActivity, binding)
            }
            MenuRowType.BUTTON.ordinal -> {
                val binding = ImageItemBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false)
                MenuViewHolder(mActivity,
                    binding, spanCount = spanCount)
            }
            MenuRowType.DISTURB.ordinal -> {
                val binding = UserStatusBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false)
                // The adapter itself is handed to the status holder.
                UserStatusViewHolder(mActivity,
                        binding, this)
            }
            MenuRowType.LINK_HEADER.ordinal -> {
                val binding = LinkItemHeaderBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false)
                BlankViewHolder(mActivity, binding)

            }

            MenuRowType.LINK.ordinal -> {
                val binding = LinkItemBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false)
                LinkViewHolder(mActivity, binding)
            }
            else -> {
                // Unknown view types fall back to a profile row rather than failing.
                val binding = ProfileBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false)
                ProfileViewHolder(mActivity, binding)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an item's id changes when rows before it are added or
        // removed.
        return position.toLong()
    }

}
