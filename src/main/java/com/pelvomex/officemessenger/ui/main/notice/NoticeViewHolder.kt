/*
 * Draws one notice row: the title, content trimmed and stripped of HTML, a relative date, an
 * attachment icon, a selection checkbox, and read or unread styling. On each bind the adapter
 * passes its shared selection list and selection-mode flag, and the checkbox listener adds or
 * removes this notice's id in that list directly. A row click first clicks the checkbox and then
 * reports the item to the ItemActionListener. Long clicks go straight to the listener and are
 * consumed.
 */
package com.pelvomex.officemessenger.ui.main.notice

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.NoticeItemBinding
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

/**
 * The ViewHolder of a notice list item
 */
class NoticeViewHolder(val binding: NoticeItemBinding, private val mImpl: ItemActionListener<MailSummary>, private val context: Context) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Listeners are reassigned on every bind so they capture the current stData; a recycled holder
     * never acts on its previous notice.
     */
    fun bind(stData: MailSummary, arrSelect: ArrayList<Long>, isCheckedManager: Boolean) {
        with(binding) {
            tvTitle.text = stData.subject
            // Strip leading/trailing whitespace using ASCII comparison
            val content: CharSequence = stData.content
            // start and end close in from both ends past every character whose code is at most 32.
            // For "\n Hi\t", start stops at 2 and end at 3, leaving "Hi". All-blank or empty
            // content ends with end equal to start - 1, giving an empty string.
            var start = 0
            var end = content.length - 1
            while (start <= end && content[start].code.compareTo(' '.code) <= 0) start++
            while (end >= start && content[end].code.compareTo(' '.code) <= 0) end--
            tvContents.text = Html.fromHtml(ProjectUtil.stripHtml(content.subSequence(start, end + 1).toString()))

            tvDate.text = AndroidUtils.formatRelativeDate(stData.date)
            // INVISIBLE rather than GONE keeps the icon's space, so row layouts match with or
            // without attachments.
            ivAttachment.visibility = if (stData.isFlagged) View.VISIBLE else View.INVISIBLE

            // Recomputed from the shared list on every bind, because a recycled checkbox keeps the
            // previous row's state.
            cbSelect.isChecked = arrSelect.contains(stData.id)
            cbSelect.visibility = if (isCheckedManager) View.VISIBLE else View.GONE

            // Both branches set the colour and typeface of all three text views, so recycled rows
            // never carry over the other style.
            if (stData.isRead) {
                ivUnread.visibility = View.GONE
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black_title_withBGWhite))
                tvContents.setTextColor(ContextCompat.getColor(context, R.color.gray_message_withBGWhite))
                tvDate.setTextColor(ContextCompat.getColor(context, R.color.gray_date_withBGWhite))
                tvTitle.setTypeface(null, Typeface.NORMAL)
                tvContents.setTypeface(null, Typeface.NORMAL)
                tvDate.setTypeface(null, Typeface.NORMAL)
            } else {
                ivUnread.visibility = View.VISIBLE
                val theme = context.theme
                val ta = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
                // Reads index 12 of THEME_ATTRS, falling back to default_color_light, and recycles
                // the array straight after.
                val colorReadMarker = ta.getColor(12, ContextCompat.getColor(context, R.color.default_color_light))
                ta.recycle()
                tvTitle.setTextColor(colorReadMarker)
                tvDate.setTextColor(colorReadMarker)
                tvContents.setTextColor(ContextCompat.getColor(context, R.color.gray_department_withBGWhite))
                tvTitle.setTypeface(null, Typeface.BOLD)
                tvContents.setTypeface(null, Typeface.BOLD)
                tvDate.setTypeface(null, Typeface.BOLD)
            }

            //MessageItem이 클릭되었을때
            llItem.setOnClickListener {
                // performClick toggles the checkbox and runs its listener, so the id is added to
                // or removed from arrSelect before onItemClick sees the item.
                binding.cbSelect.performClick()
                mImpl.onItemClick(stData)
            }

            llItem.setOnLongClickListener {
                mImpl.onItemLongClick(stData)
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }

            // 체크시 선택된 아이디 배열에 저장
            cbSelect.setOnClickListener {
                // stData.id is a Long, so remove deletes that element rather than an index.
                if (arrSelect.contains(stData.id)) {
                    arrSelect.remove(stData.id)
                } else {
                    arrSelect.add(stData.id)
                }
            }
        }
    }
}
