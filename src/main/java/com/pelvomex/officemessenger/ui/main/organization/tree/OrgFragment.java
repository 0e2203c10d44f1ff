/*
 * Shows the signed-in user's card followed by the organization tree for the scope stored in
 * ProjectCache as its total count, filled through the base class's collectors into the shared
 * groups and childGroups lists. Tapping a group header toggles it, hides or reveals its descendant
 * headers and persists the new state; tapping a member opens a profile dialog, and rapid repeat
 * taps are ignored. The options menu lets the user pick another scope, which is saved and
 * broadcast as a MessageEvent that the base class turns into a reload.
 */
package com.pelvomex.officemessenger.ui.main.organization.tree;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationEntry;
import com.pelvomex.officemessenger.ui.main.MainAct;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;
import com.pelvomex.officemessenger.ui.memberprofile.MemberProfileDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrgFragment extends BaseOrgFragment {
    private static final String TAG = OrgFragment.class.getSimpleName() + "   ::::   ";
    /**
     * Kept across view recreation, so onCreateView can return the same view and only reload the
     * data.
     */
    private View rootView = null;
    /**
     * Time in milliseconds of the previous child click, used to drop taps that follow it within
     * 400 ms.
     */
    private long lastClickTime;

    public OrgFragment() {

    }

    public static OrgFragment newInstance() {
        return new OrgFragment();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.main_organization, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A returning view rebuilds the list with reload set to true, which delays
        // applyExpansionState.
        if (rootView != null) {
            showSearch();
            loadData(true);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_org_expendable_list, container, false);
        listView = rootView.findViewById(R.id.TreeView);
        showSearch();
        loadData(false);

        setHasOptionsMenu(true);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.addFooterView(inflater.inflate(R.layout.layout_line, null, false));
        listView.setEmptyView(rootView.findViewById(R.id.vEmptySearch));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long childPosition) {
                listView.setSelection(groupPosition);

                List<Long> groupParentKeys = new ArrayList<>();
                // Row 0, the my-info entry, has no group; returning true consumes the click so
                // that row never collapses.
                if (groups.get(groupPosition).getGroup() == null) {
                    return true;
                }

                // parent.isGroupExpanded still reports the state from before the click, because
                // returning false lets ExpandableListView toggle the group after this listener.
                // Example: A is expanded at row 1, its child B is at row 2 and B's child C is at
                // row 3. Clicking A hides and collapses B, adds B's key, then hides C.
                groupParentKeys.add(groups.get(groupPosition).getGroup().getKey());
                // Only later entries can be descendants. Each matched key is appended so that
                // grandchildren are caught too; while expanding, only expanded subgroups add theirs.
                for(int i = groupPosition + 1; i < groups.size(); i++){
                    for(int k = 0; k < groupParentKeys.size(); k++) {
                        if (groups.get(i).getGroup().getParentKey() == groupParentKeys.get(k)) {
                            if(parent.isGroupExpanded(groupPosition)) {
                                groups.get(i).setHidden(true);
                                listView.collapseGroup(i);
                            } else {
                                groups.get(i).setHidden(false);
                                // When reopening, a descendant whose saved flag is true differs
                                // from the parent's current false state, so it is expanded again;
                                // the others stay collapsed.
                                if (groups.get(i).isExpanded() != parent.isGroupExpanded(groupPosition)) {
                                    listView.expandGroup(i);
                                } else {
                                    listView.collapseGroup(i);
                                }
                            }
                            if (parent.isGroupExpanded(groupPosition) || groups.get(i).isExpanded()) {
                                groupParentKeys.add(groups.get(i).getGroup().getKey());
                            }
                        }
                    }
                }

                // Both the group model and its row entry store the negation of the pre-click
                // state, which is the state after the default toggle.
                groups.get(groupPosition).getGroup().setExpanded(!parent.isGroupExpanded(groupPosition));
                groups.get(groupPosition).setExpanded(!parent.isGroupExpanded(groupPosition));

                // State is saved only when no total count is set, the same case in which
                // applyExpansionState restores it.
                if (!ProjectCache.hasTotalCount()) {
                    // Save the group's new expanded state
                    ChatHelper.saveGroupExpanded(groups.get(groupPosition).getGroup().getKey(), !parent.isGroupExpanded(groupPosition));
                }
                adapter.notifyDataSetChanged();
                // Returning false lets the list perform the actual expand or collapse.
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - lastClickTime;
                lastClickTime = currentClickTime;

                // A click within 400 ms of the previous one is consumed and ignored. lastClickTime
                // is still updated, so in a steady burst of taps 300 ms apart only the first opens
                // anything.
                if (elapsedTime <= 400) {
                    return true;
                }

                OrganizationItemData data = adapter.getChild(groupPosition, childPosition);
                // The my-info row carries its member key directly and has no relation, so -1 is
                // passed in place of a relation key.
                if (data.isMyInfo()) {
                    MemberProfileDialog.showDialog(getParentFragmentManager(), data.getMemberKey(), -1);
                } else {
                    MemberProfileDialog.showDialog(getParentFragmentManager(), data.getRelation().getMemberKey(), data.getRelation().getRelationKey());
                }

                getActivity().overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
                return false;
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_my_list) {
            if (getActivity() != null) {
                // The popup is anchored to the view whose id matches the chosen action.
                PopupMenu popupMenu = new PopupMenu(getActivity(), getActivity().findViewById(item.getItemId()));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each popup item's id is a group index in ProjectCache, so that index
                        // becomes the new total count. MessageEvent 2100 then reaches
                        // BaseOrgFragment's subscriber, whose message 100 rebuilds the tree.
                        ChatHelper.saveTotalCount(item.getItemId());
                        ProjectCache.setTotalCount(item.getItemId());
                        if (getActivity() instanceof MainAct) {
                            ((MainAct) getActivity()).updateTabTitle(0, true);
                        }
                        EventBus.getDefault().post(new MessageEvent(2100));
                        return false;
                    }
                });

                for(int i = 0; i < ProjectCache.getGroupCount(); i++) {
                    OrganizationEntry group = ProjectCache.getGroup(i);
                    if(group == null) {
                        continue;
                    }
                    // Null groups are skipped, so item ids can have gaps but still match
                    // ProjectCache indices.
                    popupMenu.getMenu().add(0, i, 0, group.getName() + " " + group.getKey());
                }
                popupMenu.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(boolean reload) {
        // The lists and the adapter are created once; later calls clear and refill the same lists
        // the adapter already references.
        if(groups == null) {
            groups = new ArrayList<>();
        }
        if(childGroups == null) {
            childGroups = new ArrayList<>();
        }
        if(adapter == null) {
            adapter = new OrgListAdapter(getActivity(), groups, childGroups, ProjectCache.getTotalCount(), null, false);
        }
        groups.clear();
        childGroups.clear();

        // Row 0 is the user's own entry, which appears both as a group header and as that header's
        // only child.
        OrganizationItemData data = new OrganizationItemData();
        data.setMemberKey(SessionState.getMemberKey());
        data.setExpanded(true);
        groups.add(data);
        ArrayList<OrganizationItemData> mychildGroups = new ArrayList<>();
        mychildGroups.add(data);
        childGroups.add(mychildGroups);

        // The total count doubles as the scope level for both the tree walk and the adapter's name
        // lookups.
        addTopLevelMembers(ProjectCache.getTotalCount());
        adapter.setScope(ProjectCache.getTotalCount());
        listView.setAdapter(adapter);

        // A fresh view applies expansion at once; on reload it is deferred by 10 ms through a
        // Handler on the calling thread's looper.
        if (!reload) {
            applyExpansionState();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyExpansionState();
                }
            }, 10);
        }
    }
}
