/*
 * Declares the browse-mode callbacks for selecting a member, clicking a group, or opening a group
 * with animation.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

interface OnOrgListener {

    void onUserSelected(OrganizationItemData userData);

    void onGroupClicked(OrganizationItemData groupData);

    void showGroupAnimated(OrganizationItemData groupData);
}
