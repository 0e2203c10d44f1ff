/*
 * Builds the rows for one directory: an optional ".." entry, then its folders, then its files,
 * with each group sorted by the stored sort type. When there is nothing to show it gives a single
 * empty-state row instead. The activity sets the selection list and current path, and each
 * setDownloadMode call reloads the directory from disk and redraws. Selection lives both in each
 * item's shared flag and in selectedPaths, a list owned by the activity. loadDirectory restores
 * the flags from the list, and toggleSelection and getSelectedPaths keep the two in step.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer

import android.os.Environment
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.common.AndroidUtils

import com.pelvomex.officemessenger.constants.NavigationTarget
import com.pelvomex.officemessenger.constants.ViewItemType
import com.pelvomex.officemessenger.databinding.EmptyListBinding
import com.pelvomex.officemessenger.databinding.FileItemBinding3
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.file.FileAttributes
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.EmptyViewHolder

import java.io.File
import java.util.ArrayList
import java.util.Collections

/**
 * Adapter that lists the folders and files of the current directory, or an empty view.
 */
class FileExplorerAdapter(
    private val callback: ItemActionListener<FileAttributes>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order, rebuilt by loadDirectory.
     */
    private val items: ArrayList<FileAttributes> = arrayListOf()
    /**
     * Directory to list. Paths built for folders here end with "/".
     */
    private var currentPath: String = ""
    /**
     * Path at which no ".." entry is added. It is compared as an exact string, so it needs the
     * same trailing slash as the paths passed in. Once setDownloadMode(true) sets it to
     * PathConfig.downloadRoot, nothing sets it back.
     */
    private var rootPath: String = Environment.getExternalStorageDirectory().absolutePath + "/"
    /**
     * The same list object the activity passes in, not a copy, so changes here are the activity's
     * selection.
     */
    private var selectedPaths: ArrayList<String> = arrayListOf()
    /**
     * Copied into each item's readOnly flag, which hides the checkbox.
     */
    private var downloadMode: Boolean = false

    /**
     * Adds the path of any listed item whose shared flag is set but whose path is missing, then
     * returns the list itself rather than a copy.
     */
    fun getSelectedPaths(): ArrayList<String> {
        items.forEach { item ->
            if (item.shared && !selectedPaths.contains(item.path)) {
                selectedPaths.add(item.path)
            }
        }
        return selectedPaths
    }

    /**
     * An empty list still reports one row so the empty view appears. This happens only when no
     * ".." entry was added, that is at rootPath, and the folder is empty or unreadable.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    override fun getItemViewType(position: Int): Int {
        return if (items.isEmpty()) ViewItemType.EMPTY.value else ViewItemType.CONTENT.value
    }

    fun setSelectedPaths(paths: ArrayList<String>) {
        selectedPaths = paths
    }

    fun setCurrentPath(path: String) {
        currentPath = path
    }

    /**
     * Null when the list is empty, where position 0 is the empty row.
     */
    fun getItem(position: Int): FileAttributes? {
        return if (items.isEmpty()) null else items[position]
    }

    /**
     * Keeps the flag and the list in step, and checks for a duplicate before adding; the caller
     * must redraw.
     */
    fun toggleSelection(item: FileAttributes) {
        if (item.shared) {
            item.shared = false
            selectedPaths.remove(item.path)
        } else {
            item.shared = true
            if (!selectedPaths.contains(item.path)) {
                selectedPaths.add(item.path)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FileItemViewHolder -> getItem(position)?.let { holder.bind(it) }
            is EmptyViewHolder -> holder.bindEmptyState(NavigationTarget.FILE_LIST)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewItemType.EMPTY.value) {
            val itemBinding = EmptyListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            EmptyViewHolder(itemBinding)
        } else {
            val itemBinding = FileItemBinding3.inflate(LayoutInflater.from(parent.context), parent, false)
            FileItemViewHolder(itemBinding, callback)
        }
    }

    /**
     * Type 0 sorts titles ascending with compareKorean, and type 1 swaps the arguments. Type 2
     * puts the larger size value first, type 3 the smaller, and other values treat all items as
     * equal. Example: under type 2, (5, 9) gives 1, so 9 sorts first.
     */
    private fun compareItems(a: FileAttributes, b: FileAttributes): Int {
        return when {
            SettingsStore.getFileSortType() == 0 -> ProjectUtil.compareKorean(a.title, b.title)
            SettingsStore.getFileSortType() == 1 -> ProjectUtil.compareKorean(b.title, a.title)
            SettingsStore.getFileSortType() == 2 -> when {
                a.size != b.size -> when {
                    b.size > a.size -> 1
                    a.size > b.size -> -1
                    else -> 0
                }
                else -> 0
            }
            SettingsStore.getFileSortType() == 3 -> when {
                a.size != b.size -> when {
                    b.size > a.size -> -1
                    a.size > b.size -> 1
                    else -> 0
                }
                else -> 0
            }
            else -> 0
        }
    }

    /**
     * listFiles returns null for a missing or unreadable directory; then only the ".." entry
     * remains.
     */
    private fun loadDirectory(path: String) {
        val folders: ArrayList<FileAttributes> = arrayListOf()
        val files: ArrayList<FileAttributes> = arrayListOf()
        items.clear()

        currentPath = path

        val root = File(path)
        val directoryList = root.listFiles()

        // Parent entry: for "/a/b/" the parent is "/a", stored as "/a/".
        if (path != rootPath) {
            val item = FileAttributes().apply {
                title = ".."
                setPath(root.parent + "/")
                locked = true
                readOnly = downloadMode
            }
            items.add(item)
        }

        if (directoryList == null) {
            return
        }

        // Folders and files take separate passes, so folders always come before files whatever the
        // sort. The size field receives the modification time, so the size-based sort types order
        // by date.
        for (carrier in directoryList) {
            if (carrier.isDirectory) {
                val item = FileAttributes().apply {
                    title = carrier.name
                    setPath(carrier.path + "/")
                    type = AndroidUtils.formatDateOnly(carrier.lastModified())
                    size = carrier.lastModified()
                    locked = true
                    readOnly = downloadMode
                }
                folders.add(item)
            }
        }
        Collections.sort(folders) { a, b -> compareItems(a, b) }

        for (carrier in directoryList) {
            if (!carrier.isDirectory) {
                val item = FileAttributes().apply {
                    title = carrier.name
                    setPath(carrier.path)
                    fileName = AndroidUtils.formatFileSize(carrier.length())
                    type = AndroidUtils.formatDateOnly(carrier.lastModified())
                    size = carrier.lastModified()
                    readOnly = downloadMode
                }
                // Restores the checked state for files chosen earlier, for example in another
                // folder or before recreation.
                if (selectedPaths.contains(carrier.path)) {
                    item.shared = true
                }
                files.add(item)
            }
        }
        Collections.sort(files) { a, b -> compareItems(a, b) }

        items.addAll(folders)
        items.addAll(files)
    }

    /**
     * The single refresh path: it sets the mode, reloads currentPath from disk and redraws every
     * row.
     */
    fun setDownloadMode(onDownload: Boolean) {
        downloadMode = onDownload
        if (downloadMode) {
            rootPath = PathConfig.downloadRoot
        }
        loadDirectory(currentPath)
        notifyDataSetChanged()
    }
}
