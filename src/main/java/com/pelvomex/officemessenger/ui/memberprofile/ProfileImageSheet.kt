/*
 * Shows a member's profile picture in a full-height bottom sheet and keeps it in step with
 * ProjectCache. Every redraw goes through ImageHandler on the main looper. The first message is
 * queued when the view is created, and the EventBus subscribers queue more when message or
 * member-change events arrive. Each handled message runs bindImage, and the sheet dismisses itself
 * once the member is gone or has no profile picture. Tapping the image, Slidr's top-edge swipe and
 * back also close it.
 */
package com.pelvomex.officemessenger.ui.memberprofile

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.transition.TransitionInflater
import app.slidr.Slidr
import app.slidr.config.EdgePosition
import app.slidr.config.SlidrConfig
import app.slidr.config.SlidrListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ImageViewerBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent
import com.pelvomex.officemessenger.projectlib.data.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileImageSheet : BottomSheetDialogFragment() {
    private lateinit var binding: ImageViewerBinding
    /**
     * Set by newInstance before the sheet is shown; every bind reads it.
     */
    private var memberId: Long = 0
    /**
     * Bound to the main looper so that image loading and dismiss run on the UI thread even when
     * events are posted from other threads.
     */
    private val handler = ImageHandler(Looper.getMainLooper())

    /**
     * Returns false only when the member is missing from the cache or has no profile picture, and
     * callers then close the sheet. When a full profile image has been requested, it loads
     * profileFilePath directly. Otherwise it tries the cached copy first and falls back to
     * profileFilePath if that load returns false.
     */
    private fun bindImage(): Boolean {
        if (!ProjectCache.hasMember(memberId)) {
            return false
        }

        val member = ProjectCache.getMember(memberId)
        if (!member.isProfile) {
            return false
        }

        if (member.isProfileRequested) {
            ProjectUtil.loadImageFileOrFetchFlagged(binding.photoView, memberId, member.profileFilePath)
        } else if (!ProjectUtil.loadImageFileOrFetchSized(binding.photoView, memberId, member.cachedProfilePath, 0)) {
            ProjectUtil.loadImageFileOrFetchFlagged(binding.photoView, memberId, member.profileFilePath)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        dialog?.window?.setWindowAnimations(-1)
        super.onCreate(savedInstanceState)
        // On API 21 and up the sheet uses the platform move transition as its shared-element enter
        // transition.
        if (Build.VERSION.SDK_INT >= 21) {
            sharedElementEnterTransition =
                TransitionInflater.from(context).inflateTransition(android.R.transition.move)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_member_profile_image, container, false)
        binding.imageView.setOnClickListener { dismiss() }
        // Queues the first bind instead of calling it here, so it runs on a later pass of the main
        // loop, after the view has been returned.
        handler.sendEmptyMessage(500)
        return binding.root
    }

    override fun onDestroyView() {
        // The isRegistered checks here and in onViewCreated keep register and unregister paired,
        // because EventBus throws when the same subscriber is registered twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onEventBackgroundThread(messageEvent: MessageEvent?) {
        // With the default thread mode this runs on the posting thread, so it only forwards to the
        // main-thread handler; ImageHandler does not read the message code.
        handler.sendEmptyMessage(100)
    }

    override fun onResume() {
        super.onResume()
        val builder = SlidrConfig.Builder()
        builder.setPosition(EdgePosition.TOP)
        builder.setListener(object : SlidrListener {
            override fun onBackPressed(): Boolean {
                dismiss()
                return true
            }

            override fun onSlide(percent: Float) {}
            override fun onStateChanged(state: Int) {}
            override fun onPanelOpened() {}
        })
        val config = builder.build()
        // Attached on every resume, with a swipe from the top edge and back press both dismissing
        // the sheet.
        Slidr.attach(binding.rootLayout, config)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val bottomSheet: View = it.findViewById(R.id.design_bottom_sheet)
            // Stretches the Material bottom sheet container to full height before the post below
            // sizes its peek.
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view?.post {
            // peek at the full measured height and clear the sheet container's background
            val parent = view!!.parent as View
            val behavior = (parent.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>?
            behavior!!.peekHeight = view!!.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    @Subscribe
    fun onEventBackgroundThread(memberChangedEvent: MemberChangedEvent?) {
        handler.sendEmptyMessage(101)
    }

    companion object {
        private var instance: ProfileImageSheet? = null

        /**
         * Returns the same fragment object on every call once it exists and replaces only its
         * memberId, so a later call retargets that one sheet.
         */
        fun newInstance(memberId: Long): ProfileImageSheet {
            if (instance == null) {
                instance = ProfileImageSheet()
            }
            instance?.memberId = memberId

            return instance!!
        }
    }

    inner class ImageHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            // Every message is handled the same way whatever its what code: rebind, and dismiss
            // when there is nothing to show.
            if (!bindImage()) {
                dismiss()
            }
        }
    }
}
