/*
 * Feeds a RecyclerView of notes from items2, making each MailItem a content row or a date row, or
 * a single placeholder row when the list is empty. The load methods swap in a list from
 * SessionState and refresh every row. The selectedIds list is handed by reference to each
 * MyNoteViewHolder, which adds and removes ids in it as rows are ticked.
 */
package com.pelvomex.officemessenger.ui.main.mynote

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.DateListBinding
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.ItemMynoteBinding
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem
import com.pelvomex.officemessenger.ui.main.common.FileSizeViewHolder
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

/**
 * 메쎄지들에 대한 adapter
 */
class MyNoteAdapter(private val items: ItemActionListener<MailItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs every position. The load methods replace the whole list rather than editing it, and it
     * is read through getItem.
     */
    var items2: ArrayList<MailItem> = ArrayList()
        private set

    /* 선택된 메쎄지들의 ID들을 기록하는 배렬 */

    var selectedIds: ArrayList<Long> = ArrayList()
        private set

    /* 선택방식으로 만들었는가의 유무를 표시 - 선택방식인가?*/
    /* 선택방식으로 만들것인가를 설정 */
    var isSelectMode = false
        set(e) {
            field = e
            // Every row is rebound because the view holder reads the mode only in bind, so this is
            // what shows or hides each checkbox.
            notifyDataSetChanged()
        }
    /**
     * Only the empty-state holder receives this value.
     */
    private var listType = NavigationTarget.NOTE

    fun setListType(setType: NavigationTarget) {
        listType = setType
        notifyDataSetChanged()
    }

    fun loadMyNotes() {
        val list = SessionState.getPendingItems()
        items2 = list
        notifyDataSetChanged()
    }

    /**
     * Works like loadMyNotes but takes the failed items, the same list MyNoteViewAct walks when
     * isSearch is set.
     */
    fun loadSearchNotes() {
        val list = SessionState.getFailedItems()
        items2 = list
        notifyDataSetChanged()
    }

    fun getItem(i: Int): MailItem? {
        // Returns null only for an empty list. With items it still throws for an index outside 0
        // until size.
        return if (items2.size == 0) null else items2[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder can be drawn: size 0 gives 1, and
        // size 5 gives 5.
        return if (items2.size == 0) 1 else items2.size
    }

    override fun getItemViewType(i: Int): Int {
        // Position 0 of an empty list maps to EMPTY. Otherwise the item's own type value picks the
        // holder in onCreateViewHolder.
        return if (items2.size == 0)
            ViewItemType.EMPTY.value
        else
            items2[i].type.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Any view type other than CONTENT or DATE falls to the else branch and gets an
        // EmptyViewHolder.
        return when {
            i == ViewItemType.CONTENT.value -> {
                val binding =
                    ItemMynoteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MyNoteViewHolder(binding, items)
            }
            i == ViewItemType.DATE.value -> {
                val binding =
                    DateListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FileSizeViewHolder(binding)
            }
            else ->
                EmptyViewHolder(EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Empty holders are bound before getItem is called, since getItem returns null for an
        // empty list.
        when (holder) {
            is EmptyViewHolder -> {
                holder.bindEmptyState(listType)
            }
            else -> {
                val item = getItem(i)
                if (item != null) {
                    when (holder) {
                        is MyNoteViewHolder -> {
                            holder.bind(item, selectedIds, isSelectMode)
                        }
                        is FileSizeViewHolder -> {
                            holder.bindSize(item.date)
                        }
                        is EmptyViewHolder -> {
                            holder.bindEmptyState(listType)
                        }
                    }
                }
            }
        }
    }
}
