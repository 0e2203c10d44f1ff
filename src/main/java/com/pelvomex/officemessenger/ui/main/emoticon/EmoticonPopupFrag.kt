/*
 * Builds the emoticon picker: a ViewPager2 with a favorites page at index 0 and one page per
 * emoticon group, plus a horizontal strip of group icons that mirrors the pager. setupView loads
 * the groups, builds the pager adapter and the strip, fills the favorites page from stored keys
 * and opens page 1. It runs when the view is created and again whenever an EmptyMarker event
 * arrives over EventBus, which is passed through a main-looper handler. Page changes, strip taps
 * and the bookmark button all go through updateSelection, which swaps the bookmark image and the
 * on/off images of the strip icons.
 */
package com.pelvomex.officemessenger.ui.main.emoticon

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.EmoticonBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SettingsStore
import com.pelvomex.officemessenger.projectlib.data.EmptyMarker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EmoticonPopupFrag : Fragment() {
    private lateinit var binding: EmoticonBinding

    /**
     * Kept here so every adapter that setupView builds gets the same click listener.
     */
    private var emoticonListener: EmoticonGridAdapter.OnEmoticonClickListener? = null
    private var pagerAdapter: EmoticonListAdapter? = null
    /**
     * Index 0 holds the favorites group and real groups start at index 1, so strip child i matches
     * page i + 1.
     */
    private var emoticonGroups = ArrayList<EmoticonSet>()

    /**
     * Bound to the main looper so a rebuild requested from an EventBus delivery touches views on
     * the UI thread.
     */
    private val handler = UpdateHandler(Looper.getMainLooper())

    /**
     * Page index of the favorites group.
     */
    private val tabIndex = 0

    /**
     * Held so the previous callback can be removed before a rebuild registers a new one.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    inner class UpdateHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            // Only message code 2302, sent by onEventBackgroundThread, triggers a rebuild; other
            // codes are ignored.
            if(msg.what == 2302) {
                setupView()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_popupview_emoticon, container, false)
        // The pages are built before the listener may be set; setEmoticonListener passes it to the
        // adapter afterwards.
        setupView()

        return binding.root
    }

    private fun setupView() {
        val windowService = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val outMetrics = DisplayMetrics()

        val display: Display = windowService.defaultDisplay

        display.getMetrics(outMetrics)

        // Called on every rebuild; the empty set inserted at index 0 is filled later by
        // loadRecentEmoticons.
        emoticonGroups = ChatHelper.getEmoticonSets(true)
        //0번째 그룹은 즐겨찾기 그룹
        emoticonGroups.add(0, EmoticonSet())

        pagerAdapter = EmoticonListAdapter(emoticonGroups, emoticonListener)
        binding.viewPager.adapter = pagerAdapter

        // Without this, each rebuild would add another callback, and updateSelection would run
        // once for every earlier build.
        pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                updateSelection(position)
                // Landing on favorites rebinds the pages so the keys now held in group 0 are
                // drawn.
                if (binding.viewPager.currentItem == tabIndex)
                    pagerAdapter?.notifyDataSetChanged()
            }
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
        binding.bookmark.setOnClickListener {
            updateSelection(tabIndex)
            binding.viewPager.setCurrentItem(tabIndex, false)
        }

        // Clears the strip so a rebuild does not append a second row of icons.
        binding.iconLayout.removeAllViewsInLayout()
        context?.let { ctx ->
            var idx = 1
            // Skips the favorites group, which is reached through the bookmark button; idx starts
            // at 1 so each icon opens its own page, e.g. the third icon opens page 3.
            for (emotionGroup in emoticonGroups.subList(1, emoticonGroups.size)) {
                val frameLayout = FrameLayout(ctx)
                val layParams = LinearLayout.LayoutParams(ProjectUtil.dpToPx(45), ProjectUtil.dpToPx(45))
                layParams.marginEnd = ProjectUtil.dpToPx(10)
                layParams.gravity = Gravity.CENTER
                frameLayout.layoutParams = layParams
                frameLayout.background = AppCompatResources.getDrawable(ctx, R.drawable.listview_bg)
                binding.iconLayout.addView(frameLayout)

                // Copied into a val so each click listener keeps its own page rather than the
                // final counter value.
                val pos = idx
                frameLayout.setOnClickListener {
                    binding.viewPager.setCurrentItem(pos, false)
                }

                val iconView = AppCompatImageView(ctx)
                // Read back as Int in updateSelection to look up this group's on and off images.
                iconView.tag = emotionGroup.groupId
                val lParams = LinearLayout.LayoutParams(ProjectUtil.dpToPx(35), ProjectUtil.dpToPx(35))
                lParams.marginStart = ProjectUtil.dpToPx(5)
                lParams.topMargin = ProjectUtil.dpToPx(5)
                iconView.layoutParams = lParams
                iconView.scaleType = ImageView.ScaleType.FIT_CENTER

                frameLayout.addView(iconView)
                // The image and its frame both switch pages, so a tap anywhere on the 45dp cell
                // works.
                iconView.setOnClickListener {
                    binding.viewPager.setCurrentItem(pos, false)
                }
                idx++
            }
        }
        // Fills group 0 from stored favorites, then opens the first real group rather than
        // favorites.
        loadRecentEmoticons()
        updateSelection(1)
        binding.viewPager.setCurrentItem(1, false)
    }

    /**
     * Only the favorites page depends on group 0, so the pages are rebound only while it is
     * showing.
     */
    fun refresh() {
        loadRecentEmoticons()
        if (binding.viewPager.currentItem == tabIndex)
            pagerAdapter?.notifyDataSetChanged()
    }

    private fun updateSelection(position: Int) {
        binding.bookmark.apply {
            if (position == tabIndex) {
                setImageResource(R.drawable.chat_btn_bookmark_on)
                isSelected = true
            } else {
                setImageResource(R.drawable.chat_btn_bookmark_normal)
                isSelected = false
            }
        }

        val iconGroup = binding.iconLayout
        val childCount: Int = iconGroup.childCount
        if (childCount <= 0) return

        var i = 0
        while (i < childCount) {
            val frameView = iconGroup.getChildAt(i)
            if (frameView is FrameLayout) {
                val childView = frameView.getChildAt(0)
                if (childView is AppCompatImageView) {
                    val iconView: AppCompatImageView = childView

                    // Page 3 selects child 2; page 0 (favorites) gives -1, so no strip icon is
                    // selected.
                    val isSelected = (position - 1) == i
                    // Every icon is given its on or off image each time; if no URI comes back, the
                    // previous background stays.
                    val iconUri: Uri? = EmoticonManager.sharedInstance
                            .getStateIconUri(iconView.tag as Int, isSelected)
                    if (iconUri != null) {
                        activity?.let {
                            val iconPath = ProjectUtil.getFilePathFromUri(it, iconUri)
                            iconView.background = Drawable.createFromPath(iconPath)
                        }
                    }

                    iconView.isSelected = isSelected
                    frameView.isSelected = isSelected

                    if (isSelected) {
                        // Scrolls the strip so that the selected icon's left edge is in view.
                        binding.iconScroll.smoothScrollTo(frameView.left, 0)
                    }
                }
            }
            i++
        }
    }

    private fun loadRecentEmoticons() {
        // The list stays empty until setupView has run, and then there is no group 0 to fill.
        if (emoticonGroups.size == 0)
            return

        val favoriteStr = SettingsStore.getFavoriteEmoticons()
        // Favorites are stored as '|'-separated keys; null, or a value without any '|', counts as
        // no favorites.
        if (favoriteStr?.contains("|") == true) {

            val favoriteEmoticonStrs = favoriteStr.split("\\|".toRegex()).toTypedArray()
            // 즐겨찾기 가 있으면 표시하도록 리프레쉬 이모티콘 리시트를 삭제.
            emoticonGroups[tabIndex].emoticonKeys.clear()
            val str = StringBuilder()
            // Rebuilds the stored string with '|' before each kept key, e.g. '|12|40'; splitting
            // that yields an empty first entry, which the isEmpty check skips.
            for (s0 in favoriteEmoticonStrs.indices) {
                if (TextUtils.isEmpty(favoriteEmoticonStrs[s0])) continue
                // Keys that resolve to the manager's default URI are dropped from both the page
                // and the stored string.
                if (EmoticonManager.sharedInstance.getUriForEmoticonKey(favoriteEmoticonStrs[s0].toLong()) != EmoticonManager.sharedInstance.defaultUri) {
                    emoticonGroups[tabIndex].emoticonKeys.add(favoriteEmoticonStrs[s0].toLong())
                    str.append("|").append(favoriteEmoticonStrs[s0])
                }
            }
            SettingsStore.setFavoriteEmoticons(str.toString())

        } else {
            // 즐겨찾기가 없으면 표시하지 않도록 리프레쉬 이모티콘 리시트를 삭제.
            emoticonGroups[tabIndex].emoticonKeys.clear()
        }
    }

    /**
     * Stores the listener for later rebuilds and hands it to the current adapter, if one exists.
     */
    fun setEmoticonListener(activity: FragmentActivity?, listener: EmoticonGridAdapter.OnEmoticonClickListener?) {
        emoticonListener = listener
        // the pages were made when the view was (the screens set their listener after that)
        pagerAdapter?.listener = listener
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated; the isRegistered checks prevent
        // registering twice or unregistering when not registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onEventBackgroundThread(eEvent: EmptyMarker) {
        handler.sendEmptyMessage(2302)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        super.onViewCreated(view, savedInstanceState)
    }


}
