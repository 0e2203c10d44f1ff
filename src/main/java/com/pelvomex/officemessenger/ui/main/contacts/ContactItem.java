/*
 * Carries one contact's data for the contact list. To the inherited member data it adds
 * department, group id, position, user id, and create and update times, each with a plain getter
 * and setter. The overriding setters for avatar URL, presence profile, nickname and signature have
 * empty bodies and do not call the superclass, so values passed to them are not kept.
 */
package com.pelvomex.officemessenger.ui.main.contacts;

import com.pelvomex.officemessenger.constants.PresenceStatus;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;

public class ContactItem extends OrganizationMemberData2 {

    private String department;

    private long groupId;
    private String position;

    private long createTime;
    private long userId;
    private long updateTime;

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {}

    /**
     * This setter is not marked as an override and its body is empty, so the status passed in is
     * not stored.
     */
    public void setStatus(int status) {}

    @Override
    public void setProfile(PresenceStatus status) {}

    @Override
    public void setNickname(String nickname) {}

    @Override
    public void setSignature(String signature) {}

}
