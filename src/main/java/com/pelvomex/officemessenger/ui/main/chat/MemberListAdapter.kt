/*
 * RecyclerView adapter that lists members by key. setItems replaces the whole list and redraws it.
 * Each row looks the member up in ProjectCache, shows a profile image or a default picture, the
 * status label and two label parts, and sends the member key to the listener given at construction
 * when tapped.
 */
package com.pelvomex.officemessenger.ui.main.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ChatMenuMemberBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.ui.main.common.ItemActionListener

class MemberListAdapter(mImplItemClick: ItemActionListener<Long>) :
    RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>()
{
    private val itemClickListener: ItemActionListener<Long> = mImplItemClick
    private val memberIds = ArrayList<Long>()

    /**
     * The position must lie in 0 until itemCount, since the list is indexed directly.
     */
    fun getItem(position: Int): Long? = memberIds[position]

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int)
    {
        val item = getItem(position)
        if(item!=null)
            holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder
    {
        val binding =
            ChatMenuMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MemberViewHolder(binding, itemClickListener,parent.context)
    }

    fun setItems(arrMemberList: ArrayList<Long>)
    {
        // The keys are copied into the adapter's own list, so later changes to the caller's list
        // don't show until setItems is called again.
        memberIds.clear()
        memberIds.addAll(arrMemberList)
        notifyDataSetChanged()
    }

    override fun getItemCount():Int = memberIds.size

    inner class MemberViewHolder(
        private val binding: ChatMenuMemberBinding,
        mImplItemClick: ItemActionListener<Long>,
        m_context: Context
    ) : RecyclerView.ViewHolder(binding.root) {
        private val itemClickListener: ItemActionListener<Long> = mImplItemClick

        fun bind(memberId: Long)
        {
            val member = ProjectCache.getMember(memberId)
            if(member.isProfile)
                // The profile image is fetched only for members whose isProfile is set; others get
                // the default drawable, which also replaces any image left in a recycled row.
                ProjectUtil.loadImageFileOrFetchFlagged(binding.profileImage,memberId,member.profileFilePath)
            else
                binding.profileImage.setImageResource(R.drawable.main_bg_photo_default)

            val ss = ProjectCache.getLabelParts(memberId)
            binding.nameText.text = member.statusLabel
            // ss[0] and ss[1] are read directly, so getLabelParts must return at least two
            // entries.
            binding.rankText.text = ss[0]
            binding.roleText.text = ss[1]
            // The click listener is set again on every bind, so a recycled row reports the member
            // it now shows.
            binding.rootLayout.setOnClickListener{ itemClickListener.onItemClick(memberId)}
        }
    }
}
