/*
 * Fills the profile header for the signed-in member from SessionState and ProjectCache, and opens
 * the profile edit screen from the edit button.
 */
package com.pelvomex.officemessenger.ui.main.etc.item

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ProfileBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileModifyAct

class ProfileViewHolder(
    private val activity: Activity,
    private val binding: ProfileBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The click listener is attached once here, and bind runs at construction so the header is
     * filled before any outside call. bind can be called again later to refresh the header.
     */
    init {
        binding.editButton.setOnClickListener { v -> openProfileEdit(this, v) }
        bind()
    }

    fun bind() {
        val memberId = SessionState.getMemberKey()
        val member = ProjectCache.getMember(memberId)
        // A member with a profile gets its image from ProjectUtil using the member key and the
        // stored file path. Otherwise the default photo drawable is shown.
        if (member.isProfile) {
            //set image

            ProjectUtil.loadImageFileOrFetchFlagged(binding.profileImage, memberId, member.profileFilePath)
        } else {
            binding.profileImage.setImageResource(R.drawable.main_bg_photo_default)
        }

        // Entries 0 and 1 are read with no size check, so the list returned must hold at least two
        // parts.
        val nameParts = ProjectCache.getLabelParts(memberId)
        binding.rankText.text = nameParts[0]
        binding.roleText.text = nameParts[1]

        binding.nameText.text = member.statusLabel
        binding.groupText.text = ProjectCache.getRoomName(memberId)

        // The icon and text for do-not-disturb show only while SessionState.isDnd() is true.
        if (SessionState.isDnd()) {
            binding.dataIcon.visibility = View.VISIBLE
            binding.dataText.visibility = View.VISIBLE
        } else {
            binding.dataIcon.visibility = View.GONE
            binding.dataText.visibility = View.GONE
        }
    }

    private fun openProfileEdit(holder: ProfileViewHolder, v: View) {
        val editProfileIntent = Intent(holder.activity, MemberProfileModifyAct::class.java)
        holder.activity.startActivity(editProfileIntent)
    }
}
