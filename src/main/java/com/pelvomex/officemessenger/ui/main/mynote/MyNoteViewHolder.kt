/*
 * Binds one note row: the selection tick, subject, HTML preview, relative date and attachment
 * clip. It reports clicks and long presses to the listener.
 */
package com.pelvomex.officemessenger.ui.main.mynote

import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.databinding.ItemMynoteBinding
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class MyNoteViewHolder(val binding: ItemMynoteBinding, private val listener: ItemActionListener<MailItem>) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(stData: MailItem, arrSelect: ArrayList<Long>, z: Boolean) {
        binding.cbSelect.isChecked = arrSelect.contains(stData.id) //선택상태인가 아닌가를 설정
        binding.cbSelect.visibility = if (z) View.VISIBLE else View.GONE  //선택방식인가 아닌가에 따라 선택표식을 보여주거나 숨긴다.
        binding.tvSubject.text = stData.subject
        binding.tvContent.text = Html.fromHtml(stData.content)
        binding.tvDate.text = AndroidUtils.formatRelativeDate(stData.date)

        if (!stData.isFlagged) //첨부가 있는가에 따라 파일표식(사무클립) 보여주기
            binding.ivAttachment.visibility = View.INVISIBLE
        else
            binding.ivAttachment.visibility = View.VISIBLE

        binding.layoutItem.setOnClickListener {
            // The checkbox click runs first, so arrSelect already shows the toggled id when
            // onItemClick fires.
            binding.cbSelect.performClick()
            listener.onItemClick(stData)
        }

        binding.layoutItem.setOnLongClickListener {
            listener.onItemLongClick(stData)
            // Returning true consumes the long press, so no ordinary click follows.
            true
        }

        // Toggles the id in arrSelect, which is selectedIds when bound from MyNoteAdapter: an
        // absent id is added and a present one is removed.
        binding.cbSelect.setOnClickListener {
            if (arrSelect.contains(stData.id))
                arrSelect.remove(stData.id)
            else
                arrSelect.add(stData.id)
        }
    }
}
