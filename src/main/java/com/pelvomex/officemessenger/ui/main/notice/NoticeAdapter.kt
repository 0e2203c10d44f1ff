/*
 * Feeds a RecyclerView from a list of MailSummary rows. loadNoticeList and loadSearchList each
 * swap in a whole list from SessionState and then refresh everything. Each row's own type value
 * picks its holder: CONTENT rows get a NoticeViewHolder, DATE rows get a FileSizeViewHolder
 * showing the row's date, and any other type gets an EmptyViewHolder. An empty list is reported as
 * a single EMPTY row, so the empty-state view appears, drawn for the current listType. Selection
 * lives in arrSelectId, which is handed by reference to every NoticeViewHolder and changed there
 * in place.
 */
package com.pelvomex.officemessenger.ui.main.notice

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.DateListBinding
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.NoticeItemBinding
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary
import com.pelvomex.officemessenger.ui.main.common.FileSizeViewHolder
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

/**
 * The RecyclerView Adapter of the notice list
 */
class NoticeAdapter(private val mImplChatItemClickMessage: ItemActionListener<MailSummary>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var noticeList: ArrayList<MailSummary> = ArrayList()

    /**
     * Returns null for the placeholder row of an empty list; otherwise it indexes straight into
     * noticeList, so a position past the end throws.
     */
    fun getNotice(position: Int): MailSummary? {
        return if (noticeList.size == 0) null else noticeList[position]
    }

    private var checkedManager = false
    /**
     * Ids of checked notices; NoticeViewHolder adds and removes ids in this same list, so the
     * adapter sees selections without any callback.
     */
    val arrSelectId: ArrayList<Long> = ArrayList()
    /**
     * Read-only view of checkedManager, passed to every bound NoticeViewHolder to show or hide its
     * checkbox.
     */
    val isSelectionMode: Boolean
        get() = checkedManager


    /**
     * Only reaches EmptyViewHolder.bindEmptyState, so it affects just the placeholder row.
     */
    private var listType = NavigationTarget.NOTICE

    /**
     * Full refresh so a visible empty-state row is rebound with the new type.
     */
    fun setListType(setType: NavigationTarget) {
        listType = setType
        notifyDataSetChanged()
    }

    /**
     * Load notice data
     */
    fun loadNoticeList() {
        noticeList = SessionState.getContacts()
        notifyDataSetChanged()
    }

    /**
     * Load search notice data
     */
    fun loadSearchList() {
        noticeList = SessionState.getGroups()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, the placeholder: 0 notices gives 1 row, 5 notices
        // gives 5.
        return if (noticeList.size == 0) 1 else noticeList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Date header rows and content rows sit in the same list, told apart only by each
        // MailSummary's type.
        return if (noticeList.size == 0) ViewItemType.EMPTY.value else noticeList[position].type.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Checked first because the placeholder row has no MailSummary behind it.
        val isEmptyType = holder is EmptyViewHolder
        if (isEmptyType) {
            (holder as EmptyViewHolder).bindEmptyState(listType)
        } else {
            val stData = getNotice(position) ?: return
            if (holder is NoticeViewHolder) {
                holder.bind(stData, arrSelectId, isSelectionMode)
            } else if (holder is FileSizeViewHolder) {
                holder.bindSize(stData.date)
            } else if (isEmptyType) {
                (holder as EmptyViewHolder).bindEmptyState(listType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemHolder: RecyclerView.ViewHolder
        if (viewType == ViewItemType.CONTENT.value) {
            val binding = NoticeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            itemHolder = NoticeViewHolder(binding, mImplChatItemClickMessage, parent.context)
        } else if (viewType == ViewItemType.DATE.value) {
            val binding = DateListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            itemHolder = FileSizeViewHolder(binding)
        } else {
            val binding = EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            itemHolder = EmptyViewHolder(binding)
        }
        return itemHolder
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
