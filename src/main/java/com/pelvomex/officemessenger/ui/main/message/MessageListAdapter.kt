/*
 * Shows messages in a RecyclerView, with one placeholder row when there are none. reloadList and
 * updateList replace the whole list from SessionState, diffing against the old contents and
 * keeping the scroll position. reloadList builds an optional title row, then starred items when it
 * is open, then recent items, and updateList uses the history items. Each row's PushType code
 * picks its view holder, and every message row is bound with ids, isUpdating and showHidden.
 */
package com.pelvomex.officemessenger.ui.main.message

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.PushType
import com.pelvomex.officemessenger.databinding.DateListBinding
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.MessageLayoutBinding
import com.pelvomex.officemessenger.databinding.ReserveTitleBinding
import com.pelvomex.officemessenger.projectlib.ChatRoomDiffCallback
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.model.message.MessageView
import com.pelvomex.officemessenger.ui.main.common.FileSizeViewHolder
import java.util.Locale

class MessageListAdapter(
    private val listener: ItemClickListener<MessageView>
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    val items: ArrayList<MessageView> = ArrayList()

    /**
     * Passed unchanged to every ChatMessageViewHolder.bind call, and this adapter never reads it
     * itself.
     */
    val ids: ArrayList<Long> = ArrayList()

    private var showHidden = false

    /**
     * When this is true and free bytes are above zero, reloadList inserts the starred items after
     * the title row and marks the title as open.
     */
    var showReserved: Boolean = false
    var viewType: NavigationTarget = NavigationTarget.MESSAGE_RECEIVE
    /**
     * reloadList sets this to false, updateList sets it to true and setUpdating sets it to its
     * argument. Each message row receives it when bound.
     */
    private var isUpdating = false
    /**
     * Stays null until onAttachedToRecyclerView runs, and until then list reloads skip saving and
     * restoring the scroll state.
     */
    private var recyclerView: RecyclerView? = null

    fun getShowHidden(): Boolean {
        return this.showHidden
    }

    /**
     * Returns null only when the list is empty. A position past the end of a non-empty list
     * throws.
     */
    fun getItemAt(i: Int): MessageView? {
        if (items.isEmpty()) return null

        return items[i]
    }

    /**
     * Set the updating flag and replace the item list with the list it selects.
     *
     * @param updating the new flag value
     */
    fun setUpdating(updating: Boolean) {
        // true loads the received search results, false the sent ones. The whole list is replaced
        // either way.
        synchronized(this) {
            this.isUpdating = updating
            val targetList = if (this.isUpdating) SessionState.getArchivedItems() else SessionState.getFavoriteItems()

            items.clear()
            items.addAll(targetList)

            notifyDataSetChanged()
        }
    }

    /**
     * Rebinds every current row so message rows pick up the new flag. With no items the range is
     * empty, so the placeholder is not rebound.
     */
    fun setShowHidden(show: Boolean) {
        showHidden = show
        notifyItemRangeChanged(0, items.size)
    }

    fun reloadList() {
        synchronized(this) {
            isUpdating = false
            val newItems = ArrayList<MessageView>()

            // The title row exists only while free bytes are above zero. Its text formats that
            // count into the string resource, and it carries showReserved as its open state.
            if (SessionState.getFreeBytes() > 0) {
                val title = MessageView()
                title.type = PushType.RESERVE_TITLE
                title.contents = String.format(
                    Locale.getDefault(),
                    OMMan.getAppContext().getString(R.string.Message_Reserve_List_Title),
                    SessionState.getFreeBytes()
                )
                title.isReserveOpen = showReserved
                newItems.add(title)
            }

            if (showReserved && SessionState.getFreeBytes() > 0) newItems.addAll(SessionState.getStarredItems())
            newItems.addAll(SessionState.getRecentItems())

            // The layout manager state is saved before the update and restored after it, so the
            // visible scroll position survives the change.
            var layoutManagerState: Parcelable? = null
            if (recyclerView != null && recyclerView!!.layoutManager != null) layoutManagerState = recyclerView!!.layoutManager!!.onSaveInstanceState()

            val wasEmpty = items.isEmpty()
            val chatRoomDiffCallback = ChatRoomDiffCallback(items, newItems)
            val diffResult = DiffUtil.calculateDiff(chatRoomDiffCallback)
            items.clear()
            for (mv in newItems) {
                val m = mv.clone()
                items.add(m)
            }
            // Diff updates are skipped when either list is empty because the placeholder row is
            // not part of the diff. For example, going from empty (count 1) to 3 items,
            // dispatching 3 inserts would expect 4 rows while the adapter reports 3.
            if (wasEmpty || items.isEmpty()) notifyDataSetChanged() else diffResult.dispatchUpdatesTo(this)

            if (recyclerView != null && recyclerView!!.layoutManager != null) recyclerView!!.layoutManager!!.onRestoreInstanceState(layoutManagerState)
        }
    }

    fun updateList() {
        synchronized(this) {
            isUpdating = true

            // Follows the same replacement steps as reloadList, but takes the history items with
            // no title row and marks rows as updating.
            val newItems = ArrayList(SessionState.getHistoryItems())
            var layoutManagerState: Parcelable? = null
            if (recyclerView != null && recyclerView!!.layoutManager != null) layoutManagerState = recyclerView!!.layoutManager!!.onSaveInstanceState()

            val wasEmpty = items.isEmpty()
            val chatRoomDiffCallback = ChatRoomDiffCallback(items, newItems)
            val diffResult = DiffUtil.calculateDiff(chatRoomDiffCallback)
            items.clear()
            for (mv in newItems) {
                val m = mv.clone()
                items.add(m)
            }
            if (wasEmpty || items.isEmpty()) notifyDataSetChanged() else diffResult.dispatchUpdatesTo(this)

            if (recyclerView != null && recyclerView!!.layoutManager != null) recyclerView!!.layoutManager!!.onRestoreInstanceState(layoutManagerState)
        }
    }

    /**
     * An empty list still reports one row so the placeholder can be shown.
     */
    override fun getItemCount(): Int {
        return if (items.isEmpty()) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (items.isEmpty()) return PushType.EMPTY.code

        return items[position].type.code
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Here viewType is the PushType code, not the NavigationTarget field of the same name. EMPTY,
     * RESERVE_TITLE and DATE get their own holders, and every other code gets a message holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == PushType.EMPTY.code) {
            val binding = EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            EmptyViewHolder(binding)
        } else if (viewType == PushType.RESERVE_TITLE.code) {
            val binding = ReserveTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            MessageFoldViewHolder(binding, listener)
        } else if (viewType == PushType.DATE.code) {
            val binding = DateListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            FileSizeViewHolder(binding)
        } else {
            val binding = MessageLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            ChatMessageViewHolder(binding, listener, parent.context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val isEmpty = holder is EmptyViewHolder

        // The placeholder is bound with the NavigationTarget field so its icon and text match the
        // current screen.
        if (isEmpty) (holder as EmptyViewHolder).bindEmptyState(viewType)
        else {
            val messageView = getItemAt(position)
            if (messageView != null) {
                if (holder is ChatMessageViewHolder) holder.bind(messageView, ids, isUpdating, showHidden)
                else if (holder is MessageFoldViewHolder) holder.bind(messageView)
                else if (holder is FileSizeViewHolder) holder.bindSize(messageView.sendDate)
                else if (isEmpty) (holder as EmptyViewHolder).bindEmptyState(viewType)
            }
        }
    }
}
