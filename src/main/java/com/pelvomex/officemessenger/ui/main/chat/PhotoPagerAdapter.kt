/*
 * ViewPager adapter that shows a room's chat images, one page per image id. Each page inflates its
 * own binding and tries to load the image file from the room's chat image directory. The page then
 * shows either the photo or a failed view with a running progress animation, and sets the
 * visibility of one download button shared by all pages. Bindings are kept by position while a
 * page exists and dropped when it is destroyed.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.graphics.drawable.AnimationDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.pelvomex.officemessenger.databinding.ItemChatImageBinding
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectUtil

class PhotoPagerAdapter(btnDownload: View, private val roomId: Long, mArrChatImageList: ArrayList<Long>) : PagerAdapter() {
    private val downloadButton = btnDownload
    /**
     * Holds bindings only for pages currently instantiated; destroyItem removes them by position.
     */
    val bindings: SparseArray<ItemChatImageBinding> = SparseArray()
    private  val imageIds = mArrChatImageList
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        bindings.remove(position)
    }
    override fun getCount(): Int {
        return imageIds.count()
    }
    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so load results
        // are checked again.
        return POSITION_NONE
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {

        val binding = ItemChatImageBinding.inflate(LayoutInflater.from(container.context),container,false)
        val progressAnim = binding.progressView.background as AnimationDrawable
        // The file name is the image id appended to the room's chat image directory string.
        val imagePath= PathConfig.getChatImageDir(roomId, false)+imageIds[position]
        if(!ProjectUtil.loadImageFileOrFetchRange(binding.photoView, imagePath, roomId, imageIds[position]))
        {
            // The shared download button takes the state of whichever page was instantiated last,
            // which may be a neighbouring page rather than the one on screen.
            downloadButton.visibility = View.GONE
            binding.photoView.visibility = View.GONE
            binding.failedView.visibility = View.VISIBLE
            progressAnim.start()
        }
        else
        {
            downloadButton.visibility = View.VISIBLE
            binding.photoView.visibility = View.VISIBLE
            binding.failedView.visibility = View.GONE
            progressAnim.stop()
        }

        container.addView(binding.root)
        bindings.put(position, binding)
        return binding.root
    }
}
