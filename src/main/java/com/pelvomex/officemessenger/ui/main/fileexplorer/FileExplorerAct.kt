/*
 * Lets the user browse folders below PathConfig.downloadRoot, plus an optional folder name from
 * the intent, and either open files or pick files and return their paths to the caller. State
 * comes from the launching intent, or from the saved bundle after the activity is recreated.
 * initViews then builds a FileExplorerAdapter that shares the selectedFileList instance and loads
 * the start folder. Taps and long-press menus come back through ItemActionListener and end in
 * adapter calls, and each refresh runs through adapter.setDownloadMode(checkMode), which reloads
 * the current folder from disk.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey as E_INTENT
import com.pelvomex.officemessenger.databinding.ActivityFileExplorerBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.file.FileAttributes
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener
import com.pelvomex.officemessenger.ui.main.message.MessageSendAct

import java.io.File
import java.util.ArrayList

class FileExplorerAct :
    BaseActivity<BaseViewModel, ActivityFileExplorerBinding>(BaseViewModel::class.java),
    ItemActionListener<FileAttributes> {

    /**
     * Created in initViews; updateSortIcons, the item handlers and the OK action all use it, so
     * they must not run before initViews.
     */
    private lateinit var adapter: FileExplorerAdapter
    /**
     * When true the screen only browses: file taps open the file, checkboxes are hidden and no OK
     * menu item is added. When false, file taps toggle selection. The same flag is passed to the
     * adapter as its download mode.
     */
    private var checkMode = false
    /**
     * Subfolder name appended to PathConfig.downloadRoot to form the start path; empty means the
     * root itself.
     */
    private var folderName = ""
    /**
     * Paths chosen so far. The adapter receives this same list through setSelectedPaths and adds
     * to or removes from it, so onSaveInstanceState saves the adapter's current selection.
     */
    private val selectedFileList: ArrayList<String> = ArrayList()

    override val layoutRes: Int get() = R.layout.activity_file_explorer

    override val titleRes: Int get() = R.string.FileExplorer_Title

    override fun handleUiMessage(msg: Message) {
        // no-op
    }

    /**
     * Shows an image on the name or the date button for the stored sort type and clears the other
     * button. Types 0 and 1 use the name button, 2 and 3 the date button, with the open and close
     * images for the two directions. It then reloads the list through setDownloadMode so the new
     * order applies. A value outside 0 to 3 changes no icon but still reloads.
     */
    fun updateSortIcons() {
        when (SettingsStore.getFileSortType()) {
            0 -> {
                binding.ivSortName.setImageResource(R.drawable.top_btn_gallery_open)
                binding.ivSortDate.setImageResource(0)
            }
            1 -> {
                binding.ivSortName.setImageResource(R.drawable.top_btn_gallery_close)
                binding.ivSortDate.setImageResource(0)
            }
            2 -> {
                binding.ivSortName.setImageResource(0)
                binding.ivSortDate.setImageResource(R.drawable.top_btn_gallery_open)
            }
            3 -> {
                binding.ivSortName.setImageResource(0)
                binding.ivSortDate.setImageResource(R.drawable.top_btn_gallery_close)
            }
        }
        adapter.setDownloadMode(checkMode)
    }

    /**
     * Flips between name types 0 and 1; from any other type it starts at 0. Example: type 2
     * becomes 0, then 0 becomes 1.
     */
    private fun toggleNameSort(view: View) {
        if (SettingsStore.getFileSortType() == 0) {
            SettingsStore.setFileSortType(1)
        } else {
            SettingsStore.setFileSortType(0)
        }
        updateSortIcons()
    }

    /**
     * Same toggle for types 2 and 3, which compare the item size field. The adapter fills that
     * field with the modification time, so these types order by date.
     */
    private fun toggleSizeSort(view: View) {
        if (SettingsStore.getFileSortType() == 2) {
            SettingsStore.setFileSortType(3)
        } else {
            SettingsStore.setFileSortType(2)
        }
        updateSortIcons()
    }

    /**
     * Matches the chosen long-press entry by its localized label text, so these labels must be the
     * same strings that onItemLongClick builds. Open repeats onItemClick, Delete asks for
     * confirmation first, and Forwarding starts MessageSendAct with a one-element list holding
     * this path.
     */
    private fun onItemMenuSelected(stData: FileAttributes, menuText: String) {
        val isLocked = stData.locked

        when {
            getString(R.string.FileExplorer_Open) == menuText -> {
                if (isLocked) {
                    adapter.setCurrentPath(stData.path)
                    adapter.setDownloadMode(checkMode)
                } else {
                    if (checkMode) {
                        ProjectUtil.openFilePath(this, stData.path)
                    } else {
                        adapter.toggleSelection(stData)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            getString(R.string.FileExplorer_Delete) == menuText -> {
                ProjectDialogs.showFileDeleteConfirm(
                    { confirmDelete(stData, it) },
                    this
                )
            }
            getString(R.string.Message_Receive_Menu_Forwarding) == menuText -> {
                val intent = Intent(this, MessageSendAct::class.java).apply {
                    val arrStrFile: ArrayList<String> = ArrayList()
                    arrStrFile.add(stData.path)
                    putExtra(E_INTENT.SHARE_FILE.name, arrStrFile)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Folders (locked items) are removed with their contents through
     * ProjectUtil.deleteRecursively, and plain files with File.delete, whose boolean result is not
     * checked. The list is reloaded in both cases so the entry disappears.
     */
    private fun confirmDelete(info: FileAttributes, action: String) {
        if (info.locked) {
            ProjectUtil.deleteRecursively(info.path)
        } else {
            val deleteTarget = File(info.path)
            deleteTarget.delete()
        }
        adapter.setDownloadMode(checkMode)
    }

    /**
     * Folders, including the ".." entry, become the adapter's current path and are loaded. In
     * check mode a file is opened; otherwise its selection flips and the whole list is redrawn so
     * the checkbox updates.
     */
    override fun onItemClick(stData: FileAttributes) {
        if (stData.locked) {
            adapter.setCurrentPath(stData.path)
            adapter.setDownloadMode(checkMode)
        } else {
            if (checkMode) {
                ProjectUtil.openFilePath(this, stData.path)
            } else {
                adapter.toggleSelection(stData)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The menu is rebuilt on each invalidateOptionsMenu call. The OK item uses the string resource
     * id as its item id, which onOptionsItemSelected matches.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (!checkMode) {
            menu.add(0, R.string.common_ok, 0, R.string.common_ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the bundle, not the intent, is the source of state, so the saved
        // selection is kept rather than reset to the intent's list.
        if (savedInstanceState != null) {
            checkMode = savedInstanceState.getBoolean(E_INTENT.IS_CHECK_MODE.name, false)
            folderName = savedInstanceState.getString(E_INTENT.FOLDER_NAME.name) ?: ""
            savedInstanceState.getStringArrayList(E_INTENT.ARR_STR_FILE_LIST.name)?.let { arr ->
                selectedFileList.clear()
                selectedFileList.addAll(arr)
            }
            invalidateOptionsMenu()
        } else {
            onNewIntent(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(E_INTENT.IS_CHECK_MODE.name, checkMode)
        outState.putString(E_INTENT.FOLDER_NAME.name, folderName)
        outState.putStringArrayList(E_INTENT.ARR_STR_FILE_LIST.name, selectedFileList)
    }

    /**
     * Reads the mode, the folder name and the preselected paths. FOLDER_NAME must be present,
     * because a missing extra makes the !! throw. The extras are removed once read, so a later
     * read of the same Intent object finds none of them.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            checkMode = it.getBooleanExtra(E_INTENT.IS_CHECK_MODE.name, false)
            folderName = it.getStringExtra(E_INTENT.FOLDER_NAME.name)!!
            if (it.getStringArrayListExtra(E_INTENT.ARR_STR_FILE_LIST.name) != null) {
                it.getStringArrayListExtra(E_INTENT.ARR_STR_FILE_LIST.name)?.let {arr ->
                    selectedFileList.clear()
                    selectedFileList.addAll(arr)
                }
                it.removeExtra(E_INTENT.ARR_STR_FILE_LIST.name)
            }
            it.removeExtra(E_INTENT.IS_CHECK_MODE.name)
            it.removeExtra(E_INTENT.FOLDER_NAME.name)
        }
        invalidateOptionsMenu()
    }

    /**
     * Order matters here: the selection list is handed over before the start path is set, and
     * updateSortIcons then does the first load, which marks preselected files.
     */
    override fun initViews() {
        binding.btnSortName.setOnClickListener { toggleNameSort(it) }
        binding.btnSortDate.setOnClickListener { toggleSizeSort(it) }

        var startPath = PathConfig.downloadRoot
        // folderName is appended with no separator added. It must fit the form returned by
        // PathConfig.downloadRoot.
        if (folderName != "") {
            startPath += folderName
        }
        adapter = FileExplorerAdapter(this)
        binding.recycleView.addDivider()
        binding.recycleView.adapter = adapter
        adapter.setSelectedPaths(selectedFileList)
        adapter.setCurrentPath(startPath)

        updateSortIcons()
    }

    /**
     * The labels built here are the strings onItemMenuSelected compares.
     */
    override fun onItemLongClick(stData: FileAttributes) {
        val callback = ProjectDialogs.ActionListener { onItemMenuSelected(stData, it) }

        // The adapter marks its parent entry with the title ".." and the locked flag.
        if (stData.title == ".." && stData.locked) {
            // parent-folder entry: only Open is offered
            val menuItems = arrayOf(getString(R.string.FileExplorer_Open))
            ProjectDialogs.showItemChooser(callback, this, menuItems)
        } else {
            // Forwarding is offered only for files, and only when message creation is allowed.
            if (SessionState.isMessageCreate()) {
                if (stData.locked) {
                    val menuItems = arrayOf(
                        getString(R.string.FileExplorer_Open),
                        getString(R.string.FileExplorer_Delete)
                    )
                    ProjectDialogs.showItemChooser(callback, this, menuItems)
                } else {
                    val menuItems = arrayOf(
                        getString(R.string.FileExplorer_Open),
                        getString(R.string.Message_Receive_Menu_Forwarding),
                        getString(R.string.FileExplorer_Delete)
                    )
                    ProjectDialogs.showItemChooser(callback, this, menuItems)
                }
            } else {
                val menuItems = arrayOf(
                    getString(R.string.FileExplorer_Open),
                    getString(R.string.FileExplorer_Delete)
                )
                ProjectDialogs.showItemChooser(callback, this, menuItems)
            }
        }
    }

    /**
     * More than 20 paths shows the limit dialog and keeps the screen open; 20 or fewer are
     * returned as ARR_STR_FILE_LIST with RESULT_OK. getSelectedPaths first adds any listed item
     * whose shared flag is set. The method returns false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.string.common_ok -> {
                val result = Intent()
                val selected = adapter.getSelectedPaths()
                if (selected.size > 20) {
                    ProjectDialogs.showFileCountLimit(this)
                } else {
                    result.putExtra(E_INTENT.ARR_STR_FILE_LIST.name, selected)
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
        }
        return false
    }
}
