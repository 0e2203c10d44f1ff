/*
 * Feeds the file list RecyclerView: setData fills items from a source chosen by MessageKind, and
 * each bound row reports taps to the ItemActionListener given at construction. Chat, note and
 * message kinds take the list ChatHelper returns for the key. MESSAGE_SEND reads each local path
 * from disk, and the forwarding kinds either resolve numeric file keys or copy the session's
 * current task. An empty list is shown as one empty-state row rather than no rows.
 */
package com.pelvomex.officemessenger.ui.main.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.common.AndroidUtils

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.FileItemBinding4
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.member.FileData
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

import java.io.File

class FileListAdapter(private val mImpl: ItemActionListener<FileData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set before setData is called with MessageKind.MESSAGE, which reads it to pick the
     * reserved file list.
     */
    var isReserved = false
    /**
     * Kept so that bind can show the checkbox only in MESSAGE_SEND mode.
     */
    private var type: MessageKind = MessageKind.NONE
    private var items = ArrayList<FileData>()

    /**
     * Returns null only when the list is empty, which is when position 0 is the empty-state row;
     * otherwise a position out of range throws.
     */
    fun getItem(position: Int): FileData? {
        return if (items.isNotEmpty()) items[position] else null
    }

    fun setData(nType: MessageKind, nKey: Long, arrFileList: ArrayList<String>) {
        this.type = nType

        when (nType) {
            MessageKind.CHAT -> {
                // These three kinds use the list ChatHelper returns as items without copying it,
                // and they ignore arrFileList.
                val list = ChatHelper.GetRoomFileList(nKey)
                items = list
            }
            MessageKind.MY_NOTE -> {
                val list: ArrayList<FileData> = ChatHelper.getNoteFiles(nKey)
                items = list
            }
            MessageKind.MESSAGE -> {
                val list = if (isReserved) ChatHelper.getReserveFileList(nKey)
                else ChatHelper.getFileList(nKey)
                items = list
            }
            MessageKind.MESSAGE_SEND -> {
                // Rows are rebuilt from the local paths on each call. A directory gets its size
                // from ProjectUtil.getDirectorySize and isFile false, so bind gives it the folder
                // icon. File.length returns 0 for a path that does not exist, and bind shows that
                // as a blank size.
                items.clear()
                for (filePath in arrFileList) {
                    val file = File(filePath)
                    val stFileData = FileData()
                    stFileData.filePath = filePath
                    stFileData.setFileName(file.name)
                    if (file.isDirectory) stFileData.fileSize = ProjectUtil.getDirectorySize(file)
                    else stFileData.fileSize = file.length()
                    stFileData.extension = AndroidUtils.getExtension(filePath)
                    stFileData.isFile = !file.isDirectory
                    items.add(stFileData)
                }
            }
            MessageKind.MESSAGE_FORWARDING -> {
                items.clear()
                // Each entry must be a file key written as decimal text; toLong throws
                // NumberFormatException for anything else.
                for (fileKey in arrFileList) {
                    val stFileData = ChatHelper.getFileDataByKey(fileKey.toLong())
                    stFileData.filePath = stFileData.filePath
                    stFileData.setFileName(stFileData.fileName)
                    stFileData.fileSize = stFileData.fileSize
                    stFileData.extension = stFileData.extension
                    stFileData.isFile = stFileData.isFile
                    items.add(stFileData)
                }
            }
            MessageKind.MESSAGE_FILE_FORWARDING -> {
                items.clear()
                // Ignores arrFileList and always produces exactly one row, built from the
                // session's current task; the file key is not copied.
                val fileView = SessionState.getCurrentTask()
                val stFileData = FileData()
                stFileData.filePath = fileView.filePath
                stFileData.setFileName(fileView.fileName)
                stFileData.fileSize = fileView.fileSize
                stFileData.extension = fileView.extension
                stFileData.isFile = fileView.isFile
                items.add(stFileData)
            }
            MessageKind.MY_NOTE_FORWARDING -> {
                items.clear()
                for (fileKey in arrFileList) {
                    val stFileData = ChatHelper.getFileDataByKey(fileKey.toLong())
                    stFileData.filePath = stFileData.filePath
                    stFileData.setFileName(stFileData.fileName)
                    stFileData.fileSize = stFileData.fileSize
                    stFileData.extension = stFileData.extension
                    stFileData.isFile = stFileData.isFile
                    items.add(stFileData)
                }
            }
            else -> {}
        }
        notifyDataSetChanged()
    }


    /**
     * An empty list reports one row so the empty-state view can show; for example, 0 files give 1
     * row and 3 files give 3 rows.
     */
    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) items.count() else 1
    }

    /**
     * The view type is the same at every position and depends only on whether the list is empty.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.isEmpty()) ViewItemType.EMPTY.value
        else ViewItemType.CONTENT.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (holder is EmptyViewHolder){
            holder.bindEmptyState(NavigationTarget.FILE_LIST)
        }else if (holder is FileViewHolder){
            getItem(position)?.let{
               holder.bind(mImpl, it, type )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewItemType.EMPTY.value){
            EmptyViewHolder(
                EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }else{
            FileViewHolder(
                FileItemBinding4.inflate(LayoutInflater.from(parent.context), parent, false)
                ,parent.context)
        }
    }

    /**
     * Ids follow position, so a row's id changes when an earlier row is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class FileViewHolder(private val binding: FileItemBinding4, context: Context):
        RecyclerView.ViewHolder(binding.root){

        private fun onClickItem(mImpl: ItemActionListener<FileData>, item: FileData, view: View?) {
            mImpl.onItemClick(item)
        }

        fun bind(mImpl: ItemActionListener<FileData>, item: FileData, mType: MessageKind) {

            // Both branches set the visibility because a recycled holder may keep the state from
            // its previous bind.
            if (mType == MessageKind.MESSAGE_SEND) binding.checkBox.visibility = View.VISIBLE
            else binding.checkBox.visibility = View.GONE

            binding.icon.setImageResource(
                if (item.isFile) ProjectUtil.getFileIconRes(item.extension)
                else R.drawable.b_file_folder)

            binding.nameText.text = item.fileName

            // A size of 0, such as a missing file, gives blank text; any other size is wrapped as
            // " (size) " around the formatted value.
            if (item.fileSize != 0L) binding.sizeText.text = String.format(" (%s) ", AndroidUtils.formatFileSize(item.fileSize))
            else binding.sizeText.text = ""

            // The listener is replaced on each bind so that a recycled row reports the item it now
            // shows.
            binding.itemLayout.setOnClickListener{ view ->
                onClickItem(mImpl,  item, view)
            }
        }
    }
}
