/*
 * Shows the files of a chat, note, message or forwarding request and lets the user open them or,
 * when sending, drop some before confirming. onCreate reads the list kind, a numeric key and an
 * optional list of paths or keys from the intent. initViews creates the adapter and queues
 * WM_REFRESH, and refreshList passes the current state to FileListAdapter. In MESSAGE_SEND mode
 * the OK menu item returns the remaining paths as the activity result.
 */
package com.pelvomex.officemessenger.ui.main.filelist

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.MessageKind
import com.pelvomex.officemessenger.databinding.ActivityRecyclerviewBinding
import com.pelvomex.officemessenger.projectlib.ProductType
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1
import com.pelvomex.officemessenger.projectlib.file.FileView
import com.pelvomex.officemessenger.projectlib.member.FileData
import com.pelvomex.officemessenger.projectlib.ui.addDivider
import com.pelvomex.officemessenger.ui.base.FileDownloadDialog
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

import java.util.Locale

class FileListAct : BaseActivity<BaseViewModel, ActivityRecyclerviewBinding>(
    BaseViewModel::class.java
), ItemActionListener<FileData> {
    private lateinit var adapter: FileListAdapter

    /**
     * Room, note or message key used by the adapter's ChatHelper lookups; 0 when the extra is
     * absent.
     */
    private var key: Long = 0
    /**
     * Read from the intent only for MessageKind.MESSAGE; it selects the reserved file list in the
     * adapter and is also passed to the download dialog.
     */
    private var isReserve = false
    private var fileListType: MessageKind = MessageKind.NONE
    /**
     * Holds local paths for MESSAGE_SEND and file keys as text for the forwarding kinds; for the
     * other kinds it stays empty.
     */
    private var fileList = ArrayList<String>()

    /**
     * isReserved must be assigned before setData, because the MESSAGE branch of setData reads it
     * to choose between reserved and normal files. invalidateOptionsMenu reruns
     * onPrepareOptionsMenu so the OK item matches the kind.
     */
    private fun refreshList() {
        adapter.isReserved = isReserve
        adapter.setData(fileListType, key, fileList)
        adapter.notifyDataSetChanged()
        invalidateOptionsMenu()
    }

    override fun handleUiMessage(msg: Message) {
        if (msg.what == WM_REFRESH) {
            refreshList()
        }
    }

    override fun initViews() {
        adapter = FileListAdapter(this)
        binding.recycleView.adapter = adapter
        binding.recycleView.addDivider()
        // refreshList reads fileListType, key and fileList, which onCreate fills from the intent
        // after super.onCreate returns.
        uiHandler.sendEmptyMessage(WM_REFRESH)
    }

    public override fun onItemClick(stData: FileData) {
        // When sending, a tap removes the path, and the refresh rebuilds the rows from the paths
        // that remain, so the list shown is the list OK returns.
        if (fileListType == MessageKind.MESSAGE_SEND) {
            fileList.remove(stData.filePath)
            uiHandler.sendEmptyMessage(WM_REFRESH)
        } else {
            // The .url branch is taken only when that constant's ordinal is 1; lowercasing lets
            // .URL match as well.
            if (ProductType.OFFICE_MESSENGER_SOLUTION.ordinal == 1) {
                val fileName = stData.fileName.lowercase(Locale.getDefault())
                if (fileName.endsWith(".url")) {
                    val intent = Intent(this, DocToImageConvert1::class.java)
                    intent.putExtra(ExtraKey.FILE_KEY.name, stData.fileKey)
                    intent.putExtra(ExtraKey.FILE_NAME.name, stData.fileName)
                    startActivity(intent)
                    return
                }
            }
            // The row is copied into a FileView with progress reset to 0, and isDocPreview is
            // taken from isSharable.
            val fileView = FileView()
            fileView.fileKey = stData.fileKey
            fileView.fileName = stData.fileName
            fileView.extension = stData.extension
            fileView.fileSize = stData.fileSize
            fileView.isFile = stData.isFile
            fileView.filePath = stData.filePath
            fileView.percent = 0
            fileView.isDocPreview = stData.isSharable
            SessionState.setStubEnabled(false)
            FileDownloadDialog.getInstance().show(this, fileView, isReserve)
        }
    }

    override fun onItemLongClick(stData: FileData) {
    }

    override val titleRes: Int
        get() = R.string.FileList_Title
    override val layoutRes: Int
        get() = R.layout.activity_recyclerview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fileListType = MessageKind.fromName(intent.getStringExtra(ExtraKey.FILE_LIST_TYPE.name))
        key = intent.getLongExtra(ExtraKey.KEY.name, 0)

        // Both extras are removed once read, so later reads of this intent see neither.
        getIntent().removeExtra(ExtraKey.FILE_LIST_TYPE.name)
        getIntent().removeExtra(ExtraKey.KEY.name)

        when (fileListType) {
            // The !! makes the list extra mandatory for the sending and forwarding kinds; if it is
            // missing, this throws NullPointerException.
            MessageKind.MESSAGE_SEND -> fileList = getIntent().getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)!!
            MessageKind.MESSAGE ->isReserve = getIntent().getBooleanExtra(ExtraKey.IS_RESERVE.name, false)
            MessageKind.MESSAGE_FILE_FORWARDING -> fileList = getIntent().getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)!!
            MessageKind.MESSAGE_FORWARDING -> fileList = getIntent().getStringArrayListExtra(ExtraKey.ARR_STR_FILE_LIST.name)!!
            MessageKind.MY_NOTE_FORWARDING -> {
                // For this kind the list arrives as a Serializable, and each element's toString is
                // appended. The cast throws if the extra is missing or is not an ArrayList.
                val ret = getIntent().getSerializableExtra(ExtraKey.ARR_STR_FILE_LIST.name)
                for (i in (ret as ArrayList<*>).indices) {
                    fileList.add(ret[i].toString())
                }
            }
            else -> {}
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item id is the string resource id given to menu.add in onPrepareOptionsMenu.
        if (item.itemId == R.string.common_ok) {
            val intent = Intent()
            intent.putExtra(ExtraKey.ARR_STR_FILE_LIST.name, fileList)
            setResult(RESULT_OK, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt on every call, so OK appears only while the kind is MESSAGE_SEND.
        menu.clear()
        if (fileListType == MessageKind.MESSAGE_SEND) {
            menu.add(0, R.string.common_ok, 0, R.string.common_ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        private const val WM_REFRESH = 0x3
    }
}
