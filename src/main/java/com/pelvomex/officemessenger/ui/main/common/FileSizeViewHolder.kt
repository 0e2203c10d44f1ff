/*
 * Binds a date-list row, showing the given timestamp as a message date formatted by ProjectUtil.
 */
package com.pelvomex.officemessenger.ui.main.common

import androidx.recyclerview.widget.RecyclerView

import com.pelvomex.officemessenger.databinding.DateListBinding
import com.pelvomex.officemessenger.projectlib.ProjectUtil

class FileSizeViewHolder(private val binding: DateListBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindSize(date: Long) {
        binding.dateText.text = ProjectUtil.formatMessageDate(date)
    }
}
