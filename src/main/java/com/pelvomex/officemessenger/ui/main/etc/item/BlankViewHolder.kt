/*
 * Wraps the root view of a header-row binding so it can sit in the list, with no binding logic or
 * click handling of its own.
 */
package com.pelvomex.officemessenger.ui.main.etc.item

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

import com.pelvomex.officemessenger.databinding.LinkItemHeaderBinding

class BlankViewHolder(
    activity: Activity?,
    binding: LinkItemHeaderBinding
) : RecyclerView.ViewHolder(binding.root)
