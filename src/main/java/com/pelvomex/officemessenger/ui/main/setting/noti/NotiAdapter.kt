/*
 * Renders the notification settings list held by NotiViewModel, turning each MenuItemBuilder into
 * a section title, a checkable row or a row that opens further choices. The adapter keeps no copy
 * of the data. The count, the view type and the bound item are all read from viewModel.items on
 * each call, so after the view model rebuilds that list the owner must call notifyDataSetChanged.
 * Clicks on check rows and next rows go to the ItemActionListener. A check row flips its box at
 * once and reports the click only after the short animation time has passed.
 */
package com.pelvomex.officemessenger.ui.main.setting.noti

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.MainMenuItem
import com.pelvomex.officemessenger.databinding.ItemCheckableBinding
import com.pelvomex.officemessenger.databinding.LayoutSettingTitleBinding
import com.pelvomex.officemessenger.databinding.TextRowBinding
import com.pelvomex.officemessenger.projectlib.ui2.MenuItemBuilder
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.setting.SettingAdapter

class NotiAdapter(private val listener: ItemActionListener<MenuItemBuilder>, private val viewModel: NotiViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = viewModel.items.size

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * onCreateViewHolder matches the value returned here against MainMenuItem ordinals, so each
     * type's value must equal its ordinal or the row falls to the fallback branch.
     */
    override fun getItemViewType(position: Int): Int {
        val data = viewModel.items[position]
        return data.type.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Any view type other than the three handled here gets SettingAdapter's logout holder, and
        // onBindViewHolder does not bind it.
        return when (viewType) {
            MainMenuItem.TITLE.ordinal -> {
                val i = DataBindingUtil.inflate<LayoutSettingTitleBinding>(inflater, R.layout.layout_setting_title, parent, false)
                TitleViewHolder(i)
            }
            MainMenuItem.MENU_CHECK.ordinal -> {
                val i = DataBindingUtil.inflate<ItemCheckableBinding>(inflater, R.layout.layout_setting_menu_check, parent, false)
                CheckViewHolder(i, parent.context)
            }
            MainMenuItem.MENU_NEXT.ordinal -> {
                val i = DataBindingUtil.inflate<TextRowBinding>(inflater, R.layout.layout_setting_menu_next, parent, false)
                NextViewHolder(i)
            }

            else -> SettingAdapter.LogoutViewHolder(DataBindingUtil.inflate(inflater, R.layout.layout_setting_menu_logout, parent, false), parent.context)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mData = viewModel.items[position]
        // Holders are told apart by class, not by view type. A title row gets no listener, and any
        // other holder class is left as inflated.
        when {
            holder is NextViewHolder -> holder.bind(listener, mData)
            holder is CheckViewHolder -> holder.bind(listener, mData)
            holder is TitleViewHolder -> holder.bind(mData)
        }
    }

    class TitleViewHolder(private val binding: LayoutSettingTitleBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MenuItemBuilder) {
            binding.titleText.text = item.title
        }

    }

    class NextViewHolder(private val binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder) {
            binding.rootLayout.setOnClickListener { handleClick(mImpl, item, it) }
            binding.detailText.text = item.title
            // isClickable is set after setOnClickListener because setting a listener makes the
            // view clickable again. A row whose isEnabled flag is true ends up non-clickable with
            // its text shown disabled.
            binding.rootLayout.isClickable = !item.isEnabled
            binding.detailText.isEnabled = !item.isEnabled
        }

        private fun handleClick(mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder, v: View) {
            mImpl.onItemClick(item)
        }

    }

    class CheckViewHolder(val binding: ItemCheckableBinding, val context: Context) : RecyclerView.ViewHolder(binding.root) {

        fun bind(mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder) {
            // The listener is replaced on each bind, so a click reports the item bound now and not
            // one from a recycled position.
            binding.rootLayout.setOnClickListener { handleToggleClick(this, mImpl, item, it) }
            binding.labelText.text = item.title
            // The box mirrors item.isChecked. A click only flips the view, so the item still holds
            // the old state when the listener receives it.
            binding.checkBox.isChecked = item.isChecked
            binding.labelText.isEnabled = !item.isEnabled
            binding.rootLayout.isClickable = !item.isEnabled
        }

        /**
         * Flips the box right away, then waits config_shortAnimTime milliseconds before calling
         * the listener, which reloads and rebinds the whole list. Reporting at once would redraw
         * the row before the check animation ends. Handler() uses the looper of the calling
         * thread, which here is the main thread handling the click.
         */
        private fun handleToggleClick(holder: CheckViewHolder, mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder, view: View) {
            holder.binding.checkBox.toggle()
            // notify after the checkbox animation
            Handler().postDelayed(
                    { notifyListenerDelayed(mImpl, item) },
                    holder.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            )
        }

        private fun notifyListenerDelayed(mImpl: ItemActionListener<MenuItemBuilder>, item: MenuItemBuilder) {
            mImpl.onItemClick(item)
        }
    }

}
