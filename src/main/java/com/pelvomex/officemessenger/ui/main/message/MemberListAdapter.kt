package com.pelvomex.officemessenger.ui.main.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.callback.IntCallback
import com.pelvomex.officemessenger.constants.DeliveryType
import com.pelvomex.officemessenger.databinding.MessageMemberListBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.model.message.MessageView
import com.pelvomex.officemessenger.projectlib.model.message.SyncState

/**
 * Rows are SyncState entries whose lastSyncTime holds a member handle for ProjectCache.getMember.
 * type decides how each row is drawn.
 */
class MemberListAdapter : RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>() {
    private var items: ArrayList<SyncState> = ArrayList()
    private var itemClickListener: IntCallback? = null
    private var type: DeliveryType = DeliveryType.NONE

    fun setItemClickListener(itemClick: IntCallback) {
        this.itemClickListener = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MemberViewHolder {
        val binding = MessageMemberListBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return MemberViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(getItem(position) as SyncState, position)
    }

    /**
     * There is no bounds check; position must be below items.size.
     */
    private fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Loads the members of a message into the list.
     *
     *
     * The message is looked up among the sent messages first, then among the received ones.
     * Which members are shown depends on the given delivery type.
     *
     * @param nType  The new delivery type
     * @param messageKey The key of the message whose members are shown
     */
    fun updateFromMessage(nType: DeliveryType, messageKey: Long) {
        // The type is set before the lookup because bind reads it for every row.
        this.type = nType

        var message: MessageView? = ChatHelper.getSendMessage(messageKey)
        if (message == null) message = ChatHelper.getReceiveMessage(messageKey)

        when (type) {
            // `!!` throws if the key is in neither the sent nor the received store.
            DeliveryType.REFER -> items = message!!.referMembers
            DeliveryType.HIDDEN_REFER -> items = message!!.hiddenMembers
            // CONFIRM shows every group in this order: receivers, then refer, then hidden members.
            DeliveryType.CONFIRM -> {
                items = message!!.receiveMembers
                items.addAll(message.referMembers)
                items.addAll(message.hiddenMembers)
            }

            DeliveryType.RECEIVE -> items = message!!.receiveMembers
            else -> {}
        }

        notifyDataSetChanged()
    }

    /**
     * Set members and refresh the UI based on the member list.
     *
     *
     * This method updates the UI based on the given member list type and contents.
     * It clears the existing data and adds new data based on the member list contents.
     *
     * @param nType      The new delivery type
     * @param arrList The list of member keys
     */
    fun setMembers(nType: DeliveryType, arrList: ArrayList<String>) {
        items.clear()
        this.type = nType

        // Each string must parse as a Long or parseLong throws. For example, "42" becomes a row
        // with lastSyncTime 42.
        for (j in arrList.indices) {
            val data = SyncState()
            data.lastSyncTime = java.lang.Long.parseLong(arrList[j])
            items.add(data)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one must rebind, because click handlers capture the index at bind
        // time. Removing index 2 of 5 leaves 4 items and rebinds range (2, 2).
        notifyItemRangeChanged(position, itemCount - position)
    }

    /**
     * Set the type and refresh the data
     *
     * @param nType The delivery type
     */
    fun setTypeAndRefresh(nType: DeliveryType) {
        this.type = nType

        // Only CONFIRM reloads from SessionState.getFileItems(). Other types keep their items and
        // only redraw.
        if (nType == DeliveryType.CONFIRM) {
            items.clear()
            items.addAll(SessionState.getFileItems())
        }
        notifyDataSetChanged()
    }

    inner class MemberViewHolder(private val binding: MessageMemberListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Handle the item click event.
         *
         * @param adapter The MemberListAdapter instance
         * @param idx     The index of the item
         * @param view    The clicked view
         */
        private fun onItemClick(adapter: MemberListAdapter, idx: Int, view: View) {
            // idx is the position captured when the row was last bound.
            if (itemClickListener != null) itemClickListener!!.onValue(idx)
        }

        fun bind(stData: SyncState, idx: Int) {
            val handle = stData.lastSyncTime
            val member = ProjectCache.getMember(handle)

            if (member.isProfile) ProjectUtil.loadImageFileOrFetchFlagged(binding.avatarView, handle, member.profileFilePath)
            else binding.avatarView.setImageResource(R.drawable.main_bg_photo_default)

            binding.subtitleText.text = member.displayLabel

            when (type) {
                DeliveryType.CONFIRM -> {
                    // The time from nextSyncTime shows only while isSyncing is set.
                    if (stData.isSyncing) {
                        binding.titleText.visibility = View.VISIBLE
                        binding.titleText.text = AndroidUtils.formatTimeOnly(stData.nextSyncTime)
                    } else binding.titleText.visibility = View.GONE

                    binding.iconView.visibility = View.GONE
                }

                DeliveryType.SEND -> {
                    binding.titleText.visibility = View.GONE
                    binding.iconView.visibility = View.VISIBLE
                    // The listener is set again on every bind, so a recycled holder reports its
                    // current index.
                    binding.iconView.setOnClickListener { v: View -> onItemClick(this@MemberListAdapter, idx, v) }
                }

                else -> {
                    binding.titleText.visibility = View.GONE
                    binding.iconView.visibility = View.GONE
                }
            }
        }
    }
}
