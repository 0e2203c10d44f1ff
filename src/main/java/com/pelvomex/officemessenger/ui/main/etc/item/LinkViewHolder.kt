/*
 * Shows one link row with its title and a short link label, and opens the link's URL in a browser
 * through ProjectUtil when the row is tapped.
 */
package com.pelvomex.officemessenger.ui.main.etc.item

import android.app.Activity
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelvomex.officemessenger.databinding.LinkItemBinding
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.member.LinkData

import java.net.URL

class LinkViewHolder(
    private val activity: Activity,
    private val binding: LinkItemBinding
) : RecyclerView.ViewHolder(binding.root) {


    private fun extractHost(url: String): String {
        try {
            return URL(url).host
        } catch (err: Exception) {
            return url
        }

    }

    fun bind(stData: LinkData) {

        binding.titleText.text = stData.title
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the host taken
        // from the URL.
        if (TextUtils.isEmpty(stData.displayTitle)) {
            binding.linkText.text = extractHost(stData.getUrl())
        } else {
            binding.linkText.text = stData.displayTitle
        }

        // The listener is replaced on every bind, so a recycled holder opens only the URL of the
        // item it now shows.
        binding.item.setOnClickListener { v -> openLink(this, stData, v) }
    }

    private fun openLink(holder: LinkViewHolder, stData: LinkData, v: View) {
        ProjectUtil.openWebBrowser(holder.activity, stData.getUrl())
    }
}
