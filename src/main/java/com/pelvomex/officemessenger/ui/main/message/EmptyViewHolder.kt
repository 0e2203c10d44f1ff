/*
 * Fills an empty-list placeholder row with an icon and a message chosen by the screen the list
 * belongs to. MessageListAdapter creates this holder for its single placeholder position when it
 * has no items, and passes in its own NavigationTarget field. Both message targets share one icon
 * and all three file targets share another. EMOTICON and every unlisted target use the search
 * icon, each with its own text.
 */
package com.pelvomex.officemessenger.ui.main.message

import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.databinding.EmptyListBinding

class EmptyViewHolder(private val bind: EmptyListBinding) : RecyclerView.ViewHolder(bind.root) {

    /**
     * Only sets an icon and a text, with no item data involved, so binding again with the same
     * target gives the same view.
     */
    fun bindEmptyState(type: NavigationTarget) {
        when (type) {
            NavigationTarget.MESSAGE_RECEIVE -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_message)
                bind.emptyText.setText(R.string.Empty_ReceiveMessage)
            }

            NavigationTarget.MESSAGE_SEND -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_message)
                bind.emptyText.setText(R.string.Empty_SendMessage)
            }

            NavigationTarget.NOTICE -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_notice)
                bind.emptyText.setText(R.string.Empty_Notice)
            }

            NavigationTarget.NOTE -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_mynote)
                bind.emptyText.setText(R.string.Empty_Note)
            }

            NavigationTarget.ROOM -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_chat)
                bind.emptyText.setText(R.string.Empty_Chat)
            }

            NavigationTarget.FILE_LIST -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_filebox)
                bind.emptyText.setText(R.string.Empty_File)
            }

            NavigationTarget.FILE_SEND -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_filebox)
                bind.emptyText.setText(R.string.Empty_SendFile)
            }

            NavigationTarget.FILE_RECEIVE -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_filebox)
                bind.emptyText.setText(R.string.Empty_ReceiveFile)
            }

            NavigationTarget.EMOTICON -> {
                bind.emptyIcon.setImageResource(R.drawable.none_img_search)
                bind.emptyText.setText(R.string.Empty_Emoticon)
            }

            else -> {
                // This is the default for every target not matched above, so a new
                // NavigationTarget value shows the search placeholder until a branch is added for
                // it.
                bind.emptyIcon.setImageResource(R.drawable.none_img_search)
                bind.emptyText.setText(R.string.Empty_Search)
            }
        }
    }
}
