/*
 * Renders the fragment's flat group and member lists in an ExpandableListView: group rows are
 * header bars with a name and an expand arrow, and child rows are member cards filled from
 * ProjectCache. The adapter keeps the lists passed to its constructor, so callers change the tree
 * by editing those lists and calling notifyDataSetChanged. A non-null selectedIds switches to
 * selection mode, which shows check boxes and hides the arrow, and scope picks which cached member
 * list supplies group names. Entries flagged as hidden or as the user's own info get a blank
 * header row.
 */
package com.pelvomex.officemessenger.ui.main.organization.tree;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

import java.util.ArrayList;

public class OrgListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Scope level passed to ProjectCache.getMemberList when naming groups; OrgFragment updates it
     * on each load through setScope.
     */
    private int scope;

    /**
     * Group rows are inflated fresh on every call, so this holder is only attached as a tag.
     */
    private class GroupViewHolder {
        private TextView groupNameView;
        private ImageView expandIcon;
    }

    /**
     * Child rows are recycled through convertView, and this holder caches both the regular card
     * views and the my-info card views of that one layout.
     */
    private class ChildViewHolder {
        private LinearLayout layoutInfo;
        private AppCompatTextView nameView;
        private AppCompatTextView rankView;
        private AppCompatTextView roleView;
        private AppCompatTextView stateMessageView;
        private AppCompatImageView stateIcon;
        private AppCompatImageView logoutIcon;
        private AppCompatImageView profileImage;
        private AppCompatCheckBox checkBox;
        private LinearLayout firstLine;
        private LinearLayout lastLine;

        private LinearLayout myInfoLayout;
        private AppCompatTextView myNameView;
        private AppCompatTextView myRankView;
        private AppCompatTextView myRoleView;
        private AppCompatTextView myGroupView;
        private AppCompatTextView myStateMessageView;
        private AppCompatImageView myStateIcon;
        private AppCompatImageView myLogoutIcon;
        private AppCompatImageView myProfileImage;
    }

    /**
     * Member keys, as decimal strings, whose check boxes are ticked; null means the list is not in
     * selection mode.
     */
    private final ArrayList<String> selectedIds;
    /**
     * When true, getChildView skips updateStateIcons for regular members.
     */
    private final Boolean showAvatar;
    private final ArrayList<ArrayList<OrganizationItemData>> childItems;
    private final ArrayList<OrganizationItemData> groups;

    /**
     * The lists are stored by reference, so the caller's later edits appear on the next redraw.
     */
    public OrgListAdapter(Activity activity, ArrayList<OrganizationItemData> groups, ArrayList<ArrayList<OrganizationItemData>> childIData, int scope, ArrayList<String> selectedIds, boolean showAvatar){
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.childItems = childIData;
        this.selectedIds = selectedIds;
        this.showAvatar = showAvatar;
        this.scope = scope;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Return the child ID based on the group and child positions
        return childPosition;
    }

    @Override
    public OrganizationItemData getChild(int groupPosition, int childPosition) {
        // Also used by OrgFragment's child click listener to find the tapped member.
        return childItems.get(groupPosition).get(childPosition);
    }

    // Override getGroup(int groupPosition)
    @Override
    public OrganizationItemData getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    // Override getGroupId(int groupPosition)
    @Override
    public long getGroupId(int groupPosition) {
        // Return the group ID based on the position
        return groupPosition;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Looks up the group's key in the scope's member list and, when that entry's sequence is
     * another key in the same list, puts that entry's name in front. Example: key 20 with sequence
     * 7, where entry 7 is named HQ, gives "HQ > " plus the group's own name. If key 20 is missing,
     * the result is an empty string.
     */
    private String buildDisplayName(OrganizationItemData data) {
        long key = data.getGroup().getKey();
        String result = "";

        if (ProjectCache.getMemberList(scope).containsKey(key)) {
            OrganizationMemberData memberData = ProjectCache.getMemberList(scope).get(key);
            long memberSequence = memberData.getSequence();
            String memberSequenceDisplayName = "";

            // A sequence of 1 at scope 0 or below, or a sequence with no entry of its own, shows
            // only the group's own name.
            if ((memberSequence == 1 && scope <= 0) || !ProjectCache.getMemberList(scope).containsKey(memberSequence)) {
                result = memberData.getDisplayName();
            } else {
                memberSequenceDisplayName = ProjectCache.getMemberList(scope).get(memberSequence).getDisplayName();
                result = memberSequenceDisplayName + " > " + memberData.getDisplayName();
            }
        }

        return result;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
        GroupViewHolder viewHolder = new GroupViewHolder();

        OrganizationItemData organizationItemData = getGroup(groupPosition);

        // Hidden descendants of a collapsed group are drawn as a blank row instead of being
        // removed, so row positions keep matching groups.
        if (organizationItemData.isHidden()) {
            return inflater.inflate(R.layout.layout_org_list_blank, parent, false);
        }

        convertView = inflater.inflate(R.layout.layout_org_list_group, parent, false);
        viewHolder.groupNameView = convertView.findViewById(R.id.tvGroup);
        viewHolder.expandIcon = convertView.findViewById(R.id.ivExpand);
        convertView.setTag(viewHolder);

        // The my-info header is blank too; its content is the single child row below it.
        if (organizationItemData.isMyInfo()) {
            return inflater.inflate(R.layout.layout_org_list_blank, parent, false);
        } else{
            viewHolder.expandIcon.setVisibility(View.VISIBLE);
            viewHolder.groupNameView.setText(buildDisplayName(organizationItemData));
            viewHolder.expandIcon.setVisibility(selectedIds!=null?View.GONE:View.VISIBLE);//select mode에서는 접기버튼 안보여야함.
            // isExpanded is the list's own state for this row, so the arrow follows it rather than
            // the stored flag.
            viewHolder.expandIcon.setImageResource(isExpanded ? R.drawable.main_btn_bar_up : R.drawable.main_btn_bar_down);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    // Override getGroupCount()
    @Override
    public int getGroupCount() {
        // Return the number of groups
        return groups.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OrganizationItemData organizationItemData = getChild(groupPosition, childPosition);
        ChildViewHolder viewHolder;

        // New rows inflate the combined layout once and cache every view in the holder; recycled
        // rows read the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.layout_selectmember, null);
            viewHolder.layoutInfo = convertView.findViewById(R.id.ll_Info);

            viewHolder.nameView = convertView.findViewById(R.id.tvName);
            viewHolder.rankView = convertView.findViewById(R.id.tvRank);
            viewHolder.roleView = convertView.findViewById(R.id.tvRole);
            viewHolder.stateMessageView = convertView.findViewById(R.id.tvStateMessage);
            viewHolder.stateIcon = convertView.findViewById(R.id.ivState);
            viewHolder.logoutIcon = convertView.findViewById(R.id.ivProfile_Logout);
            viewHolder.profileImage = convertView.findViewById(R.id.ivProfile);
            viewHolder.checkBox = convertView.findViewById(R.id.ivCheck);
            viewHolder.firstLine = convertView.findViewById(R.id.llLineFirst);
            viewHolder.lastLine = convertView.findViewById(R.id.llLineLast);

            viewHolder.myInfoLayout = convertView.findViewById(R.id.ll_MyInfo);
            viewHolder.myNameView = convertView.findViewById(R.id.tvMyName);
            viewHolder.myRankView = convertView.findViewById(R.id.tvMyRank);
            viewHolder.myRoleView = convertView.findViewById(R.id.tvMyRole);
            viewHolder.myStateMessageView = convertView.findViewById(R.id.tvMyStateMessage);
            viewHolder.myStateIcon = convertView.findViewById(R.id.ivMyState);
            viewHolder.myLogoutIcon = convertView.findViewById(R.id.ivMyProfile_Logout);
            viewHolder.myGroupView = convertView.findViewById(R.id.tvMyGroup);
            viewHolder.myProfileImage = convertView.findViewById(R.id.ivMyProfile);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder)convertView.getTag();
        }

        // Because rows are recycled, both branches set the visibility of both card layouts
        // explicitly.
        if (organizationItemData.isMyInfo()) {
            viewHolder.myInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.layoutInfo.setVisibility(View.GONE);

            long key = SessionState.getMemberKey();
            // The user's own card is always filled from the session's member key, not from a key
            // stored in the entry.
            OrganizationMemberData2 orgMember = ProjectCache.getMember(key);
            orgMember.updateStateIcons(parent.getContext(), viewHolder.myProfileImage, viewHolder.myStateIcon, viewHolder.myLogoutIcon);

            // The first two label parts go to the rank and role views.
            String[] labels = ProjectCache.getLabelParts(key);
            viewHolder.myRankView.setText(labels[0]);
            viewHolder.myRoleView.setText(labels[1]);
            viewHolder.myNameView.setText(orgMember.getStatusLabel());
            viewHolder.myGroupView.setText(ProjectCache.getRoomName(key));

            String stateMessage = orgMember.getStateMessage();
            // An empty state message hides its view, so no blank line remains.
            if(stateMessage.isEmpty()) {
                viewHolder.myStateMessageView.setVisibility(View.GONE);
            } else {
                viewHolder.myStateMessageView.setVisibility(View.VISIBLE);
                viewHolder.myStateMessageView.setText(stateMessage);
            }

            // When SessionState.isDnd() is true, the logout icon is shown and the state icon is
            // swapped for the disturb drawable, with its tint and background cleared.
            if (SessionState.isDnd()) {
                viewHolder.myLogoutIcon.setVisibility(View.VISIBLE);
                viewHolder.myStateIcon.setImageResource(R.drawable.main_icon_p_disturb);
                viewHolder.myStateIcon.setColorFilter(Color.TRANSPARENT);
                viewHolder.myStateIcon.setBackgroundResource(0);
            }
        } else {
            viewHolder.myInfoLayout.setVisibility(View.GONE);
            viewHolder.layoutInfo.setVisibility(View.VISIBLE);
            // Check boxes appear only in selection mode, and a box is ticked when the member key's
            // string form is in selectedIds.
            viewHolder.checkBox.setVisibility((selectedIds != null) ? View.VISIBLE : View.GONE);

            long key = organizationItemData.getRelation().getMemberKey();
            OrganizationMemberData2 orgMember = ProjectCache.getMember(key);

            if (selectedIds != null) {
                viewHolder.checkBox.setChecked(selectedIds.contains(String.valueOf(key)));
            }

            // With showAvatar false, the member's profile, state and logout icons are refreshed
            // from the cached member.
            if (!showAvatar) {
                orgMember.updateStateIcons(parent.getContext(), viewHolder.profileImage, viewHolder.stateIcon, viewHolder.logoutIcon);
            }

            String[] labels = ProjectCache.getLabelParts(key);
            viewHolder.rankView.setText(labels[0]);
            viewHolder.roleView.setText(labels[1]);
            viewHolder.nameView.setText(orgMember.getStatusLabel());

            if(orgMember.getStateMessage().isEmpty()) {
                viewHolder.stateMessageView.setVisibility(View.GONE);
            } else {
                viewHolder.stateMessageView.setVisibility(View.VISIBLE);
                viewHolder.stateMessageView.setText(orgMember.getStateMessage());
            }

            // The top divider shows only on a group's first member, and the bottom divider on
            // every member except the last. Example: with three members, the first line shows on
            // row 0 and the last line on rows 0 and 1.
            viewHolder.firstLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            viewHolder.lastLine.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable; otherwise ExpandableListView treats them as disabled and
        // OrgFragment's child click listener never runs.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Return true if group and child IDs are stable
        return true;
    }
}
