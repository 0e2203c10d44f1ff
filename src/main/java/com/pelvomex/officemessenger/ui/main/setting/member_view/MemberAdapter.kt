/*
 * Renders the member-view settings list held in MemberViewModel.items as a RecyclerView. Each
 * item's type value is used as the view type. That value is compared with MainMenuItem ordinals to
 * choose a section-title row, a checkbox row, or a logout-layout row. Checkbox taps are passed on
 * to the ItemActionListener, which is expected to update the model and notify the adapter.
 */
package com.pelvomex.officemessenger.ui.main.setting.member_view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.MainMenuItem
import com.pelvomex.officemessenger.databinding.ItemCheckableBinding
import com.pelvomex.officemessenger.databinding.LayoutSettingTitleBinding
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class MemberAdapter(
        private val listener: ItemActionListener<MenuItemBuilder>
        , private val viewModel: MemberViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        // The count is read straight from the view model's list, so the screen reflects changes to
        // it only after the adapter is notified.
        return viewModel.items.size
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder compares this value with ordinals, so a type reaches its intended
        // holder only when its value equals its ordinal.
        return viewModel.items[position].type.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemPosition = viewModel.items[position]
        // Holders are told apart by class; the logout layout also uses TitleViewHolder and is
        // bound through the title branch.
        if (holder is MemberAdapter.MenuCheckViewHolder) {
            holder.bind(listener, itemPosition)
        } else if (holder is MemberAdapter.TitleViewHolder) {
            holder.bind(itemPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            LayoutInflater.from(parent.context).run {
                if (viewType == MainMenuItem.TITLE.ordinal) {
                    DataBindingUtil.inflate<LayoutSettingTitleBinding>(
                            this, R.layout.layout_setting_title, parent, false).run {
                        TitleViewHolder(this)
                    }
                } else if (viewType == MainMenuItem.MENU_CHECK.ordinal) {
                    DataBindingUtil.inflate<ItemCheckableBinding>(
                            this, R.layout.layout_setting_menu_check, parent, false).run {
                        MenuCheckViewHolder(this)
                    }
                } else {
                    // Any type other than TITLE or MENU_CHECK inflates the logout layout into a
                    // title binding, so it shows the item's title.
                    DataBindingUtil.inflate<LayoutSettingTitleBinding>(
                            this, R.layout.layout_setting_menu_logout, parent, false).run {
                        TitleViewHolder(this)
                    }
                }
            }

    class TitleViewHolder(private val binding: LayoutSettingTitleBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MenuItemBuilder) {
            binding.titleText.setText(item.title)
        }
    }

    class MenuCheckViewHolder(val binding: ItemCheckableBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder)
        {
            // A tap acts only on an unchecked row: the checkbox turns on and then the listener is
            // called. Tapping a row that is already checked does nothing.
            binding.rootLayout.setOnClickListener {
                if (!binding.checkBox.isChecked)
                {
                    binding.checkBox.toggle()
                    mImpl.onItemClick(item)
                }
            }

            // The checkbox is reset from the item on every bind, so a recycled or refreshed row
            // shows the model's state rather than a leftover toggle.
            binding.checkBox.isChecked = item.isChecked
            binding.labelText.text = item.title
            // The flags are inverted: an item whose isEnabled is true is drawn disabled and its
            // row cannot be clicked.
            binding.labelText.isEnabled = !item.isEnabled
            binding.checkBox.isEnabled = !item.isEnabled
            binding.rootLayout.isClickable = !item.isEnabled
        }
    }
}
