/*
 * Extensions for scrolling views: one slides a bottom bar out of sight and back in, based on
 * touches and the scroll position of a NestedScrollView; the other adds a vertical divider to a
 * RecyclerView. Whether the bar is showing is kept in a local flag that the touch callbacks and
 * the scroll listener share.
 */
package com.pelvomex.officemessenger.projectlib.ui

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.projectlib.ActionCallback
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.ScrollTouchListener

fun NestedScrollView.setBottomViewAnimation(llBottomFrame: View) {
    // All three callbacks share this flag, so an animation runs only when the bar's state changes.
    var isVisible = true

    setOnTouchListener(ScrollTouchListener(object: ActionCallback {
        override fun onConfirm() {
            if (!isVisible) {
                ObjectAnimator.ofFloat(llBottomFrame, "translationY", 0f)
                    .apply {
                        duration = 300
                        start()
                    }
                isVisible = true
            }
        }

        override fun onCancel() {
            val child: View = getChildAt(childCount - 1)
            // This is how far the last child's bottom lies below the visible area. For example, a
            // child bottom of 2000, a height of 800 and a scrollY of 1000 give 200, so the bar
            // slides down.
            val diff: Int = child.bottom - (height + scrollY)

            if (isVisible && diff > 0) {
                ObjectAnimator.ofFloat(llBottomFrame, "translationY", ProjectUtil.dpToPx(60).toFloat())
                    .apply {
                        duration = 300
                        start()
                    }
                isVisible = false
            }
        }

    }))

    viewTreeObserver.addOnScrollChangedListener {
        val scrollViewChild: View = getChildAt(childCount - 1)
        val diff = scrollViewChild.bottom - (height + scrollY)
        // Reaching the exact bottom brings the bar back without a touch: in the example above,
        // scrollY 1200 gives a diff of 0.
        if (diff == 0 && !isVisible) {
            val animator = ObjectAnimator.ofFloat(llBottomFrame, "translationY", 0f)
            animator.duration = 300
            animator.start()
            isVisible = true
        }
    }

}

fun RecyclerView.addDivider() {
    val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
    // If the drawable cannot be loaded, no decoration is added at all.
    ContextCompat.getDrawable(context, R.drawable.recycler_view_divider)?.let {
        dividerItemDecoration.setDrawable(it)
        addItemDecoration(dividerItemDecoration)
    }
}
