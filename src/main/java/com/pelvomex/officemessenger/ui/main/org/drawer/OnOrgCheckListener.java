/*
 * Declares the callbacks for check mode: clicked rows, single-member check toggles and whole-group
 * selection changes.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

import com.pelvomex.officemessenger.ui.main.org.OrganizationItemData;

import java.util.ArrayList;

public interface OnOrgCheckListener {

    void onUserClicked(OrganizationItemData userData);

    void onGroupClicked(OrganizationItemData groupData);

    void onUserUnchecked(String key);

    void showGroupAnimated(OrganizationItemData groupData);

    void onUserChecked(String key);

    void onSelectionChanged(ArrayList<String> keys);
}
