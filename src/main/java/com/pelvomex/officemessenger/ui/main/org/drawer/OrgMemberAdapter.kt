/*
 * Shows an organization tree as a RecyclerView list of group rows, member rows and an optional
 * "select all" header row, with checkmarks drawn from a shared list of checked member keys. The
 * header row is present only after enableHeader() and once headerMembers is non-empty; while it
 * exists, every adapter position is one past its index in itemList, and toDataPosition() undoes
 * that shift. Each row's view type follows from whether its item carries a relation (member) or
 * not (group). Clicks go through the companion's helpers, which re-read the item at the holder's
 * current position and report it to the OnItemActionListener.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewbinding.ViewBinding
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.constants.MemberRowType
import com.pelvomex.officemessenger.databinding.ItemOrgRightUserBinding
import com.pelvomex.officemessenger.databinding.OrgRightGroupBinding
import com.pelvomex.officemessenger.databinding.OrgRightHeaderBinding
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData

/**
 * checkedMembers and m_arrHiddenMember are held by reference, so changes made elsewhere appear on
 * the next bind; a null checkedMembers leaves group check images unset and shows member avatars as
 * unchecked.
 */
class OrgMemberAdapter(
    private val mContext: Context, itemList: ArrayList<OrganizationItemData>?,
    private val checkedMembers: ArrayList<String>?, private val m_arrHiddenMember: ArrayList<String>
) : RecyclerView.Adapter<ViewHolder>() {
    inner class GroupViewHolder(private val binding: OrgRightGroupBinding) : ViewHolder(binding.root) {

        fun bind(stData: OrganizationItemData) {
            binding.nameText.text = OrganizationTreeUtil.getNameOf(mode, stData)
            // Copying the names first keeps removeAll from editing the group's own list; only
            // members not in m_arrHiddenMember count towards the check state.
            val onlyMemberIds = ArrayList(stData.group.names)
            onlyMemberIds.removeAll(m_arrHiddenMember)
            // The group check icon appears only in header mode and only when at least one visible
            // member remains.
            binding.checkIcon.visibility =
                if (headerEnabled and (onlyMemberIds.size > 0)) VISIBLE else GONE
            if (checkedMembers != null) {
                var checkCount = 0
                for (memberKey in onlyMemberIds) {
                    if (checkedMembers.contains(memberKey)) {
                        checkCount += 1
                    }
                }
                // Tri-state: with 3 visible members, 0 checked gives unchecked, 3 gives checked
                // and 1 or 2 gives the indeterminate image.
                if (checkCount == 0) {
                    binding.checkIcon.setImageResource(R.drawable.img_circle_small_unchecked)
                } else if (checkCount == onlyMemberIds.size) {
                    binding.checkIcon.setImageResource(R.drawable.img_circle_small_checked)
                } else {
                    binding.checkIcon.setImageResource(R.drawable.ic_mes_check_indeterminate)
                }
            }
            binding.foldIcon.setImageResource(R.drawable.btn_org_fold)
            binding.foldIcon.visibility = VISIBLE
        }

        init {
            binding.checkIcon.setOnClickListener { view: View -> onItemClick(this@GroupViewHolder, this@OrgMemberAdapter, view) }
            binding.foldButton.setOnClickListener { view: View -> onFoldClick(this@GroupViewHolder, this@OrgMemberAdapter, view) }
        }
    }

    inner class UserViewHolder(private val binding: ItemOrgRightUserBinding) : ViewHolder(binding.root) {

        fun bind(stData: OrganizationItemData) {
            // Items without a relation bind nothing here, so the row keeps whatever a recycled
            // view last showed.
            if (stData.relation != null) {
                val relation = stData.relation
                val memberId = relation!!.memberKey
                val member = ProjectCache.getMember(memberId)

                binding.rootFrame.visibility = VISIBLE

                member.updateStateIcons(
                    this@OrgMemberAdapter.mContext,
                    binding.ivProfile, binding.ivState,
                    binding.ivProfileLogout
                )

                binding.nameText.text = member.statusLabel
                // Index 0 of the label parts fills the subtitle and index 1 the time text, so the
                // array needs at least two entries.
                val labelParts = ProjectCache.getLabelParts(memberId)
                val label = labelParts[0]
                val timeStr = labelParts[1]
                binding.subtitleText.text = label
                binding.timeText.text = timeStr
                binding.avatarView.visibility =
                    if (headerEnabled) VISIBLE else GONE
                // The state message shows only outside header mode, where the avatar check is
                // hidden.
                if (!TextUtils.isEmpty(member.stateMessage) and !headerEnabled) {
                    binding.statusText.text = member.stateMessage
                    binding.statusText.visibility = VISIBLE
                } else {
                    binding.statusText.visibility = GONE
                }
                // Checked keys are strings, so the member key is compared through its toString()
                // form.
                if (checkedMembers != null && checkedMembers.contains(memberId.toString())) {
                    binding.avatarView.setImageResource(R.drawable.img_circle_small_checked)
                } else {
                    binding.avatarView.setImageResource(R.drawable.img_circle_small_unchecked)
                }
            }
        }

        init {
            // Tapping the avatar always reports a check; tapping the row body goes through
            // onFoldClick, which chooses between check and click.
            binding.avatarView.setOnClickListener { view: View -> onItemClick(this@UserViewHolder, this@OrgMemberAdapter, view) }
            binding.contentLayout.setOnClickListener { v: View? ->
                onFoldClick(this@UserViewHolder, this@OrgMemberAdapter, v)
            }
        }
    }

    inner class HeaderViewHolder(private val binding: OrgRightHeaderBinding) : ViewHolder(binding.root) {

        fun bind() {
            binding.headerTitle.visibility = VISIBLE
            binding.headerTitle.text =
                String.format("     %s", mContext.resources.getString(R.string.All_Select))
            binding.headerImage.visibility = VISIBLE
            // The header shows checked only when every header member is in checkedMembers; an
            // empty headerMembers never reaches here, because the header row is not counted then.
            if (checkedMembers != null && checkedMembers.containsAll(headerMembers)) {
                binding.headerImage.setImageResource(R.drawable.img_circle_small_checked)
            } else binding.headerImage.setImageResource(R.drawable.img_circle_small_unchecked)
        }

        init {
            binding.headerContainer.setOnClickListener { view: View -> onHeaderClick(this@HeaderViewHolder, this@OrgMemberAdapter, view) }
        }
    }

    /**
     * Nothing in the adapter turns header mode off again once enableHeader() has set it.
     */
    private var headerEnabled = false
    private var itemList: ArrayList<OrganizationItemData>? = itemList
    /**
     * Member keys covered by the header row; its size also decides whether the header row exists
     * at all.
     */
    val headerMembers = ArrayList<String>()
    var mode = 0
    fun setHeaderMembers(member: ArrayList<String>) {
        headerMembers.clear()
        headerMembers.addAll(member)
    }

    fun enableHeader() {
        headerEnabled = true
    }

    var listener: OnItemActionListener? = null

    interface OnItemActionListener {
        fun onItemClick(item: OrganizationItemData?, position: Int)
        fun onItemFold(item: OrganizationItemData?)
        fun onItemCheck(item: OrganizationItemData?, position: Int)
    }

    override fun getItemCount(): Int {
        // One extra row for the header, e.g. 5 items plus an active header gives 6 rows.
        return itemList!!.size + (if (headerEnabled and (headerMembers.size > 0)) 1 else 0)
    }

    override fun getItemId(aux: Int): Long {
        val position = aux
        return itemList!![position].hashCode().toLong()
    }

    override fun getItemViewType(aux: Int): Int {
        // Position 0 is the header only when the header row exists; every other position is typed
        // by its item, with a relation meaning a member row.
        return if (aux == 0 && headerEnabled && headerMembers.size > 0) {
            MemberRowType.HEADER.ordinal
        } else if (getItem(aux).relation != null) {
            MemberRowType.USER.ordinal
        } else {
            MemberRowType.GROUP.ordinal
        }
    }

    fun getItem(aux: Int): OrganizationItemData {
        val index = aux
        // A null itemList yields a fresh empty OrganizationItemData instead of failing.
        return itemList?.get(toDataPosition(index)) ?: OrganizationItemData()
    }

    /**
     * Maps an adapter position to an itemList index: with the header active, position 3 becomes
     * index 2; without it the value is returned unchanged.
     */
    fun toDataPosition(i: Int): Int {
        var dpos = i
        if (headerEnabled and (headerMembers.size > 0)) {
            dpos -= 1
        }
        return dpos
    }

    /**
     * The holder's class, fixed when it was created for its view type, decides which bind runs.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind()
        } else if (holder is GroupViewHolder) {
            if (itemList != null) {
                holder.bind(getItem(position))
            }
        } else if (holder is UserViewHolder) {
            if (itemList != null) {
                holder.bind(getItem(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ViewBinding
        return if (viewType == MemberRowType.HEADER.ordinal) {
            binding = OrgRightHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HeaderViewHolder(binding)
        } else if (viewType == MemberRowType.GROUP.ordinal) {
            binding = OrgRightGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            GroupViewHolder(binding)
        } else if (viewType == MemberRowType.USER.ordinal) {
            binding = ItemOrgRightUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            UserViewHolder(binding)
        } else {
            binding = ItemOrgRightUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            UserViewHolder(binding)
        }
    }

    companion object {
        /**
         * A member row in header mode reports a check; otherwise it reports a click. The listener
         * must be set before any click, or the !! throws.
         */
        private fun onFoldClick(aux: UserViewHolder, adapter: OrgMemberAdapter, view: View?) {
            val holder = aux
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                if (adapter.getItem(position).relation != null && adapter.headerEnabled) {
                    // Listener callbacks receive the itemList index, not the adapter position.
                    adapter.listener!!.onItemCheck(adapter.getItem(position), adapter.toDataPosition(position))
                } else {
                    adapter.listener!!.onItemClick(adapter.getItem(position), adapter.toDataPosition(position))
                }
            }
        }

        private fun onItemClick(aux: GroupViewHolder, adapter: OrgMemberAdapter, view: View?) {
            val holder = aux
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                val stData = adapter.getItem(position)
                adapter.listener!!.onItemCheck(stData, adapter.toDataPosition(position))
            }
        }

        /**
         * Same routing as for member rows; a group item normally has no relation, so this usually
         * reports onItemClick.
         */
        private fun onFoldClick(aux: GroupViewHolder, adapter: OrgMemberAdapter, view: View?) {
            val holder = aux
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                if (adapter.getItem(position).relation != null && adapter.headerEnabled) {
                    adapter.listener!!.onItemCheck(adapter.getItem(position), adapter.toDataPosition(position))
                } else {
                    adapter.listener!!.onItemClick(adapter.getItem(position), adapter.toDataPosition(position))
                }
            }
        }

        private fun onItemClick(aux: UserViewHolder, adapter: OrgMemberAdapter, view: View?) {
            val holder = aux
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                val stData = adapter.getItem(position)
                adapter.listener!!.onItemCheck(stData, adapter.toDataPosition(position))
            }
        }

        /**
         * The header click reports onItemFold with a null item, which is how listeners tell a
         * "select all" tap apart from a row tap.
         */
        private fun onHeaderClick(aux: HeaderViewHolder, adapter: OrgMemberAdapter, view: View?) {
            val holder = aux
            val position = holder.adapterPosition
            if (position != NO_POSITION) {
                adapter.listener!!.onItemFold(null)
            }
        }
    }
}
