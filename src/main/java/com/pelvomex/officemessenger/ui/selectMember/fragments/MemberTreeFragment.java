/*
 * Shows the organization as an expandable tree of groups and their members, where tapping selects
 * members. Preselected and hidden ids travel through the fragment arguments into pendingIds and
 * excludedIds, and a child SearchFragment gets the same lists and listener. Taps never change
 * pendingIds directly: they call selectCallback and redraw, and each toggle reads pendingIds to
 * choose between adding and removing. loadData refills the lists the adapter was built on and
 * re-expands groups marked expanded; it uses listView, so it can only run after inflation.
 */
package com.pelvomex.officemessenger.ui.selectMember.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.ExtraKey;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;
import com.pelvomex.officemessenger.ui.main.contacts.SearchFragment;
import com.pelvomex.officemessenger.ui.main.organization.tree.OrgListAdapter;
import com.pelvomex.officemessenger.ui.main.organization.tree.BaseOrgFragment;
import com.pelvomex.officemessenger.ui.selectMember.MemberSelectionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberTreeFragment extends BaseOrgFragment {

    /**
     * Null lists are left out of the bundle, so onCreateView then keeps the inherited pendingIds
     * and excludedIds.
     */
    public static MemberTreeFragment newInstance(ArrayList<String> selectIds,
                                                 ArrayList<String> hiddenIds, boolean isShareMode) {
        MemberTreeFragment fragment = new MemberTreeFragment();
        Bundle bundle = new Bundle();
        if(selectIds != null)
            bundle.putStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name(),selectIds);
        if(hiddenIds != null)
            bundle.putStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name(),hiddenIds);
        bundle.putBoolean(ExtraKey.IS_SHARE_MODE.name(), isShareMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MemberSelectionListener selectCallback;

    /**
     * The selection notifications only redraw the adapter, which holds the pendingIds list; their
     * arguments are not used.
     */
    public void onMemberSelected(String member) {
        adapter.notifyDataSetChanged();
    }

    public void onMembersSelected(ArrayList<String> members) {
        adapter.notifyDataSetChanged();
    }

    public void refreshAll() {
        adapter.notifyDataSetChanged();
        if (searchFragment2 != null && searchFragment2.isVisible()) {
            searchFragment2.refreshAdapter();
        }
    }

    public void onMemberDeselected(String userId) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes the scope and reloads at once, which uses listView, so it cannot be called before
     * onCreateView.
     */
    public void setGroupIndex(int groupIndex) {
        scopeIndex = groupIndex;
        adapter.setScope(groupIndex);
        loadData(false);
    }

    public void setSelectCallback(MemberSelectionListener callback) {
        this.selectCallback = callback;
    }

    private SearchFragment searchFragment2;

    private View rootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            ArrayList<String> selectArg = getArguments().getStringArrayList(ExtraKey.ARR_STR_SELECT_MEMBER.name());
            if (selectArg != null)
                pendingIds = selectArg;
            ArrayList<String> hiddenArg = getArguments().getStringArrayList(ExtraKey.ARR_STR_HIDDEN_MEMBER.name());
            if (hiddenArg != null)
                excludedIds = hiddenArg;
        }

        // The inflated view is kept across view recreation; on return the search is shown again
        // and the data reloaded, instead of rebuilding the listeners and the search child.
        if (rootView != null) {
            showSearch();
            loadData(true);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_org_expendable_list, container, false);
        listView = rootView.findViewById(R.id.TreeView);

        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // selectCallback is handed to the search child only here, so it must be set before the
        // first onCreateView.
        searchFragment2 = SearchFragment.newInstance(pendingIds, excludedIds, false);
        searchFragment2.setSelectionListener(selectCallback);
        tx.replace(R.id.fragment_search_view, searchFragment2);
        tx.commit();

        // listView is assigned above before this call because loadData sets the adapter on it.
        loadData(false);
        listView = rootView.findViewById(R.id.TreeView);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line, null);
        listView.addFooterView(footView);
        View emptyView = rootView.findViewById(R.id.vEmptySearch);
        listView.setEmptyView(emptyView);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Collects the visible members of the clicked group and of the groups nested below it,
                // then selects them all, or deselects them all if every one is already selected.
                final Set<Long> groups = new HashSet<>();

                // Only members not in excludedIds are collected; allSelected stays true only when
                // every collected member is in pendingIds, and also when none are collected, in
                // which case nothing changes.
                List<OrganizationItemData> members = new ArrayList<>();

                boolean allSelected = true;
                for (int i = groupPosition; i < adapter.getGroupCount(); i++) {
                    // Here groups is the local key set, not the group list field. Nested groups
                    // must follow their parent directly: clicking group 2 with key 10, group 3
                    // with parent 10 is included and adds key 11, group 4 with parent 11 is
                    // included, and group 5 with parent 7 ends the scan.
                    if (i > groupPosition && !groups.contains(adapter.getGroup(i).getGroup().getParentKey()))
                        break;

                    groups.add(adapter.getGroup(i).getGroup().getKey());

                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                        OrganizationItemData memberData = adapter.getChild(i, j);
                        if (!excludedIds.contains(String.valueOf(memberData.getRelation().getMemberKey()))) {
                            members.add(memberData);
                            if (!pendingIds.contains(String.valueOf(memberData.getRelation().getMemberKey()))) {
                                allSelected = false;
                            }
                        }
                    }
                }

                for (int i = 0; i < members.size(); i++) {
                    if (!allSelected) {
                        // Already selected members are skipped; the second argument is true only
                        // for the last entry in members.
                        if (!pendingIds.contains(String.valueOf(members.get(i).getRelation().getMemberKey())))
                            selectCallback.addMember(String.valueOf(members.get(i).getRelation().getMemberKey()), i == members.size() - 1);
                    } else {
                        selectCallback.removeMember(String.valueOf(members.get(i).getRelation().getMemberKey()));
                    }
                }

                adapter.notifyDataSetChanged();
                // Returning true consumes the click, so tapping a group header does not expand or
                // collapse it.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                long memberId = adapter.getChild(groupPosition, childPosition).getRelation().getMemberKey();
                String mid = String.valueOf(memberId);
                if (pendingIds.contains(String.valueOf(memberId))) {
                    selectCallback.removeMember(mid);
                } else {
                    selectCallback.addMember(mid, true);
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });

        listView.setAdapter(adapter);
        // Groups flagged as expanded in the data are opened again once the adapter is set.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }
        return rootView;
    }

    @Override
    public void loadData(boolean isCache) {
        if (groups == null)
            groups = new ArrayList<>();
        if (childGroups == null)
            childGroups = new ArrayList<>();

        // The adapter is built once, on these list objects and pendingIds, so later reloads must
        // refill the same lists.
        if (adapter == null) {
            adapter = new OrgListAdapter(getActivity(), groups, childGroups, scopeIndex,
                    pendingIds, false);
        }

        // Cleared in place rather than replaced, so the adapter keeps seeing the current contents.
        if (groups != null)
            groups.clear();
        if (childGroups != null)
            childGroups.clear();

        addTopLevelMembers(scopeIndex);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }
    }
}
