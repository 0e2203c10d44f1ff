/*
 * Activity that lets the user pick several images from the device, optionally narrowed to one
 * folder, and hands the chosen items back to its caller. initViews builds a GalleryAdapter and
 * starts LoadImagesTask; when the task finishes, the grid gets the filled adapter and
 * GalleryFragment gets the same list to build its folders. Selection changes arrive through
 * onItemChanged, which records each item's selection order and refreshes the OK button's count.
 * The folder button shows or hides GalleryFragment in folderContainer, and picking a folder hides
 * it again and filters the adapter by that folder's path.
 */
package com.pelvomex.officemessenger.ui.main.gallery

import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pelvomex.officemessenger.AttrStyleable
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.base.BaseActivity
import com.pelvomex.officemessenger.base.BaseViewModel
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.databinding.ActionbarGalleryBinding
import com.pelvomex.officemessenger.databinding.MultiSelectGalleryBinding
import com.pelvomex.officemessenger.ui.base.LoadingDialog

class GalleryAct : BaseActivity<BaseViewModel, MultiSelectGalleryBinding>(BaseViewModel::class.java), GalleryItemListener, FolderSelectListener, PositionListener {
    /**
     * Lazy, so the dialog is only created the first time LoadImagesTask runs.
     */
    private val loadingDialog2: LoadingDialog by lazy { LoadingDialog() }

    /**
     * Assigned in initViews; the OK click and onItemChanged read it, so they need initViews to
     * have run first.
     */
    private lateinit var adapter: GalleryAdapter
    /**
     * Only assigned inside the supportActionBar block of onCreate, yet every other method here
     * uses it directly.
     */
    private lateinit var actionBarBinding: ActionbarGalleryBinding

    override val titleRes: Int
        get() = R.string.gallery_all
    override val layoutRes: Int
        get() = R.layout.layout_gallery

    /**
     * Reruns initViews, which makes a new adapter and reloads all images, so selections held by
     * the old adapter are lost.
     */
    override fun onReconnected() {
        initViews()
    }

    override fun handleUiMessage(msg: Message) {}

    override fun initViews() {
        adapter = GalleryAdapter(this, this, this, applicationContext)
        // Uses the thread pool so the load does not wait behind other AsyncTasks on the default
        // serial executor.
        LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.let {
            actionBarBinding = ActionbarGalleryBinding.inflate(LayoutInflater.from(this))
            it.setCustomView(actionBarBinding.root)
            actionBarBinding.backButton.setOnClickListener { finish() }
            actionBarBinding.okButton.setText(R.string.common_ok)
            actionBarBinding.okButton.setOnClickListener {
                // The result travels back on this activity's own launching intent, under the
                // ARR_STR_FILE_LIST key.
                intent.putExtra(ExtraKey.ARR_STR_FILE_LIST.name, adapter.getSelectedItems())
                setResult(RESULT_OK, intent)
                finish()
            }

            // Toggles the folder list panel below the action bar
            actionBarBinding.folderButton.setOnClickListener {
                val fragmentManager: FragmentManager = supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                val fragment: GalleryFragment = GalleryFragment.getInstance()
                (fragment as GalleryFragment).setFolderSelectListener(this)
                fragmentTransaction.addToBackStack(null)
                // The container's visibility is the panel's open or closed state: GONE means
                // closed, so this branch opens it.
                if (binding.folderContainer.visibility == View.GONE) {
                    fragmentTransaction.setCustomAnimations(0, R.animator.fragment_slide_down)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    binding.folderContainer.visibility = View.VISIBLE
                    actionBarBinding.folderIcon.setImageResource(R.drawable.top_btn_gallery_close)
                    fragmentTransaction.replace(R.id.fragment_folder, fragment)
                } else {
                    fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_up, 0)
                    binding.folderContainer.visibility = View.GONE
                    actionBarBinding.folderIcon.setImageResource(R.drawable.top_btn_gallery_open)
                    fragmentTransaction.remove(fragment)
                }
                // Allowing state loss lets the toggle commit even after the activity state is
                // saved, but then the change is not restored.
                fragmentTransaction.commitAllowingStateLoss()
            }
        }
        // Starts with zero selected, so OK is disabled until the first pick.
        updateActionBar(0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change)
    }

    override fun onDestroy() {
        // Detaches this activity from the fragment returned by getInstance, so it no longer calls
        // back into a destroyed activity.
        GalleryFragment.getInstance().setFolderSelectListener(null)
        super.onDestroy()
    }

    override fun onPositionSelected(count: Int) {
        updateActionBar(count)
    }

    /**
     * With count 0 the button reads plain "OK", disabled and gray; with count 3 it reads "3 OK",
     * enabled, bold and in the theme colour.
     */
    private fun updateActionBar(count: Int) {
        if (count == 0) {
            actionBarBinding.okButton.setText(R.string.common_ok)
            actionBarBinding.okButton.setEnabled(false)
            actionBarBinding.okButton.setTypeface(null, Typeface.NORMAL)
            actionBarBinding.okButton.setTextColor(resources.getColor(R.color.gray_date_withBGWhite))
        } else {
            actionBarBinding.okButton.setText(count.toString() + " " + resources.getString(R.string.common_ok))
            actionBarBinding.okButton.setEnabled(true)
            actionBarBinding.okButton.setTypeface(null, Typeface.BOLD)
            // The colour is read from the theme at index 7 of AttrStyleable.THEME_ATTRS, falling
            // back to default_color_absolute; the TypedArray must be recycled afterwards.
            val typedArray = theme.obtainStyledAttributes(AttrStyleable.THEME_ATTRS)
            actionBarBinding.okButton.setTextColor(
                typedArray.getColor(
                    7,
                    ContextCompat.getColor(this, R.color.default_color_absolute)
                )
            )
            typedArray.recycle()
        }
    }

    /**
     * item.isSelected is already set by the caller. After selectItem, selectedCount includes this
     * item, so the third pick gets selectionOrder 3, and a deselected item gets -1.
     */
    override fun onItemChanged(item: GalleryItem, position: Int) {
        if (item.isSelected) {
            adapter.selectItem(position)
        } else {
            adapter.deselectItem(position)
        }
        item.selectionOrder = if (item.isSelected) adapter.selectedCount else -1
        adapter.replaceItem(item, position)
        onPositionSelected(adapter.selectedCount)
        adapter.notifyDataSetChanged()
    }

    /**
     * Closes the folder panel like the toggle's close branch, but without animations, then
     * retitles the bar and filters the grid by folderPath.
     */
    override fun onFolderSelected(folderPath: String, folderName: String) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        val fragment: GalleryFragment = GalleryFragment.getInstance()
        fragmentTransaction.addToBackStack(null)
        binding.folderContainer.visibility = View.GONE
        actionBarBinding.folderIcon.setImageResource(R.drawable.top_btn_gallery_open)
        fragmentTransaction.remove(fragment)
        fragmentTransaction.commitAllowingStateLoss()
        actionBarBinding.titleText.setText(folderName)
        adapter.getFilter().filter(folderPath)
    }

    override fun onBackPressed() {
        // Back first hides an open detail container; only when none is shown does it leave, using
        // the same slide as finish.
        if (binding.detailContainer.visibility == View.VISIBLE) {
            binding.detailContainer.visibility = View.GONE
            actionBarBinding.folderIcon.setImageResource(R.drawable.top_btn_gallery_open)
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change)
        }
    }

    /**
     * Inner, so the task can reach the adapter, binding and loading dialog of the activity.
     */
    inner class LoadImagesTask : AsyncTask<Void?, Void?, ArrayList<GalleryItem>>() {
        override fun doInBackground(vararg params: Void?): ArrayList<GalleryItem> {
            val items = ImageRepository.getInstance().getImages(this@GalleryAct, false, 0)
            return ArrayList(items)
        }

        override fun onPostExecute(galleryItems: ArrayList<GalleryItem>?) {
            loadingDialog2.dismiss()
            // Items are set before the adapter is attached to the grid, and the folder list is
            // built from the same result.
            adapter.setItems(galleryItems)
            binding.gridView.adapter = adapter
            GalleryFragment.getInstance().loadFolders(baseContext, galleryItems)
        }

        override fun onPreExecute() {
            // Skips a second show when the dialog is already up, for example when a reconnect
            // reruns initViews mid-load.
            if (loadingDialog2.isShowingState) return
            loadingDialog2.show(supportFragmentManager, "loading")
        }
    }

}
