/*
 * Shows chat rooms as RecyclerView rows, loading them from ChatHelper.getRoomList with a row limit
 * and the current search text. DiffUtil compares the old and new lists so only changed rows are
 * redrawn. search stores the filter that every later refreshList call reuses, so a caller that
 * grows the limit while paging keeps the same filter. In select mode a tap stores the room's key,
 * and every row is then rebound so the checkbox follows that key.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.databinding.ChatRoomListBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ChatRoomDiffCallback
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

/**
 * Chat-room rows from ChatHelper.getRoomList, newest first, paged by refreshList(limit) and
 * filtered by search(text). In select mode (share) the tapped room is checked; clearSelection
 * unchecks it.
 */
class RoomListAdapter(
    private val listener: ItemActionListener<ChatMessage>,
    private val selectMode: Boolean
) : RecyclerView.Adapter<RoomListAdapter.RoomHolder>() {

    /**
     * refreshList replaces this list as a whole rather than editing it, so the diff always
     * compares a complete old list with a complete new one.
     */
    private var items = ArrayList<ChatMessage>()
    private var searchText = ""
    /**
     * 0L stands for no selection. clearSelection resets the key to it, and a row is checked only
     * when its key equals this value.
     */
    private var selectedKey = 0L

    /** Reloads the first limit rooms of the current search. */
    fun refreshList(limit: Int) {
        val newItems = ChatHelper.getRoomList(limit, searchText)
        // The diff is computed before the list is swapped, so the callback sees both lists.
        // Updates are dispatched only after the swap, so getItemCount already returns the new size
        // when RecyclerView applies them.
        val diffResult = DiffUtil.calculateDiff(ChatRoomDiffCallback(items, newItems))
        items = newItems
        diffResult.dispatchUpdatesTo(this)
    }

    /** A new search starts again from the first page (20 rooms). */
    fun search(text: String) {
        searchText = text
        refreshList(20)
    }

    fun clearSelection() {
        selectedKey = 0L
        // The adapter keeps no position for the previously checked row, so every row is rebound to
        // uncheck it.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomHolder =
        RoomHolder(ChatRoomListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RoomHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class RoomHolder(private val binding: ChatRoomListBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(room: ChatMessage) {
            // The member keys passed for the title come from the group lookup when isVisible is
            // true, and from the plain member lookup otherwise.
            binding.nameText.text = roomTitle(binding.root.context, room.name, room.isVisible,
                if (room.isVisible) ChatHelper.getGroupMemberKeys(room.key) else ChatHelper.getMemberKeys(room.key))
            binding.chatText.text = room.text
            // A date of 0 or less leaves the date blank instead of formatting it.
            binding.dateText.text = if (room.date > 0) AndroidUtils.formatRelativeDate(room.date) else ""
            // getRoom's total is the unread count.
            binding.unreadText.text = if (room.total > 0) room.total.toString() else ""
            // GONE rather than INVISIBLE, so a room with no unread messages takes no space for the
            // badge; a total of 3 shows "3".
            binding.unreadText.visibility = if (room.total > 0) View.VISIBLE else View.GONE
            // Notifications off shows the muted-alarm icon.
            binding.alarmIcon.visibility = if (room.isEnabled) View.GONE else View.VISIBLE
            binding.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
            // Outside select mode the box is always unchecked, so a recycled holder never carries
            // over an old check.
            binding.checkBox.isChecked = selectMode && room.key == selectedKey
            binding.root.setOnClickListener {
                if (selectMode) {
                    selectedKey = room.key
                    // The selection is stored and the rows are redrawn before the listener runs,
                    // so the listener already sees the new selection.
                    notifyDataSetChanged()
                }
                listener.onItemClick(room)
            }
            binding.root.setOnLongClickListener {
                listener.onItemLongClick(room)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }
}
