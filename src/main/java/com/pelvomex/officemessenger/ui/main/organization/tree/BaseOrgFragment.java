/*
 * Builds and maintains the flat model behind an expandable organization tree: groups holds one
 * header entry per row and childGroups holds, at the same index, that row's member rows.
 * addTopLevelMembers walks the cached group hierarchy depth-first from the root key -1 through
 * collectMembers, so every descendant follows its ancestor in the list; applyExpansionState and
 * OrgFragment's click handling rely on that order when they hide subtrees. EventBus events are
 * forwarded as numbered messages to a main-looper Handler, which reloads the data or redraws the
 * adapter and the search view. The fragment is registered with EventBus only between onViewCreated
 * and onDestroyView.
 */
package com.pelvomex.officemessenger.ui.main.organization.tree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.data.TimeValue;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationViewRelation;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;
import com.pelvomex.officemessenger.ui.main.contacts.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseOrgFragment extends Fragment{
    protected ExpandableListView listView;
    protected OrgListAdapter adapter = null;
    /**
     * Created and cleared by the subclass's loadData; the adapter keeps references to these same
     * lists, so they are refilled in place rather than replaced.
     */
    protected ArrayList<OrganizationItemData> groups = null;
    protected ArrayList<ArrayList<OrganizationItemData>> childGroups = null;
    public MessageHandler handler = null;
    private SearchFragment searchFragment;
    public int scopeIndex = 0;
    /**
     * Member keys, as decimal strings, whose rows collectMembers leaves out.
     */
    public ArrayList<String> excludedIds = new ArrayList<>();
    public ArrayList<String> pendingIds = new ArrayList<>();

    public BaseOrgFragment() {
        // Bound to the main looper, so handleMessage, and with it loadData and
        // notifyDataSetChanged, runs on the UI thread whichever thread posted the event.
        handler = new MessageHandler(Looper.getMainLooper());
    }

    protected abstract void loadData(boolean reload);

    public class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 100 comes from MessageEvent and rebuilds the lists; 101 comes from
            // MemberChangedEvent and also refreshes the search results; 102 comes from TimeValue
            // and only redraws the tree.
            switch (msg.what) {
                case 100:
                    loadData(false);
                    break;
                case 101:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (searchFragment != null) {
                        searchFragment.refreshAdapter();
                    }
                    break;
                case 102:
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Appends this group's member rows to childGroups, then adds a header for each subgroup and
     * recurses into it, which gives a pre-order listing. Example: root R with subgroups A (which
     * contains A1) and B yields headers A, A1, B in that order.
     */
    private void collectMembers(OrganizationGroup group, int scopeLevel) {
        long groupKey = group.getKey();

        ArrayList<OrganizationItemData> childGroupList = new ArrayList<>();
        // Member relations for each group key come from the file list for this scope; a group with
        // no entry still gets an empty child list.
        if (ProjectCache.getFileList(scopeLevel).containsKey(groupKey)) {
            ArrayList<OrganizationViewRelation> relations = ProjectCache.getFileList(scopeLevel).get(groupKey);
            for (int j = 0; j < relations.size(); j++) {
                if (!excludedIds.contains(String.valueOf(relations.get(j).getMemberKey()))) {
                    OrganizationItemData organizationItemData = new OrganizationItemData();
                    organizationItemData.setRelation(relations.get(j));
                    organizationItemData.setExpanded(true);
                    childGroupList.add(organizationItemData);
                }
            }
        }

        // Mirrors addTopLevelMembers, which adds a header for a root group only when scopeLevel >
        // 0. For a root whose parent key is -1, the child list is therefore added only in that
        // case, which keeps groups and childGroups index-aligned.
        if (group.getParentKey() != -1 || scopeLevel > 0) {
            childGroups.add(childGroupList);
        }

        if(ProjectCache.getMessageList(scopeLevel).containsKey(groupKey)) {
            ArrayList<OrganizationGroup> childGroupsItem = ProjectCache.getMessageList(scopeLevel).get(groupKey);
            for(int i = 0; i < childGroupsItem.size(); i++) {
                OrganizationGroup childGroup = childGroupsItem.get(i);
                OrganizationItemData data = new OrganizationItemData();
                data.setGroup(childGroup);
                // Subgroup headers take the group's saved expanded flag, while root headers and
                // member rows are always marked expanded.
                data.setExpanded(childGroup.isExpanded());
                groups.add(data);
                collectMembers(childGroup, scopeLevel); // 재귀 호출
            }
        }
    }

    protected void addTopLevelMembers(int scopeLevel) {
        // -1 is the key under which the cache lists root groups.
        long rootKey = -1;
        ArrayList<OrganizationGroup> rootGroups = ProjectCache.getMessageList(scopeLevel).get(rootKey);
        if (rootGroups != null) {
            for (int i = 0; i < rootGroups.size(); i++) {
                OrganizationGroup group = rootGroups.get(i);
                if (scopeLevel > 0) {
                    OrganizationItemData data = new OrganizationItemData();
                    data.setExpanded(true);
                    data.setGroup(group);
                    groups.add(data);
                }
                collectMembers(group, scopeLevel);
            }
        }
    }

    /**
     * The new SearchFragment is kept in searchFragment so handler message 101 can refresh it;
     * commitAllowingStateLoss lets the transaction commit even after the activity state is saved.
     */
    protected void showSearch() {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        searchFragment = SearchFragment.newInstance(null, null, false);

        if (searchFragment.isAdded()) {
            fragmentTransaction.show(searchFragment);
        } else {
            fragmentTransaction.replace(R.id.fragment_search_view, searchFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Expands every row first. Then, only when ProjectCache reports no total count, it collapses
     * headers whose saved flag is false and hides their descendants; the work is posted to the UI
     * thread because it touches listView.
     */
    public void applyExpansionState() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < groups.size(); i++) {
                        listView.expandGroup(i);
                    }

                    List<Long> groupParentKeys = new ArrayList<>();

                    // Descendants are found by collecting the key of each collapsed or hidden
                    // group and matching later rows' parent keys against those keys. Example: with
                    // A collapsed, A1 (parent A) and A1a (parent A1) are both hidden.
                    if (!ProjectCache.hasTotalCount()) {
                        for (int i = 0; i < groups.size(); i++) {
                            // Skips the my-info entry and any other row without a group.
                            if (groups.get(i).getGroup() == null) {
                                continue;
                            }

                            if (!groups.get(i).isExpanded()) {
                                listView.collapseGroup(i);
                                groupParentKeys.add(groups.get(i).getGroup().getKey());
                            }

                            for (int k = 0; k < groupParentKeys.size(); k++) {
                                if (groups.get(i).getGroup().getParentKey() == groupParentKeys.get(k)) {
                                    groups.get(i).setHidden(true);
                                    listView.collapseGroup(i);
                                    groupParentKeys.add(groups.get(i).getGroup().getKey());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventBackgroundThread(MessageEvent event) {
        // EventBus may call these on the posting thread, so each one only sends a message code to
        // the main-looper handler.
        handler.sendEmptyMessage(100);
    }

    @Subscribe
    public void onEventBackgroundThread(MemberChangedEvent event) {
        handler.sendEmptyMessage(101);
    }

    @Subscribe
    public void onEventBackgroundThread(TimeValue value) {
        handler.sendEmptyMessage(102);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration is checked because onViewCreated can run again for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
