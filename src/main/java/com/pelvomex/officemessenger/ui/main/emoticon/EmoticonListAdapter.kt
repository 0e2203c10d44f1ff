/*
 * RecyclerView adapter that lists emoticon sets, giving each set with keys a row that holds an
 * EmoticonGridAdapter and each set with no keys the shared empty-state view. getItemViewType and
 * getEmoticonAt apply the same empty-keys test, so onBindViewHolder binds a content row only when
 * the set has keys. The click listener is handed down to every grid adapter built in bind.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.EmoticonListBinding
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

class EmoticonListAdapter constructor(
    private val emoticonData: ArrayList<EmoticonSet>,
    var listener: EmoticonGridAdapter.OnEmoticonClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var gridAdapter: EmoticonGridAdapter? = null

    override fun getItemViewType(position: Int): Int {
        // The view type depends on the set's key count, not on whether the list itself is empty.
        return if (emoticonData[position].emoticonKeys.size == 0) ViewItemType.EMPTY.value else ViewItemType.CONTENT.value
    }

    fun getEmoticonAt(position: Int): EmoticonSet? {
        return if (emoticonData[position].emoticonKeys.size == 0) null else emoticonData[position]
    }

    override fun getItemCount(): Int {
        return if (emoticonData.size == 0) 1 else emoticonData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewItemType.EMPTY.value) {
            return EmptyViewHolder(
                EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == ViewItemType.CONTENT.value) {
            return EmoticonViewHolder(
                EmoticonListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
        // Any unknown view type also gets the empty-state holder.
        return EmptyViewHolder(
            EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            // Empty rows point their empty-state content at the emoticon target.
            holder.bindEmptyState(NavigationTarget.EMOTICON)
        } else if (holder is EmoticonViewHolder) {
            getEmoticonAt(position)?.let {
                (holder as EmoticonViewHolder).bind(it)
            }
        }
    }

    inner class EmoticonViewHolder(private val binding: EmoticonListBinding) : RecyclerView.ViewHolder(
        binding.root) {
        fun bind(item: EmoticonSet) {
            // A new grid adapter is built on every bind and replaces gridAdapter, so the field
            // holds only the most recently bound row's adapter.
            gridAdapter = EmoticonGridAdapter(
                item.groupId,
                item.emoticonKeys,
                listener
            )
            binding.gridView.adapter = gridAdapter
        }
    }
}
