/*
 * RecyclerView adapter for the top strip of selected members, each shown as a profile image and a
 * label. It keeps member keys as strings that must parse as long values, and it edits in place the
 * list handed to its constructor. Tapping an item sends that key to the StringCallback. New items
 * fade in, but only when their position is beyond the highest position already animated.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.callback.StringCallback;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Adapter for the top frame which selected members appear as top small icons
 * <p> You should never use this class alone, always call it from the {@link SelectMemberFragment}
 *
 * @see SelectMemberFragment
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
    private final Context context;
    private final List<String> members;
    /**
     * Starts at -1 so that position 0 animates on its first bind. It only grows, and clearMembers
     * does not reset it.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Used only to scroll to the last item after members are added.
     */
    private final RecyclerView recyclerView;
    private StringCallback itemClickListener;

    //constructor

    public MemberAdapter(Context context, RecyclerView recyclerView, ArrayList<String> members) {
        this.context = context;
        // The adapter keeps the list it was given, not a copy, so every add, remove and clear
        // changes the caller's list as well.
        this.members = members;
        this.recyclerView = recyclerView;
    }

    //nested class holding the views of one member item

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final AppCompatTextView nameText;
        private final AppCompatImageView profileImage;

        MemberViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_select_member);
            nameText = itemView.findViewById(R.id.tvName);
            profileImage = itemView.findViewById(R.id.ivProfile);
        }
    }

    /**
     * Example: binding positions 0, 1 and 2 animates each and leaves the marker at 2; rebinding 1
     * after a scroll back does not animate; a new item at 3 does.
     */
    private void animateItem(View viewToAnimate, int position) {
        // Animate only new items (position > last known)
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fade_in);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    //public methods of the adapter

    public void addMember(String member, boolean playSound) {
        // Duplicate keys are ignored. A new key is appended and only its slot is notified. The
        // flag decides only whether the strip scrolls to the new item.
        if (!members.contains(member)) {
            members.add(member);
            notifyItemInserted(members.size() - 1);
            if (recyclerView != null && playSound)
                recyclerView.getLayoutManager().scrollToPosition(members.size() - 1);
        }
    }

    /**
     * Appends without checking for duplicates; the container's setMembers removes them before the
     * list gets here.
     */
    public void addMembers(ArrayList<String> groupMembers) {
        members.addAll(groupMembers);
        notifyDataSetChanged();
        recyclerView.getLayoutManager().scrollToPosition(members.size() - 1);
    }

    @Override
    public void onBindViewHolder(final MemberViewHolder holder, int position) {
        // The key must be a numeric string, or Long.parseLong throws NumberFormatException. The
        // cached member is used without a null check, so the cache must hold every listed key.
        final long memberKey = Long.parseLong(members.get(position));
        final OrganizationMemberData2 member = ProjectCache.getMember(memberKey);
        //User profile
        if (member.isProfile()) {
            ProjectUtil.loadImageFileOrFetchFlagged(holder.profileImage, memberKey, member.getProfileFilePath());
        } else {
            holder.profileImage.setImageResource(R.drawable.main_bg_photo_default);
        }
        // Name
        final String name = member.getStatusLabel();
        // The listener is read at click time, so one set after binding still receives clicks; with
        // no listener set, taps are ignored.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onValue(String.valueOf(memberKey));
            }
        });
        holder.nameText.setText(name);
        animateItem(holder.itemView, position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.layout_top_selectmember, parent, false);
        return new MemberViewHolder(itemView);
    }

    /**
     * Removes only the first match and returns at once; addMember keeps keys unique, so at most
     * one entry matches.
     */
    public void removeMember(String value) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).equals(value)) {
                members.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    public void setItemClickListener(StringCallback listener) {
        this.itemClickListener = listener;
    }
}
