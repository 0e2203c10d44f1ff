package com.pelvomex.officemessenger.ui.selectMember;

import java.util.ArrayList;

/**
 * <p> This callback methods for triggering member select events in {@link SelectMemberContainerFragment}
 * @see SelectMemberContainerFragment
 */
public interface MemberSelectionListener {

    /**
     * This is a callback method for removing member
     * it is usually called from {@link SelectMemberFragment} to request the deletion of a member.
     */
    void removeMember(String memberKey);

    /**
     * This is a callback method for adding member
     * it is usually called from the list fragments
     */
    void addMember(String memberKey, boolean isGroupSelect);

    /**
     * This is a callback method for replacing the selected members,
     * the container passes them on to the top frame and the list fragments
     */
    void setMembers(ArrayList<String> members);
}
