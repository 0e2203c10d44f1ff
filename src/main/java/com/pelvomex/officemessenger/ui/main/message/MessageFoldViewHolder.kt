/*
 * Binds a collapsible header row. Its text is the message contents, and its arrow shows the
 * isReserveOpen flag: up when open, down when closed. A tap flips that flag on the MessageView
 * object itself, swaps the arrow at once and reports the item through onItemDelete, so the
 * listener can rebuild the list for the new state.
 */
package com.pelvomex.officemessenger.ui.main.message

import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ReserveTitleBinding
import com.pelvomex.officemessenger.projectlib.model.message.MessageView

class MessageFoldViewHolder(
    val binding: ReserveTitleBinding,
    private val mImplChatItemClickMessage: ItemClickListener<MessageView>
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(stData: MessageView) {
        binding.reserveTitle.text = stData.contents
        if (stData.isReserveOpen)
            binding.reserveIcon.setImageResource(R.drawable.main_btn_bar_up)
        else
            binding.reserveIcon.setImageResource(R.drawable.main_btn_bar_down)
        binding.reserveContainer.setOnClickListener {
            if (stData.isReserveOpen) {
                stData.isReserveOpen = false
                binding.reserveIcon.setImageResource(R.drawable.main_btn_bar_down)
            } else {
                stData.isReserveOpen = true
                binding.reserveIcon.setImageResource(R.drawable.main_btn_bar_up)
            }
            // The flag is changed before this call, so the listener already sees the new value.
            mImplChatItemClickMessage.onItemDelete(stData)
        }
    }
}
