/*
 * Fills one file-list row from a FileAttributes and sends taps and long presses to the listener,
 * which the activity implements. Folders get a folder icon and no checkbox. Files get a checkbox
 * unless they are read-only, plus either a thumbnail or a type icon.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.common.AndroidUtils

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.FileItemBinding3
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.file.FileAttributes
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class FileItemViewHolder(
    private val binding: FileItemBinding3,
    private val callback: ItemActionListener<FileAttributes>
) : RecyclerView.ViewHolder(binding.root) {

    private fun dispatchClick(item: FileAttributes, view: View) {
        callback.onItemClick(item)
    }

    private fun dispatchLongClick(item: FileAttributes, view: View): Boolean {
        callback.onItemLongClick(item)
        return true
    }

    /**
     * Holders are reused, so every view, including visibility and listeners, is set on each call.
     * As the adapter fills them, fileName carries the formatted size and type carries the
     * formatted date.
     */
    fun bind(item: FileAttributes) {
        binding.tvName.text = item.title
        binding.tvSize.text = item.fileName
        binding.tvDate.text = item.type
        binding.cbSelect.isChecked = item.shared
        if (item.readOnly) {
            binding.cbSelect.visibility = View.GONE
        } else {
            binding.cbSelect.visibility = View.VISIBLE
            binding.cbSelect.isChecked = item.shared
        }

        // Locked marks a folder, so its checkbox is hidden whatever readOnly says.
        if (item.locked) {
            binding.ivIcon.setImageResource(R.drawable.b_file_folder)
            binding.cbSelect.visibility = View.GONE
        } else {
            val fileCode = AndroidUtils.getFileTypeCode(AndroidUtils.getExtension(item.title))
            val options = DisplayImageOptions.Builder().apply {
                showImageOnLoading(ProjectUtil.getFileIconRes(AndroidUtils.getExtension(item.title)))
                showImageForEmptyUri(ProjectUtil.getFileIconRes(AndroidUtils.getExtension(item.title)))
                showImageOnFail(ProjectUtil.getFileIconRes(AndroidUtils.getExtension(item.title)))
                cacheInMemory(true).cacheOnDisk(true)
            }.build()
            val imageLoader = ImageLoader.getInstance()
            when (fileCode) {
                7 -> imageLoader.displayImage("file://" + item.path, binding.ivIcon, options)
                8 -> imageLoader.displayImage("file://" + item.path, binding.ivIcon, options)
                else -> binding.ivIcon.setImageResource(ProjectUtil.getFileIconRes(AndroidUtils.getExtension(item.title)))
            }
        }

        binding.layoutItem.setOnClickListener { dispatchClick(item, it) }
        // Returning true consumes the long press, so no click follows it.
        binding.layoutItem.setOnLongClickListener { dispatchLongClick(item, it) }
    }
}
