/*
 * Lists the members attached to a file-box entry under one header row. Position 0 is always the
 * header, which shows a sender or recipient title and the member count. Positions 1 to n show
 * members resolved from `ProjectCache` once, when the adapter is built. `getItemViewType` and
 * `onCreateViewHolder` share the codes 0 for the header and 1 for a member, and `getMember` undoes
 * the one-row header offset.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.databinding.GroupMemberBinding;
import com.pelvomex.officemessenger.databinding.HeaderItemBinding;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;

import java.util.ArrayList;
import java.util.List;

public class FileBoxRecipientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Chooses the header title only; member rows look the same either way.
     */
    private boolean isSender;
    private Context context;
    private ArrayList<OrganizationMemberData2> members = new ArrayList<>();

    /**
     * Each key is resolved through the cache once here, so later cache changes are not reflected
     * until a new adapter is built. A null element in `memberKeys` throws `NullPointerException`
     * when it is unboxed into the `long` loop variable.
     */
    public FileBoxRecipientAdapter(Context context, List<Long> memberKeys, boolean isSender) {
        this.isSender = isSender;
        this.context = context;
        for (long memberKey : memberKeys) {
            members.add(ProjectCache.getMember(memberKey));
        }
    }

    /**
     * Adapter position 1 maps to list index 0, because row 0 is the header.
     */
    private OrganizationMemberData2 getMember(int position) {
        return members.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // The header row is always counted, so an empty key list still shows a header with a count
        // of 0.
        return members.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ItemViewHolder) {
            OrganizationMemberData2 member = getMember(i);
            ((ItemViewHolder) holder).bind(member, i);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader(isSender);
        }
    }

    // position 0 is the header, the rest are members
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            HeaderItemBinding itemBinding = HeaderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(itemBinding);
        } else {
            GroupMemberBinding memberBinding = GroupMemberBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(memberBinding);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderItemBinding binding;

        HeaderViewHolder(HeaderItemBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }

        void bindHeader(boolean isSender) {
            binding.tvTitle.setText(context.getString(isSender ? R.string.FileBox_Header_SenderMember : R.string.FileBox_Header_ReceiveMember));
            // The count excludes the header row, so three members give 4 items and a shown count
            // of 3.
            binding.tvCount.setText(String.valueOf(FileBoxRecipientAdapter.this.getItemCount() - 1));
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        GroupMemberBinding binding;

        ItemViewHolder(GroupMemberBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }

        void bind(OrganizationMemberData2 member, int i) {
            binding.setVariable(1, member);
            // The divider is hidden only on the last row; with three members the item count is 4,
            // so the row at position 3 has no divider.
            binding.vDivider.setVisibility((i == getItemCount() - 1) ? View.GONE : View.VISIBLE);
            // The default photo is set first so that a recycled row does not keep the previous
            // member's picture while a profile image loads.
            binding.ivProfile.setImageResource(R.drawable.main_bg_photo_default);
            if (member.isProfile()) {
                ProjectUtil.loadImageFileOrFetchFlagged(binding.ivProfile, member.getMemberKey(), member.getProfileFilePath());
            } else {
                binding.ivProfile.setImageResource(R.drawable.main_bg_photo_default);
            }
            // The first two entries of the cached label parts fill the two label views, so the
            // returned array needs at least two elements.
            String[] labelParts = ProjectCache.getLabelParts(member.getMemberKey());
            binding.tvLabelFirst.setText(labelParts[0]);
            binding.tvLabelSecond.setText(labelParts[1]);
            binding.tvRoomName.setText(ProjectCache.getRoomName(member.getMemberKey()));
            binding.tvStatus.setText(member.getStatusLabel());
        }
    }
}
