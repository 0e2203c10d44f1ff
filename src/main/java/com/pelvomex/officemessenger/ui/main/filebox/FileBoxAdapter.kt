/*
 * Feeds a RecyclerView with file entries from one of three SessionState lists: active tasks in
 * receive mode, waiting tasks in send mode, or done tasks in search mode. Each loader replaces the
 * rows, records the mode in fileMode and redraws; the first two use a DiffUtil pass and keep the
 * scroll position. When there are no rows, the adapter reports a single placeholder of EMPTY type,
 * bound with the current mode. Each real row is bound by FileItemViewHolder, which passes taps to
 * the item listener.
 */
package com.pelvomex.officemessenger.ui.main.filebox

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.common.AndroidUtils
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.LayoutFileBoxBinding
import com.pelvomex.officemessenger.projectlib.ChatRoomDiffCallback
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.file.FileView
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

@SuppressLint("NotifyDataSetChanged")
class FileBoxAdapter(private val itemClickListener: ItemActionListener<FileView>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Captured in onAttachedToRecyclerView so the loaders can save and restore the scroll state;
     * while it is null, that step is skipped.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Passed to the placeholder row so it can reflect which list is showing.
     */
    private var fileMode: NavigationTarget = NavigationTarget.FILE_RECEIVE


    private val items = ArrayList<FileView?>()

    fun getItem(position: Int) : FileView? {
        // Returns null for the placeholder position when there are no rows; otherwise the position
        // must lie inside items.
        if(items.size == 0) return null
        return items[position]
    }

    class FileItemViewHolder(
        private val binding: LayoutFileBoxBinding,
        private val itemClick: ItemActionListener<FileView>,
        m_context: Context
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Puts the file name in sizeText, 'ext | size' in countText, people in dateText and the
         * send date in nameText, with a folder image for non-files.
         */
        fun bind(stData: FileView) {
            binding.iconView.setImageResource(
                if(stData.isFile) ProjectUtil.getFileIconRes(stData.extension)
                else R.drawable.b_file_folder
            )
            binding.sizeText.text = stData.fileName

            // e.g. extension pdf gives 'pdf | ' before the formatted size; with no extension only
            // the size shows.
            binding.countText.text = (if(!TextUtils.isEmpty(stData.extension)) "${stData.extension} | "
            else "" ) + AndroidUtils.formatFileSize(stData.fileSize)

            // Shows the sender first; if there are receivers, the first receiver's name replaces
            // it, and with 3 receivers FileBox_More_People is appended, formatted with 2.
            binding.dateText.text = ProjectCache.getMember(stData.memberKey).memberName
            val userKeyList = stData.receiveMembers;
            if(userKeyList != null && userKeyList.size > 0) {
                binding.dateText.text = ProjectCache.getMember(userKeyList[0]).memberName
                if(userKeyList.size > 1) {
                    binding.dateText.append(
                        String.format(
                            OMMan.getAppContext().getString(R.string.FileBox_More_People),
                            userKeyList.size-1
                        )
                    )
                }
            }

            binding.nameText.text = AndroidUtils.formatDateOnly(stData.sendDate)

            binding.boxLayout.setOnClickListener {
                itemClick.onItemClick(stData)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateReceivedList() {
        // Locks the adapter so two loaders do not clear and refill items at the same time.
        synchronized(this) {
            val newList = SessionState.getActiveTasks()
            // Saved before the change and restored after it, so the list keeps its scroll
            // position.
            val savedRecyclerLayoutState: Parcelable? = recyclerView?.layoutManager?.onSaveInstanceState()

            // Computed while items still holds the old rows, because they are cleared and refilled
            // right after.
            val diffResult = DiffUtil.calculateDiff(ChatRoomDiffCallback(items, newList))
            val wasEmpty = items.isEmpty()
            items.clear()
            for (newGroup in newList) {
                // Each row is the clone() of the task entry rather than the entry itself.
                items.add(newGroup.clone())
            }
            // The diff counts an empty list as zero rows, but the adapter then shows one
            // placeholder row, so a change to or from empty uses a full redraw instead.
            if (wasEmpty || items.isEmpty()) notifyDataSetChanged()
            else diffResult.dispatchUpdatesTo(this)

            recyclerView?.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState);
            // Binding runs on the next layout pass, so the placeholder reads this new mode.
            fileMode = NavigationTarget.FILE_RECEIVE
        }
    }

    fun updateSentList() {
        synchronized(this) {
            // Same steps as updateReceivedList, using waiting tasks and send mode.
            val newList = SessionState.getWaitingTasks()
            val savedRecyclerLayoutState: Parcelable? = recyclerView?.layoutManager?.onSaveInstanceState()

            val diffResult = DiffUtil.calculateDiff(ChatRoomDiffCallback(items, newList))
            val wasEmpty = items.isEmpty()
            items.clear()
            for (newGroup in newList) {
                items.add(newGroup.clone())
            }
            if (wasEmpty || items.isEmpty()) notifyDataSetChanged()
            else diffResult.dispatchUpdatesTo(this)

            recyclerView?.layoutManager?.onRestoreInstanceState(savedRecyclerLayoutState);
            fileMode = NavigationTarget.FILE_SEND
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showSearchList() {
        synchronized(this) {
            // Done tasks are added as they are, without clone() or a diff, and the whole list is
            // redrawn.
            val newList = SessionState.getDoneTasks()
            items.clear()
            items.addAll(newList)
            notifyDataSetChanged()
            fileMode = NavigationTarget.SEARCH
        }
    }

    override fun getItemCount(): Int {
        // 빈 폴더일 경우 한개의 빈 아이템 보여 준다.
        return if(items.size == 0) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // 빈 폴더일 경우 한개의 빈 아이템 보여 준다.
        return if (items.size == 0) ViewItemType.EMPTY.value
        else ViewItemType.CONTENT.value
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Placeholder rows have no item and only need the mode.
        if (holder is EmptyViewHolder) {

            holder.bindEmptyState(fileMode)
        } else {

            val item: FileView? = getItem(position)
            if (item != null) {

                if (holder is FileItemViewHolder) {

                    holder.bind(item)
                } else if (holder is EmptyViewHolder) {

                    holder.bindEmptyState(fileMode)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The EMPTY type comes from getItemViewType only when items is empty.
        return if (viewType == ViewItemType.EMPTY.value) {
            val v = EmptyListBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            EmptyViewHolder(v)
        } else {
            val v = LayoutFileBoxBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            FileItemViewHolder(v, itemClickListener, parent.context)
        }
    }
}
