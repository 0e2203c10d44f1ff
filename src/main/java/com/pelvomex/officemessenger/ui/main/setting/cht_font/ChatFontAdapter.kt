/*
 * Shows one row per chat font size from ChatFontViewModel, each row's label drawn at its own size,
 * with a check box marking the current choice. A row is checked when SessionState's display mode
 * equals its adapter position, so the mode values and the list order must line up. A tap on an
 * unchecked row checks it, asks for the previously checked row to be redrawn, and hands the chosen
 * TextStyle to the listener, which stores the new mode.
 */
package com.pelvomex.officemessenger.ui.main.setting.cht_font

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ItemCheckableBinding
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.ui2.TextStyle
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class ChatFontAdapter(
    private val itemListener: ItemActionListener<TextStyle>,
    private val viewModel: ChatFontViewModel,
) : RecyclerView.Adapter<ChatFontAdapter.ChatFontViewHolder>() {

    fun getItem(position: Int): TextStyle {
        return viewModel.items[position]
    }

    override fun onBindViewHolder(holder: ChatFontViewHolder, position: Int) {
        val info = getItem(position)
        holder.binding.labelText.run {
            setText(info.titleRes)
            // Each label previews its own size by using the item's size value, so the four rows
            // show at different sizes.
            setTextSize(info.mFontSize.value)
        }
        // The display mode is used directly as a row index, so the check stays correct only while
        // modes and list positions match.
        holder.binding.checkBox.isChecked = (SessionState.getDisplayMode() == position)
        holder.binding.rootLayout.setOnClickListener {
            // Tapping the row that is already checked does nothing, so the listener never fires
            // twice for the same choice.
            if (!holder.binding.checkBox.isChecked) {
                holder.binding.checkBox.toggle()
                // RecyclerView redraws this row on a later layout pass, after the listener below
                // has stored the new mode, so the old row comes back unchecked.
                notifyItemChanged(SessionState.getDisplayMode())
                itemListener.onItemClick(getItem(position))
            }
        }
    }

    override fun getItemCount(): Int = viewModel.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatFontViewHolder {
        val v =
            DataBindingUtil.inflate<ItemCheckableBinding>(
                LayoutInflater.from(parent.context),
                R.layout.layout_setting_menu_check,
                parent,
                false
            )
        return ChatFontViewHolder(v)
    }

    inner class ChatFontViewHolder(val binding: ItemCheckableBinding) : RecyclerView.ViewHolder(binding.root)
}
