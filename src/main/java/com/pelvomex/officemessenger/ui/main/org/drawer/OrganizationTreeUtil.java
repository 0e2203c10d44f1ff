/*
 * Provides static helpers that read the organization maps `ProjectCache` keeps for each level.
 * `getName` reads the member map by key. `collectMemberKeys` and `buildItems` walk the map from
 * group key to member relations and the map from parent key to child groups. `buildItems` turns
 * one group's contents into list rows, members first and then subgroups. Each subgroup gets the
 * member keys of its whole subtree.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationViewRelation;
import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

import java.util.ArrayList;

public class OrganizationTreeUtil {
    /**
     * Returns the member's display name, or an empty string when the key is missing or maps to
     * null; it never returns null.
     */
    public static String getName(int level, long key) {
        if (ProjectCache.getMemberList(level).containsKey(key)) {
            OrganizationMemberData memberData = ProjectCache.getMemberList(level).get(key);
            if (memberData != null) {
                return memberData.getDisplayName();
            }
        }
        return "";
    }
    /**
     * Looks the group key up in the member map, so `data` must hold a group, and otherwise
     * `getGroup` gives null.
     */
    public static String getNameOf(int level, OrganizationItemData data) {
        return getName(level, data.getGroup().getKey());
    }

    /**
     * Works depth first: the group's own members come first, then each subgroup's keys in order.
     * For example, group A with members 1 and 2 and subgroup B with member 3 gives "1", "2", "3".
     * A member found in several subgroups appears once for each, and a group that is its own
     * descendant recurses without end.
     */
    public static ArrayList<String> collectMemberKeys(int level, long key) {
        ArrayList<String> keys = new ArrayList<>();
        if (ProjectCache.getFileList(level).containsKey(key)) {
            ArrayList<OrganizationViewRelation> list = ProjectCache.getFileList(level).get(key);
            if (list != null) {
                for (OrganizationViewRelation relation : list) {
                    keys.add(String.valueOf(relation.getMemberKey()));
                }
            }
        }

        if (ProjectCache.getMessageList(level).containsKey(key)) {
            ArrayList<OrganizationGroup> list = ProjectCache.getMessageList(level).get(key);
            if (list != null) {
                for (OrganizationGroup group : list) {
                    keys.addAll(collectMemberKeys(level, group.getKey()));
                }
            }
        }
        return keys;
    }

    /**
     * Member rows come before group rows. Each group object taken from the cache is given its
     * subtree's member keys before it is wrapped in a row, so that cached object itself is
     * changed.
     */
    public static ArrayList<OrganizationItemData> buildItems(int level, long key) {
        ArrayList<OrganizationItemData> data = new ArrayList<>();
        if (ProjectCache.getFileList(level).containsKey(key)) {
            ArrayList<OrganizationViewRelation> list = ProjectCache.getFileList(level).get(key);
            if (list != null) {
                for (OrganizationViewRelation relation : list) {
                    OrganizationItemData item = new OrganizationItemData();
                    item.setRelation(relation);
                    data.add(item);
                }
            }
        }

        if (ProjectCache.getMessageList(level).containsKey(key)) {
            ArrayList<OrganizationGroup> list = ProjectCache.getMessageList(level).get(key);
            if (list != null) {
                for (OrganizationGroup group : list) {
                    OrganizationItemData item = new OrganizationItemData();
                    group.setNames(collectMemberKeys(level, group.getKey()));
                    item.setGroup(group);
                    data.add(item);
                }
            }
        }
        return data;
    }
}
