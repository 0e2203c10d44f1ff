/*
 * Holds one row of the organization tree: either a group or a member relation, plus expand and
 * hide flags used by the list. `setGroup` and `setRelation` each flip the group flag, so the last
 * of them called decides the kind, while the other object field keeps any earlier value.
 * `setMemberKey` also marks the row as the user's own info.
 */
package com.pelvomex.officemessenger.ui.main.org;

import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationViewRelation;

public class OrganizationItemData {

    /**
     * Set only by `setMemberKey`; there is no setter that clears it.
     */
    private boolean m_bMyInfo = false;
    /**
     * Stays 0 unless `setMemberKey` is called.
     */
    private long m_nMemberKey = 0;
    /**
     * Has no getter; it is changed only by `setGroup` and `setRelation` and shown only in
     * `toString`.
     */
    private boolean m_bGroup = false;
    private OrganizationGroup m_stGroup;                    // 그룹 정보 (m_bGroup = true 일 때만 유효함)
    private OrganizationViewRelation m_stRelation;          // 멤버 정보 (m_bGroup = false 일 때만 유효함)

    private boolean b_Expand;                               // 목록 열림 상태
    private boolean b_Hide;                                 // 목록 표시 상태

    public OrganizationItemData() {
    }

    public OrganizationGroup getGroup() {
        return m_stGroup;
    }

    public long getMemberKey() {
        return m_nMemberKey;
    }

    public OrganizationViewRelation getRelation() {
        return m_stRelation;
    }

    public boolean isExpanded() {
        return b_Expand;
    }

    public boolean isHidden() {
        return b_Hide;
    }

    public boolean isMyInfo() {
        return m_bMyInfo;
    }

    public void setExpanded(boolean b_Expand) {
        this.b_Expand = b_Expand;
    }

    /**
     * Marks this row as a group; a relation set earlier is not cleared.
     */
    public void setGroup(OrganizationGroup st) {
        m_bGroup = true;
        m_stGroup = st;
    }

    public void setHidden(boolean b_Hide) {
        this.b_Hide = b_Hide;
    }

    /**
     * Any call, including one with key 0, marks the row as the user's own info.
     */
    public void setMemberKey(long n) {
        m_bMyInfo = true;
        m_nMemberKey = n;
    }

    /**
     * Marks this row as a member row; a group set earlier is not cleared.
     */
    public void setRelation(OrganizationViewRelation st) {
        m_bGroup = false;
        m_stRelation = st;
    }

    @Override
    public String toString() {
        return "OrganizationItemData{" +
                "m_bMyInfo=" + m_bMyInfo +
                ", m_nMemberKey=" + m_nMemberKey +
                ", m_bGroup=" + m_bGroup +
                ", m_stGroup=" + m_stGroup +
                ", m_stRelation=" + m_stRelation +
                ", b_Expand=" + b_Expand +
                ", b_Hide=" + b_Hide +
                '}';
    }
}
