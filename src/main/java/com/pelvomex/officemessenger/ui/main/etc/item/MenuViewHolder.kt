/*
 * Fills one grid cell of the menu list from a LinkData item. bind chooses a title, an icon and a
 * click action by the item's type, and hides or shows a divider based on the cell's position in
 * the grid. Built-in types use local resources and open screens in the app, while custom buttons
 * load their icon from the server with Glide and open their URL in a browser. The remote entry
 * checks the session's remote-control mode before it launches a separate app, and falls back to a
 * store page when that app is not installed.
 */
package com.pelvomex.officemessenger.ui.main.etc.item

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.ExtraKey
import com.pelvomex.officemessenger.constants.ListItemType
import com.pelvomex.officemessenger.databinding.ImageItemBinding
import com.pelvomex.officemessenger.projectlib.ChatHelper
import com.pelvomex.officemessenger.projectlib.PathConfig
import com.pelvomex.officemessenger.projectlib.ProjectDialogs
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.member.LinkData
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteAct
import com.pelvomex.officemessenger.ui.main.notice.NoticeAct
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberAct

class MenuViewHolder(
    private val activity: Activity,
    private val binding: ImageItemBinding,
    private val spanCount: Int
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set once from the current time when the holder is created and mixed into the Glide
     * signature, so the icons of a new holder are not served from cache entries made for earlier
     * holders, while binds of the same holder reuse them.
     */
    private var cacheKey: Long = ChatHelper.getCurrentTime()

    fun bind(linkData: LinkData?, position: Int) {
        // Cancels any Glide load still pending for this view first, so a custom-button image
        // requested for a previous item cannot land after a fixed icon has been set.
        Glide.with(activity).clear(binding.iconImage)
        // A null item hides e, clears the title, icon, b and click action, and returns.
        if (linkData == null) {
            binding.divider.visibility = View.GONE
            binding.titleText.text = ""
            binding.iconImage.setImageDrawable(null)
            binding.newBadge.visibility = View.GONE
            binding.itemLayout.setOnClickListener(null)
            return
        }

        binding.newBadge.visibility = View.GONE

        // The divider is hidden when (position - 1) is a multiple of spanCount, so with spanCount
        // 3 positions 1, 4 and 7 hide it and 2, 3, 5 and 6 show it. Position 0 gives -1 % 3 = -1
        // in Kotlin, so it shows the divider.
        if ((position - 1) % spanCount == 0) {
            binding.divider.visibility = View.GONE
        } else {
            binding.divider.visibility = View.VISIBLE
        }

        when (linkData.type) {
            ListItemType.MYNOTE -> {
                binding.titleText.setText(R.string.Etc_Menu_MyNote)
                binding.iconImage.setImageResource(R.drawable.set_icon_mynote)
                binding.itemLayout.setOnClickListener { v -> openMyNote(this, v) }
            }
            ListItemType.NOTICE -> {
                binding.titleText.setText(R.string.Etc_Menu_Notice)
                binding.iconImage.setImageResource(R.drawable.set_icon_notice)
                // The new badge appears only while SessionState.getPageIndex() is above zero.
                binding.newBadge.visibility = if (SessionState.getPageIndex() > 0) View.VISIBLE else View.GONE
                binding.itemLayout.setOnClickListener { v -> openNotice(this, v) }
            }
            ListItemType.REMOTE -> {
                binding.titleText.setText(R.string.Etc_Menu_Remote)
                binding.iconImage.setImageResource(R.drawable.set_icon_remote)
                binding.itemLayout.setOnClickListener { v -> onRemoteClick(this, v) }
            }
            ListItemType.JESTI_VIDEO -> {
                binding.titleText.setText(R.string.Etc_Menu_Video)
                binding.iconImage.setImageResource(R.drawable.ic_menu_video)
                binding.itemLayout.setOnClickListener { v -> openVideoMemberSelect(this, v) }
            }
            ListItemType.CUSTOM_BUTTON -> {
                binding.titleText.setText(linkData.title)
                // The icon path is built from the current company key and the link's key, so each company
                // and button gets its own image.
                val url = PathConfig.apiBaseUrlHttp + "/app/custombutton/" + SessionState.getCompanyKey() + "/" + linkData.getLinkKey() + "/mobile.png"
                // The cache signature joins the link key, the URL and cacheKey, so a change to the
                // button's URL gets a new cache entry even when the image path stays the same. The
                // image is fit-centred and then cropped to a circle.
                Glide.with(activity)
                    .load(url)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ObjectKey("" + linkData.getLinkKey() + linkData.getUrl() + cacheKey))
                    .fitCenter()
                    .circleCrop()
                    .into(binding.iconImage)

                binding.itemLayout.setOnClickListener { v -> openLink(this, linkData, v) }
            }
            else -> binding.divider.visibility = View.GONE
        }
    }

    /**
     * Remote-control modes 0 and 2 show a server message instead of launching anything. In other
     * modes the app is started by its package name.
     */
    private fun launchRemoteApp() {
        val remoteControlMode = SessionState.getRemoteControlMode()
        if (remoteControlMode == 0 || remoteControlMode == 2) {
            ProjectDialogs.showServerMessage(activity)
        } else {
            try {
                val packageName = "com.pelvomex.psremote"
                val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null) {
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // activity's stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } else {
                    // A missing launch intent is turned into the same exception a failed start
                    // would raise, so one catch handles both cases. Its message carries the
                    // package name that the store link below reads back.
                    throw ActivityNotFoundException(packageName)
                }
            } catch (anfe: ActivityNotFoundException) {
                Toast.makeText(activity, activity.resources.getString(R.string.Etc_Menu_Remote_App_Notpound), Toast.LENGTH_SHORT).show()

                // Builds a store URI from the exception message, which holds the package name when
                // the exception comes from the throw above.
                val url = String.format("market://details?id=%s", anfe.message)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(url)
                try {
                    activity.startActivity(intent)
                } catch (storeMissing: ActivityNotFoundException) {
                }
            }

        }
    }

    private fun openMyNote(holder: MenuViewHolder, v: View) {
        val intent = Intent(holder.activity, MyNoteAct::class.java)
        holder.activity.startActivity(intent)
    }

    private fun openNotice(holder: MenuViewHolder, v: View) {
        val intent = Intent(holder.activity, NoticeAct::class.java)
        holder.activity.startActivity(intent)
    }

    private fun onRemoteClick(holder: MenuViewHolder, v: View) {
        holder.launchRemoteApp()
    }

    /**
     * Opens member selection for a video call, with the title set and add mode turned on. The
     * current member's key is passed as a string in the hidden list so the user cannot pick
     * themselves.
     */
    private fun openVideoMemberSelect(holder: MenuViewHolder, v: View) {
        val addIntent = Intent(holder.activity, SelectMemberAct::class.java)
        addIntent.putExtra(ExtraKey.TITLE.name, holder.activity.getString(R.string.Etc_Menu_Video))
        addIntent.putExtra(ExtraKey.IS_ADD.name, true)
        addIntent.putStringArrayListExtra(ExtraKey.ARR_STR_HIDDEN_MEMBER.name, arrayListOf(SessionState.getMemberKey().toString()))
        addIntent.putExtra(ExtraKey.TYPE.name, SelectMemberAct.SelectType.VIDEO.name)
        holder.activity.startActivity(addIntent)
    }

    private fun openLink(holder: MenuViewHolder, linkData: LinkData, v: View) {
        ProjectUtil.openWebBrowser(holder.activity, linkData.getUrl())
    }
}
