package com.pelvomex.officemessenger.sync;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.ListItemOption;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.member.OrganizationRankData;
import com.pelvomex.officemessenger.projectlib.member.RankEntry;
import com.pelvomex.officemessenger.projectlib.member.SyncCursor;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;

import app.common.HangulUtil;
import app.common.JsonParser;
import app.net.TcpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Applies server sync replies to local storage and session state and reports results over the
 * default EventBus. For every versioned kind the version advances only after its storage update
 * succeeded.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    /**
     * These must match the Type field of organization replies exactly; String.equals is
     * case-sensitive.
     */
    private static final String ORG_TYPE_GROUP = "Group";
    private static final String ORG_TYPE_MEMBER = "Member";
    private static final String ORG_TYPE_RANK = "Rank";
    private static final String ORG_TYPE_ROLE = "Role";
    private static final String ORG_TYPE_RELATION = "Relation";

    private final String className = SyncTask.class.getName();

    /**
     * Count of one, so a single countDown releases every waiting thread.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    private final VersionData versionData = new VersionData();

    private final ArrayList<Long> groupDeletions = new ArrayList<>();
    private final ArrayList<Long> memberDeletions = new ArrayList<>();
    private final ArrayList<Long> roleDeletions = new ArrayList<>();
    private final ArrayList<Long> rankDeletions = new ArrayList<>();
    private final ArrayList<Long> relationDeletions = new ArrayList<>();
    private final ArrayList<Long> profileImageUpdates = new ArrayList<>();
    private final ArrayList<LocalizedFile> fileQueue = new ArrayList<>();


    private void handleNotice(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        json.getLong("LastVersion");
        JsonParser deletedArray = json.getArray("Delete");
        JsonParser insertedArray = json.getArray("Insert");
        ArrayList<Long> noticeIds = new ArrayList<>();
        // Deleted notice keys are gathered first so they go to storage in the same call as the
        // inserts.
        for (int i = 0; i < deletedArray.getArrayLength(); i++) {
            noticeIds.add(deletedArray.getLongAt(i));
        }
        ArrayList<ListItemOption> noticeItems = new ArrayList<>();

        for (int i = 0; i < insertedArray.getArrayLength(); ++i) {
            JsonParser obj = insertedArray.getObjectAt(i);
            long noticeId = obj.getLong("NoticeKey");
            String title = obj.getString("Title");
            String htmlContent = obj.getString("Contents");
            // Notice fields map as follows: Title to name, Contents to title, AttachFile to
            // enabled and CreateDate to order. Code reading notices back must use the matching
            // getters.
            boolean isTop = obj.getBoolean("AttachFile");
            long order = obj.getLong("CreateDate");

            ListItemOption item = new ListItemOption();
            item.setKey(noticeId);
            item.setName(title);
            item.setTitle(htmlContent);
            item.setEnabled(isTop);
            item.setOrder(order);
            noticeItems.add(item);
        }


        // Deletions and inserts reach storage in one call. On failure a false BooleanResultEvent
        // is posted and the method returns before the notice version is saved, so the next sync
        // starts again from the old version and syncNotice is not called.
        if (!ChatHelper.updateNotices(noticeIds, noticeItems)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The version is written to persistent storage and to the in-memory versionData only after
        // the update succeeded; keep the two in step.
        ChatHelper.setNoticeVersion(currentVersion);
        versionData.noticeVersion = currentVersion;

        syncNotice(0);
    }

    private void handleFiles(JsonParser json) {
        JsonParser dataArray = json.getArray("List");
        String type = json.getString("Type");
        final ArrayList<FileView> fileList = new ArrayList<>();

        // An empty "Last" page clears the done-task list and still posts FileEvent(1). An empty
        // page of any other type falls through, posts FileEvent(0) and leaves the list unchanged.
        if (dataArray.getArrayLength() == 0 && type.equals("Last")) {
            SessionState.setDoneTasks(fileList);
            EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            return;
        }

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            // SendDate is multiplied by 1000 to store milliseconds, e.g. 1,600,000,000 becomes
            // 1,600,000,000,000.
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");


            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);

            fileList.add(item);

        }
        if (fileList.size() == 0) {
            EventBus.getDefault().post(new FileEvent(0));
        } else {

            // "Low" appends this page after the tasks already held; any other type replaces them.
            // A new list is built and stored, so the list previously returned by getDoneTasks is
            // not modified in place.
            if (type.equals("Low")) {
                ArrayList<FileView> newList = new ArrayList<>();
                newList.addAll(SessionState.getDoneTasks());
                newList.addAll(fileList);
                SessionState.setDoneTasks(newList);
                // Event codes here: 1 means the list grew or was reset by an empty last page, -1
                // means it was replaced, 0 means nothing arrived.
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            } else {
                SessionState.setDoneTasks(fileList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(-1));
            }
        }

    }

    private void applyUnread(JsonParser json) {
        int unreadCount = json.getInt("Unread");
        // The unread count is stored through setPageIndex, then a RefreshEvent is posted.
        SessionState.setPageIndex(unreadCount);
        EventBus.getDefault().post(new RefreshEvent());
    }


    private void handleFileDownload(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser dataArray = json.getArray("List");

        final ArrayList<FileView> fileList = new ArrayList<>();

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);

            fileList.add(item);

        }
        // An empty page returns here with FileEvent(0). Refreshing is set to true on every path
        // out of this method.
        if (fileList.size() == 0) {
            SessionState.setRefreshing(true);
            EventBus.getDefault().post(new FileEvent(0));
            return;
        } else if (direction.equals("Low")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(SessionState.getActiveTasks());
            newList.addAll(fileList);
            SessionState.setActiveTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(fileList);
            newList.addAll(new ArrayList<>(SessionState.getActiveTasks()));
            SessionState.setActiveTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            SessionState.setActiveTasks(fileList);
            EventBus.getDefault().post(new FileEvent(-1));
        }

        SessionState.setRefreshing(true);
    }


    private void handleOrganization(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        json.getLong("LastVersion");
        String type = json.getString("Type");
        int count = json.getInt("Tag");

        // Each organization kind follows the same rule: collect deletion keys, apply
        // InsertOrUpdate when present, save the version only when storage accepted the update,
        // then continue the chain with the Tag count. A Type that matches none of the constants
        // does nothing: no version change, no event and no continuation.
        if (ORG_TYPE_GROUP.equals(type)) {
            ArrayList<OrganizationMemberData> groupList = new ArrayList<>();
            JsonParser groupObject = json.getObject("Group");
            JsonParser deleteObject = groupObject.getArray("Delete");
            // Deletion keys are only added to the instance list here; this method neither applies
            // them to storage nor clears the list.
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.groupDeletions.add(deleteKey);
            }

            // When InsertOrUpdate is null the storage call is skipped, but the version is still
            // advanced and the chain still continues.
            if (!groupObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = groupObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long groupKey = obj.getLong("GroupKey");
                    String groupName = obj.getString("GroupName");
                    JsonParser translations = obj.getObject("GroupNameLang");
                    long parentGroupKey = obj.getLong("PGroupKey");
                    int sequence = obj.getInt("Position");

                    OrganizationMemberData item = new OrganizationMemberData();
                    // Setter names do not follow the JSON fields: GroupKey is stored with
                    // setVersion, PGroupKey with setSequence and Position with setStatus. Code
                    // reading groups back must use the matching getters.
                    item.setVersion(groupKey);
                    item.setDisplayName(groupName);
                    item.setCipher(translations);
                    item.setSequence(parentGroupKey);
                    item.setStatus(sequence);

                    // Search keywords combine the group name with its translations.
                    String terms = ProjectUtil.buildSearchKeywords(groupName, translations);
                    item.setTitle(terms);
                    groupList.add(item);
                }

                // A failed update posts a false BooleanResultEvent and returns without saving the
                // version or calling syncOrganizationAndLists, so the chain stops here.
                if (!ChatHelper.updateGroups(groupList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setGroupVersion(currentVersion);
            // The group version is saved before the chain continues, so the next request starts
            // after this batch.
            versionData.groupVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_MEMBER.equals(type)) {
            ArrayList<OrganizationMemberData2> memberList = new ArrayList<>();
            JsonParser memberObject = json.getObject("Member");
            JsonParser deleteObject = memberObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.memberDeletions.add(deleteKey);
            }

            if (!memberObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = memberObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long memberKey = obj.getLong("MemberKey");
                    String memberId = obj.getString("MemberID");
                    boolean inOffice = obj.getBoolean("InOffice");
                    boolean isBot = obj.getBoolean("Bot");
                    String name = obj.getString("MemberName");
                    JsonParser translations = obj.getObject("MemberNameLang");
                    String email = obj.getString("Email");
                    String mobilePhone = obj.getString("MobilePhone");
                    String stateMessage = obj.getString("StateMessage");
                    String telePhone = obj.getString("TelePhone");
                    boolean hasProfile = obj.getBoolean("Profile");

                    OrganizationMemberData2 item = new OrganizationMemberData2();
                    item.setMemberKey(memberKey);
                    item.setMemberId(memberId);
                    item.setInOffice(inOffice);
                    item.setBot(isBot);
                    item.setMemberName(name);
                    item.setTranslations(translations);
                    item.setEmail(email);
                    item.setMobilePhone(mobilePhone);
                    item.setStateMessage(stateMessage);
                    item.setTelePhone(telePhone);

                    // The Hangul initial consonants of the name are stored alongside the full
                    // name.
                    String initial = HangulUtil.toChosung(name);
                    item.setInitial(initial);
                    item.setProfile(hasProfile);

                    memberList.add(item);
                }

                if (!ChatHelper.updateMembers(memberList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }

            }

            ChatHelper.setMemberVersion(currentVersion);
            versionData.memberVersion = currentVersion;

            // The chain continues only after the member version is saved.
            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_RANK.equals(type)) {
            ArrayList<OrganizationRankData> rankList = new ArrayList<>();
            JsonParser rankObject = json.getObject("Rank");
            JsonParser deleteObject = rankObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.rankDeletions.add(deleteKey);
            }
            if (!rankObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = rankObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long rankKey = obj.getLong("RankKey");
                    String name = obj.getString("Rank");
                    JsonParser translations = obj.getObject("RankLang");

                    OrganizationRankData item = new OrganizationRankData();
                    item.setRankKey(rankKey);
                    item.setRankName(name);
                    item.setCipher(translations);

                    rankList.add(item);
                }
                if (!ChatHelper.updateRanks(rankList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRankVersion(currentVersion);
            versionData.rankVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_ROLE.equals(type)) {
            ArrayList<RankEntry> roleList = new ArrayList<>();
            JsonParser roleObject = json.getObject("Role");
            JsonParser deleteObject = roleObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.roleDeletions.add(deleteKey);
            }
            if (!roleObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = roleObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long roleKey = obj.getLong("RoleKey");
                    String name = obj.getString("Role");
                    JsonParser translations = obj.getObject("RoleLang");

                    // Roles reuse RankEntry, so the role key and role name go through the rank
                    // setters.
                    RankEntry item = new RankEntry();
                    item.setRankKey(roleKey);
                    item.setRankName(name);
                    item.setCipher(translations);

                    roleList.add(item);
                }
                if (!ChatHelper.updateRoles(roleList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRoleVersion(currentVersion);
            versionData.roleVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_RELATION.equals(type)) {
            ArrayList<SyncCursor> relationList = new ArrayList<>();
            JsonParser relationObject = json.getObject("Relation");
            JsonParser deleteObject = relationObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.relationDeletions.add(deleteKey);
            }

            if (!relationObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = relationObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long relationKey = obj.getLong("RelationKey");
                    long groupKey = obj.getLong("GroupKey");
                    long memberKey = obj.getLong("MemberKey");
                    long rankKey = obj.getLong("RankKey");
                    long roleKey = obj.getLong("RoleKey");
                    int sequence = obj.getInt("Position");

                    SyncCursor item = new SyncCursor();
                    // Relation fields are stored by position: RelationKey as begin key, GroupKey
                    // as end key, MemberKey as sequence, RankKey as last key, RoleKey as next key
                    // and Position as count.
                    item.setBeginKey(relationKey);
                    item.setEndKey(groupKey);
                    item.setSequence(memberKey);
                    item.setLastKey(rankKey);
                    item.setNextKey(roleKey);
                    item.setCount(sequence);

                    relationList.add(item);
                }

                if (!ChatHelper.updateRelations(relationList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRelationVersion(currentVersion);
            versionData.relationVersion = currentVersion;

            syncOrganizationAndLists(count);
        }
    }


    private void handleFilesWithReceivers(JsonParser json) {
        JsonParser dataArray = json.getArray("List");
        String type = json.getString("Type");
        final ArrayList<FileView> fileList = new ArrayList<>();

        // An empty "Last" page clears the done-task list and posts FileEvent(1); an empty page of
        // any other type posts FileEvent(0) without touching the list.
        if (dataArray.getArrayLength() == 0 && type.equals("Last")) {
            SessionState.setDoneTasks(fileList);
            EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            return;
        }

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            JsonParser receiveMembersObject = obj.getArray("ReceiveMembers");
            List<Long> receiveMembers = new ArrayList<>();
            // A missing or empty ReceiveMembers array leaves an empty list, so every item gets a
            // non-null receiver list.
            if (receiveMembersObject != null && receiveMembersObject.getArrayLength() > 0) {
                for (int j = 0; j < receiveMembersObject.getArrayLength(); j++) {
                    long receiveMember = receiveMembersObject.getLongAt(j);
                    receiveMembers.add(receiveMember);
                }
            }

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);
            item.setReceiveMembers(receiveMembers);

            fileList.add(item);
        }
        if (fileList.size() == 0) {
            EventBus.getDefault().post(new FileEvent(0));
        } else {
            // "Low" appends after the existing done tasks; any other type replaces them and posts
            // -1.
            if (type.equals("Low")) {
                ArrayList<FileView> newList = new ArrayList<>();
                newList.addAll(SessionState.getDoneTasks());
                newList.addAll(fileList);
                SessionState.setDoneTasks(newList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            } else {
                SessionState.setDoneTasks(fileList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(-1));
            }
        }
    }

    private void handleProfileImage(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        long currentVersion = json.getLong("MemberProfileImageVersion");
        // This local list shadows the field of the same name, so the field is not touched here.
        // Only this one member key is passed as an update, with an empty first list.
        ArrayList<Long> profileImageUpdates = new ArrayList<>();
        profileImageUpdates.add(memberKey);

        // Storage is updated first; on failure the method returns before the image files are
        // removed or the version is saved.
        if (!ChatHelper.updateProfileImages(new ArrayList<>(), profileImageUpdates)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        OrganizationMemberData2 value = ProjectCache.getMember(memberKey);
        // The member is marked as having no profile image and both the stored and the cached image
        // file are removed. File.delete returns false rather than throwing when a file is absent,
        // and both results are ignored.
        value.setProfile(false);

        File profileFile = new File(value.getProfileFilePath());
        profileFile.delete();

        File cachedProfileFile = new File(value.getCachedProfilePath());
        cachedProfileFile.delete();

        // The profile image version is saved only after the files are removed, and
        // MemberChangedEvent(0) is posted last.
        ChatHelper.setProfileImageVersion(currentVersion);
        versionData.memberProfileImageVersion = currentVersion;

        EventBus.getDefault().post(new MemberChangedEvent(0));
    }

    private void handleFileDownloadWithReceivers(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser dataArray = json.getArray("List");

        final ArrayList<FileView> fileList = new ArrayList<>();

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            JsonParser receiveMembersObject = obj.getArray("ReceiveMembers");
            List<Long> receiveMembers = new ArrayList<>();
            if (receiveMembersObject != null && receiveMembersObject.getArrayLength() > 0) {
                for (int j = 0; j < receiveMembersObject.getArrayLength(); j++) {
                    long receiveMember = receiveMembersObject.getLongAt(j);
                    receiveMembers.add(receiveMember);
                }
            }

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);
            item.setReceiveMembers(receiveMembers);
            fileList.add(item);
        }
        // An empty page returns here with FileEvent(0). Refreshing is set to true on every path
        // out of this method.
        if (fileList.size() == 0) {
            SessionState.setRefreshing(true);
            EventBus.getDefault().post(new FileEvent(0));
            return;
        } else if (direction.equals("Low")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(SessionState.getWaitingTasks());
            newList.addAll(fileList);
            SessionState.setWaitingTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(fileList);
            newList.addAll(new ArrayList<>(SessionState.getWaitingTasks()));
            SessionState.setWaitingTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            SessionState.setWaitingTasks(fileList);
            EventBus.getDefault().post(new FileEvent(-1));
        }

        SessionState.setRefreshing(true);
    }
}
