/*
 * Binds the left column's rows, which are either members or groups. A member row shows rank, role
 * and status label looked up by member key. A group row shows its name for the current depth and
 * is highlighted with an unfold icon when its key equals selectedId. In checkable mode a dot marks
 * a selected member, or a group containing any selected id. Row clicks pass the item and its
 * adapter position to one listener.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.AttrStyleable;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.databinding.OrgLeftDrawerItemBinding;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

import java.util.ArrayList;

class OrgListAdapter extends RecyclerView.Adapter<OrgListAdapter.ItemHolder> {

    /**
     * Both lists here are the drawer view's own instances, so the rows show their changes after a
     * notify.
     */
    private ArrayList<OrganizationItemData> items;
    private ArrayList<String> selectedIds;
    /**
     * Key of the group to highlight, set by setSelectedId.
     */
    private long selectedId = -1;
    /**
     * Passed to getNameOf to produce group labels.
     */
    private int depth = 0;
    private OnItemClickListener itemClickListener = null;
    private boolean checkable = false;
    private Context context;

    OrgListAdapter(Context context, ArrayList<OrganizationItemData> items, ArrayList<String> selectedIds) {
        this.items = items;
        this.selectedIds = selectedIds;
        this.context = context;
    }

    void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {
        // Null check on items before binding.
        if (items != null) {
            itemHolder.bindItem(items.get(i));
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OrgLeftDrawerItemBinding itemBinding = OrgLeftDrawerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemHolder(itemBinding);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    void enableCheckable() {
        this.checkable = true;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        OrgLeftDrawerItemBinding binding;

        ItemHolder(OrgLeftDrawerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and skipped if it is NO_POSITION, which
                    // happens when the holder is not bound to a current row.
                    final int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        OrganizationItemData info = items.get(pos);
                        itemClickListener.onItemClick(info, pos);
                    }
                }
            });
        }

        private void bindItem(OrganizationItemData info) {
            // Holders are recycled, so the background is reset here and set again only for the
            // highlighted group.
            binding.rootLayout.setBackgroundColor(Color.TRANSPARENT);
            if (info.getRelation() != null) {
                long memberKey = info.getRelation().getMemberKey();
                OrganizationMemberData2 m = ProjectCache.getMember(memberKey);
                // Clears any group icon left over from a recycled group row.
                binding.groupImage.setImageResource(0);
                binding.profileView.setVisibility(View.VISIBLE);
                // The first two label parts are shown as rank and role.
                String[] labelParts = ProjectCache.getLabelParts(memberKey);
                binding.rankText.setText(labelParts[0]);
                binding.roleText.setText(labelParts[1]);
                binding.nameText.setText(m.getStatusLabel());
                // The dot is changed only in checkable mode; otherwise its visibility is left as
                // the layout or a previous bind set it.
                if (checkable) {
                    if (selectedIds.contains(String.valueOf(info.getRelation().getMemberKey()))) {
                        binding.dotImage.setVisibility(View.VISIBLE);
                    } else {
                        binding.dotImage.setVisibility(View.GONE);
                    }
                }
            } else {
                final String name = OrganizationTreeUtil.getNameOf(depth, info);
                binding.nameText.setText(name);
                binding.profileView.setVisibility(View.GONE);
                // The selected group gets the highlight background, a tint from theme attribute
                // index 7 and the unfold icon; other groups get the title color, no tint and the
                // fold icon.
                if (selectedId == info.getGroup().getKey()) {
                    binding.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.chat_bg_you));
                    final TypedArray ta = context.getTheme().obtainStyledAttributes(AttrStyleable.THEME_ATTRS);
                    binding.groupImage.setColorFilter(ta.getColor(7, Color.TRANSPARENT));
                    // The TypedArray is recycled once the single color has been read.
                    ta.recycle();
                    final Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.btn_org_unfold);
                    binding.groupImage.setImageDrawable(drawable);
                } else {
                    binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_title_withBGWhite));
                    binding.groupImage.setColorFilter(Color.TRANSPARENT);
                    final Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.btn_org_fold);
                    binding.groupImage.setImageDrawable(drawable);
                }
                // The dot is hidden first and then shown if any selected id is among the group's
                // names, e.g. names [3,5] with selected [5] shows it.
                if (checkable) {
                    binding.dotImage.setVisibility(View.GONE);
                    for (String id : selectedIds) {
                        if (info.getGroup().getNames().contains(id)) {
                            binding.dotImage.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(OrganizationItemData info, int position);
    }
}
