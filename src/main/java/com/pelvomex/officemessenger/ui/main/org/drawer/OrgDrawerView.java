/*
 * Shows two RecyclerViews, with the left column listing the items built for one id and the right
 * column listing the items for a chosen group. The chosen group's non-excluded names become the
 * right list's header members. setData fills both item lists, drops excluded members and then
 * creates fresh adapters, so it must run before setListeners, which calls into those adapters. The
 * selected and excluded id lists are stored by reference and handed to both adapters, so every
 * change to them shows in both columns after a refresh. If a check listener is set, clicks and
 * checks are reported as selection changes; otherwise they go to the browse listener. Touches on
 * the lists and the root go to one swipe detector that fires the finish callback.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OnDoneCallback;
import com.pelvomex.officemessenger.projectlib.SwipeDetector;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

import java.util.ArrayList;

public class OrgDrawerView extends LinearLayout {

    /**
     * Finish callback fired by the swipe detector; it stays null until setListeners runs, so the
     * call is guarded.
     */
    private OnDoneCallback callback;

    /**
     * Both item lists keep the same instance for the life of the view; setData clears and refills
     * them, so adapters holding them see new contents after a notify.
     */
    private ArrayList<OrganizationItemData> leftItems = new ArrayList<>();
    private ArrayList<OrganizationItemData> rightItems = new ArrayList<>();
    private OrgListAdapter leftAdapter;
    private OrgMemberAdapter rightAdapter;
    private RecyclerView leftList, rightList;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    private SwipeDetector touchHandler = new SwipeDetector(getContext(), new OnDoneCallback() {
        @Override
        public void onDone() {
            if (callback != null) {
                callback.onDone();
            }
        }
    });
    /**
     * The excluded and selected lists are null until setData, which replaces a null argument with
     * an empty list.
     */
    private ArrayList<String> excludedIds;
    private ArrayList<String> selectedIds;
    /**
     * When non-null, the view is in check mode and this listener takes priority over orgListener.
     */
    private OnOrgCheckListener checkListener;
    private OnOrgListener orgListener;

    public OrgDrawerView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Rebuilds both adapters on each call; groupId is highlighted in the left list, and its names
     * minus the excluded ids become the right header, e.g. names [1,2,3] with excluded [2] give
     * header [1,3].
     */
    private void setupLists(int depth, long groupId) {
        // 初始化RecyclerView列表
        leftAdapter = new OrgListAdapter(getContext(), leftItems, selectedIds);
        leftList.setAdapter(leftAdapter);
        rightAdapter = new OrgMemberAdapter(getContext(), rightItems, selectedIds, excludedIds);
        rightList.setAdapter(rightAdapter);
        leftAdapter.setSelectedId(groupId);
        leftAdapter.setDepth(depth);
        // 刷新左侧列表内容
        leftAdapter.notifyDataSetChanged();
        // 在左侧列表中选择Group，获取该组的子成员
        for (OrganizationItemData item : leftItems) {
            if (item.getGroup() != null) {
                if (groupId == item.getGroup().getKey()) {
                    // The names are copied so that removing excluded ids leaves the group's own
                    // list untouched.
                    ArrayList<String> cloneMembers = new ArrayList<>(item.getGroup().getNames());
                    cloneMembers.removeAll(this.excludedIds);
                    rightAdapter.setHeaderMembers(cloneMembers);
                    break;
                }
            }
        }
        // 刷新右侧列表
        rightAdapter.setMode(depth);
        rightAdapter.notifyDataSetChanged();
        // 设置列表项目监听器
        leftAdapter.setOnItemClickListener(new OrgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrganizationItemData info, int pos) {
                // The row is read again from leftItems by position, so the item passed in is
                // ignored.
                info = leftItems.get(pos);
                if (info.getRelation() == null) {
                    if (checkListener != null) {
                        checkListener.onGroupClicked(info);
                    } else {
                        orgListener.onGroupClicked(info);
                    }
                } else {
                    if (checkListener == null) {
                        orgListener.onUserSelected(info);
                    }
                }
            }
        });
        // Right-list actions: clicking a group row opens it with animation, clicking a member
        // reports it, and checking toggles selection.
        rightAdapter.setListener(new OrgMemberAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(OrganizationItemData info, int pos) {
                info = rightItems.get(pos);
                if (checkListener != null) {
                    // 勾选模式
                    if (info.getRelation() == null) {
                        checkListener.showGroupAnimated(info);
                    } else {
                        if (checkListener != null) {
                            checkListener.onUserClicked(info);
                        } else {
                            if (orgListener != null) {
                                orgListener.onUserSelected(info);
                            }
                        }
                    }
                } else {
                    if (info.getRelation() == null) {
                        orgListener.showGroupAnimated(info);
                    } else {
                        orgListener.onUserSelected(info);
                    }
                }
            }

            @Override
            public void onItemCheck(OrganizationItemData info, int pos) {
                info = rightItems.get(pos);
                if (checkListener != null) {
                    // 勾选模式
                    if (info.getRelation() == null) {
                        ArrayList<String> targetMembers = new ArrayList<>(info.getGroup().getNames());
                        targetMembers.removeAll(excludedIds);
                        ArrayList<String> cloneSelectedIds = new ArrayList<>(selectedIds);
                        // If every non-excluded member is already selected, all of them are
                        // removed; otherwise they are removed and then re-added so none is
                        // duplicated, e.g. selected [a] and group [a,b] become [a,b].
                        if (cloneSelectedIds.containsAll(targetMembers)) {
                            cloneSelectedIds.removeAll(targetMembers);
                        } else {
                            cloneSelectedIds.removeAll(targetMembers);
                            cloneSelectedIds.addAll(targetMembers);
                        }
                        checkListener.onSelectionChanged(cloneSelectedIds);
                    } else {
                        // 勾选的是成员
                        String relationId = String.valueOf(info.getRelation().getMemberKey());
                        // Membership in selectedIds decides whether an uncheck or a check is
                        // reported; the right list is then redrawn.
                        if (selectedIds.contains(relationId)) {
                            checkListener.onUserUnchecked(relationId);
                        } else {
                            checkListener.onUserChecked(relationId);
                        }
                        rightAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onItemFold(OrganizationItemData info) {
                if (rightItems.size() > 0) {
                    ArrayList<String> targetMembers = rightAdapter.getHeaderMembers();
                    ArrayList<String> cloneSelectedIds = new ArrayList<>(selectedIds);
                    // Excluded ids are stripped from the copy first, so the list sent to the
                    // listener never holds them.
                    cloneSelectedIds.removeAll(excludedIds);
                    if (cloneSelectedIds.containsAll(rightAdapter.getHeaderMembers())) {
                        cloneSelectedIds.removeAll(targetMembers);
                    } else {
                        cloneSelectedIds.removeAll(targetMembers);
                        cloneSelectedIds.addAll(targetMembers);
                    }
                    checkListener.onSelectionChanged(cloneSelectedIds);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.layout_org_drawer, this, false);
        addView(root);
        leftList = findViewById(R.id.lv_org_left);
        rightList = findViewById(R.id.lv_org_right);
        // 滑动手势
        leftList.setOnTouchListener(touchHandler);
        rightList.setOnTouchListener(touchHandler);
        root.setOnTouchListener(touchHandler);
        getRootView().setOnTouchListener(touchHandler);
    }

    /**
     * Needs setData to have run; the shared list is changed in place, so the caller's list and
     * both adapters see the new id.
     */
    public void addSelectedId(String id) {
        this.selectedIds.add(String.valueOf(id));
        refreshAdapters();
    }

    /**
     * The list is cleared and refilled in place rather than replaced, so the adapters keep
     * pointing at the same list.
     */
    public void setSelectedIds(ArrayList<String> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        refreshAdapters();
    }

    /**
     * The null checks let this run before setData has created the adapters.
     */
    public void refreshAdapters() {
        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
        }
    }

    public void removeSelectedId(String id) {
        this.selectedIds.remove(String.valueOf(id));
        refreshAdapters();
    }

    /**
     * leftId picks the left column's items, and rightId picks the right column's items and the
     * group highlighted on the left; the two id lists are kept by reference, not copied.
     */
    public void setData(int depth, long leftId, long rightId, ArrayList<String> selectedIds, ArrayList<String> excludedIds) {
        leftItems.clear();
        rightItems.clear();
        if (excludedIds == null) {
            this.excludedIds = new ArrayList<>();
        } else {
            this.excludedIds = excludedIds;
        }
        if (selectedIds == null) {
            this.selectedIds = new ArrayList<>();
        } else {
            this.selectedIds = selectedIds;
        }
        ArrayList<OrganizationItemData> leftChildren = OrganizationTreeUtil.buildItems(depth, leftId);
        if (leftChildren != null) {
            // For each excluded id, only the first member row whose key matches is removed; the
            // break stops the scan for that id, e.g. excluded ["7"] turns [group, member 7, member
            // 9] into [group, member 9]. Each excluded id must parse as a long, or Long.valueOf
            // throws NumberFormatException.
            for (int i = 0; i < this.excludedIds.size(); i++) {
                for (int j = 0; j < leftChildren.size(); j++) {
                    if (leftChildren.get(j).getRelation() != null) {
                        // Long.valueOf gives a Long that is unboxed for ==, so the comparison is
                        // numeric.
                        if (Long.valueOf(this.excludedIds.get(i)) == leftChildren.get(j).getRelation().getMemberKey()) {
                            leftChildren.remove(j);
                            break;
                        }
                    }
                }
            }
            this.leftItems.addAll(leftChildren);
        }
        ArrayList<OrganizationItemData> rightChildren = OrganizationTreeUtil.buildItems(depth, rightId);
        if (rightChildren != null) {
            for (int i = 0; i < this.excludedIds.size(); i++) {
                for (int j = 0; j < rightChildren.size(); j++) {
                    if (rightChildren.get(j).getRelation() != null) {
                        if (Long.valueOf(this.excludedIds.get(i)) == rightChildren.get(j).getRelation().getMemberKey()) {
                            rightChildren.remove(j);
                            break;
                        }
                    }
                }
            }
            this.rightItems.addAll(rightChildren);
        }
        // Runs only after both lists are filled, because it creates the adapters and fills the
        // right header from leftItems.
        setupLists(depth, rightId);
        // The left column is hidden only when leftId is -1 at a non-zero depth; at depth 0 it
        // stays visible.
        if (leftId == -1 && depth != 0) {
            leftList.setVisibility(View.GONE);
        } else {
            leftList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to check mode: left rows show selection dots and the right list shows its header,
     * so setData must have created the adapters.
     */
    public void setListeners(OnOrgCheckListener listener, OnDoneCallback finishCallback) {
        this.callback = finishCallback;
        this.checkListener = listener;
        leftAdapter.enableCheckable();
        rightAdapter.enableHeader();
    }

    /**
     * Used for every click whenever no check listener is set.
     */
    public void setOnOrgListener(OnOrgListener listener) {
        this.orgListener = listener;
    }
}
