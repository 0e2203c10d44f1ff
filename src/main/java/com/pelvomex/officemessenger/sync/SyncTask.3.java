package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.Counter;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.MemberChangeEvent;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageDeleteEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.ReserveResultEvent;
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.member.VersionData;

import app.common.JsonParser;
import app.common.JsonWriter;
import app.net.TcpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles JSON payloads for the sync connection, one method per command. A failed local store is
 * reported as BooleanResultEvent(false). Paged replies are followed by a new request for the next
 * 100 entries until the current and last key or version match.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String className = SyncTask.class.getName();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();

    private final ArrayList<LocalizedFile> pendingItems = new ArrayList<>();

    /**
     * Sync cursors, each advanced only after the matching data has been stored locally.
     */
    private final VersionData localVersions = new VersionData();

    private void handleProfileImageSync(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        long lastVersion = json.getLong("LastVersion");
        JsonParser updateRecords = json.getArray("Update");
        JsonParser deleteRecords = json.getArray("Delete");
        int resultTag = json.getInt("Tag");

        ArrayList<Long> updateList = new ArrayList<>();
        for (int i = 0; i < updateRecords.getArrayLength(); i++) {
            updateList.add(updateRecords.getLongAt(i));
        }

        ArrayList<Long> deleteList = new ArrayList<>();
        for (int i = 0; i < deleteRecords.getArrayLength(); i++) {
            deleteList.add(deleteRecords.getLongAt(i));
        }

        // This gate runs before any cache or disk change. On failure the handler posts
        // BooleanResultEvent(false) and returns with the cache, files and version untouched.
        boolean isValid = ChatHelper.validateVersionLists(updateList, deleteList);

        if (!isValid) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Updated and deleted members both lose their profile image files on disk; only the
        // profile flag differs. File.delete returns false rather than throwing when a file is
        // absent, and its result is ignored. Keys missing from ProjectCache are skipped.
        for (Long key : updateList) {
            OrganizationMemberData2 info = ProjectCache.getMember(key);
            if (info != null) {
                info.setProfile(true);
                new File(info.getProfileFilePath()).delete();
                new File(info.getCachedProfilePath()).delete();
            }
        }

        for (Long key : deleteList) {
            OrganizationMemberData2 info = ProjectCache.getMember(key);
            if (info != null) {
                info.setProfile(false);
                new File(info.getProfileFilePath()).delete();
                new File(info.getCachedProfilePath()).delete();
            }
        }

        // The version is persisted only after both loops finish and validation has passed. A
        // rejected batch leaves the stored version unchanged, so the same range is requested
        // again.
        ChatHelper.saveVersion(currentVersion);
        localVersions.memberProfileImageVersion = currentVersion;

        // Paging: while CurrentVersion differs from LastVersion, the next batch of up to 100 is
        // requested from the version just saved, echoing the server's Tag. Only the final page
        // posts the member-changed events.
        if (currentVersion != lastVersion) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("MemberProfileImageVersion", currentVersion);
            writer.putInt("Count", 100);
            writer.putInt("Tag", resultTag);

            sendRequest(2200, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new MemberChangedEvent(0));
            EventBus.getDefault().post(new MemberChangeEvent());
        }
    }

    private void handleFileInsert(JsonParser json) {
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long fileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String type = fileItem.getString("Type");
            long itemKey = 0;
            long roomKey = 0;

            // Only "Chat" rows carry a RoomKey. Any Type other than the three listed keeps itemKey
            // and roomKey at 0.
            if (type.equals("Chat")) {
                itemKey = fileItem.getLong("ChatKey");
                roomKey = fileItem.getLong("RoomKey");
            } else if (type.equals("Message")) {
                itemKey = fileItem.getLong("MessageKey");
            } else if (type.equals("Note")) {
                itemKey = fileItem.getLong("NoteKey");
            }

            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(fileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType(type);
            item.setKey(itemKey);
            item.setRoomKey(roomKey);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFiles(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The file cursor advances only after insertFiles succeeds. The continuation request below
        // sends this new cursor as FileKey.
        localVersions.fileMaxKey = currentKey;

        // When CurrentKey equals LastKey the insert stream is complete and syncFiles(0) runs.
        // FileEvent(1) is posted on both paths.
        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("FileKey", localVersions.fileMaxKey);
            writer.putInt("Count", 100);

            sendRequest(7000, writer.toJsonString());
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            syncFiles(0);
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    /**
     * Continuation for command 7002. Rows are stored through insertFileItems with no Type and zero
     * item and room keys. Unlike handleFileInsert, this leaves localVersions untouched.
     */
    private void handleFileListWithKey(JsonParser json) {
        long fileKey = json.getLong("FileKey");
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long itemFileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(itemFileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType("");
            item.setKey(0);
            item.setRoomKey(0);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFileItems(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The next page echoes both the parent FileKey and the CurrentKey received, in batches of
        // 100, until CurrentKey equals LastKey.
        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("FileKey", fileKey);
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(7002, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    /**
     * Same parsing as handleFileListWithKey, but rows go through insertFiles and the continuation
     * is sent as command 7001.
     */
    private void handleFileListSync(JsonParser json) {
        long fileKey = json.getLong("FileKey");
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long itemFileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(itemFileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType("");
            item.setKey(0);
            item.setRoomKey(0);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFiles(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("FileKey", fileKey);
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(7001, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    private void handleMessageDelete(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        json.getLong("MessageDeleteVersion");

        boolean isDeleted = ChatHelper.removeMessageRecord(messageKey);

        if (!isDeleted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The list is copied, edited and written back whole rather than modified in place. The
        // session counter is lowered by exactly one per handled delete.
        ArrayList<MessageView> tempList = new ArrayList<>(SessionState.getStarredItems());
        if (tempList.size() > 0) {
            int position = tempList.size();
            for (int i = 0; i < tempList.size(); i++) {
                if (messageKey == tempList.get(i).getMessageKey()) {
                    position = i;
                    break;
                }
            }
            if (position == tempList.size() - 1) {
                tempList.remove(position);
            } else {
                tempList.remove(position);
            }
            SessionState.setFreeBytes(SessionState.getFreeBytes() - 1);
            SessionState.setStarredItems(tempList);
        }

        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1));
        // The deleted key is sent as a one-element immutable list.
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The server's Type value is passed through unchanged as a Counter event.
     */
    private void handleNotifyType(JsonParser json) {
        int notificationType = json.getInt("Type");
        EventBus.getDefault().post(new Counter(notificationType));
    }

    private void handleMessageReceive(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        long senderKey = json.getLong("MemberKey");
        String contents = json.getString("Contents");
        long sendDate = json.getLong("SendDate");
        // The presence of a non-null Files array drives hasAttachment. It is also stored as the
        // Folder's pinned flag and used as the view's attach flag.
        boolean hasAttachment = !json.isNull("Files");
        long version = json.getLong("Tag");
        boolean isCompressed = json.getBoolean("Compress");
        // A non-positive MessageReserveCount, including 0, stores 0, so the session value is never
        // negative.
        long reservedBytes = json.getInt("MessageReserveCount");
        boolean isImportant = json.getBoolean("Important");

        if (reservedBytes > 0) {
            SessionState.setFreeBytes(reservedBytes);
        } else {
            SessionState.setFreeBytes(0);
        }

        ArrayList<Long> recipientIds = new ArrayList<>();
        JsonParser recipients = json.getArray("ReceiveMembers");
        for (int i = 0; i < recipients.getArrayLength(); i++) {
            recipientIds.add(recipients.getLongAt(i));
        }

        ArrayList<Long> cc = new ArrayList<>();
        JsonParser carbonCopyList = json.getArray("ReferMembers");
        for (int i = 0; i < carbonCopyList.getArrayLength(); i++) {
            cc.add(carbonCopyList.getLongAt(i));
        }

        ArrayList<Long> bcc = new ArrayList<>();
        JsonParser blindCopyList = json.getArray("HiddenReferMembers");
        for (int i = 0; i < blindCopyList.getArrayLength(); i++) {
            bcc.add(blindCopyList.getLongAt(i));
        }

        Folder message = new Folder();
        message.setKey(messageKey);
        message.setParentKey(senderKey);
        message.setText(contents);
        message.setPinned(hasAttachment);
        message.setDate(sendDate);
        message.setMemberKeys(recipientIds);
        message.setReaderKeys(cc);
        message.setAdminKeys(bcc);
        message.setLocked(isCompressed);

        ArrayList<FileData> attachments = new ArrayList<>();
        if (hasAttachment) {
            JsonParser files = json.getArray("Files");
            for (int i = 0; i < files.getArrayLength(); i++) {
                JsonParser fileItem = files.getObjectAt(i);
                FileData item = new FileData();
                long fileKey = fileItem.getLong("FileKey");
                long parentKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long date = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                boolean isShareable = fileItem.getBoolean("IsDocPreview");

                item.setFileKey(fileKey);
                item.setPFileKey(parentKey);
                item.setMemberKey(senderKey);
                item.setType("Message");
                item.setKey(messageKey);
                item.setFileName(fileName);
                item.setFilePath(filePath);
                item.setFileSize(fileSize);
                item.setExtension(extension);
                item.setSendDate(date);
                item.setFile(isFile);
                item.setSharable(isShareable);
                attachments.add(item);

                // Entries that are not plain files have their contents requested separately
                if (!isFile) {
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getUserId());
                    writer.putLong("MemberKey", SessionState.getCallId());
                    writer.putLong("FileKey", fileKey);
                    // CurrentKey 0 starts the listing of this entry from its first page.
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);

                    sendRequest(7002, writer.toJsonString());
                }
            }
        }

        MessageView view = new MessageView();
        view.setMessageKey(messageKey);

        // The search text is built from the decompressed contents. HTML is stripped; plain text
        // has each newline turned into "<br>". The view itself keeps the raw, possibly compressed,
        // contents.
        String decompressedContents = ProjectUtil.decompressString(contents);
        if (ProjectUtil.containsHtml(decompressedContents)) {
            view.setSearchContents(ProjectUtil.stripHtml(decompressedContents));
        } else {
            view.setSearchContents(decompressedContents.replaceAll("\n", "<br>"));
        }

        view.setAttachFile(hasAttachment);
        view.setBookmark(false);
        view.setContents(contents);
        view.setSendDate(sendDate * 1000L);
        view.setRead(true);
        view.setType(PushType.MESSAGE);
        view.addReceiveMemberList(recipientIds);
        view.setReserve(true);
        view.setCompress(isCompressed);
        view.setImportant(isImportant);

        // On a failed save the handler returns silently, with no failure event and no change to
        // the starred list.
        boolean isSaved = ChatHelper.saveMessage(message, attachments);

        if (!isSaved) {
            return;
        }

        // The new message is placed at the front, ahead of the existing entries.
        ArrayList<MessageView> tempList = new ArrayList<>();
        tempList.add(view);
        tempList.addAll(SessionState.getStarredItems());
        SessionState.setStarredItems(tempList);
        EventBus.getDefault().post(new MessageListEvent(version));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void handleMemberInfoUpdate(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        String email = json.getString("Email");
        String mobilePhone = json.getString("MobilePhone");
        String stateMessage = json.getString("StateMessage");
        String telePhone = json.getString("TelePhone");
        long memberVersion = json.getLong("OrganizationMemberVersion");

        // The cached member and the stored organization version change only when the database
        // update succeeds.
        boolean isUpdated = ChatHelper.updateMemberInfo(memberKey, email, mobilePhone, stateMessage, telePhone);

        if (!isUpdated) {
            return;
        }

        OrganizationMemberData2 info = ProjectCache.getMember(memberKey);
        info.setEmail(email);
        info.setMobilePhone(mobilePhone);
        info.setStateMessage(stateMessage);
        info.setTelePhone(telePhone);

        ChatHelper.saveOrganizationVersion(memberVersion);
        localVersions.memberVersion = memberVersion;

        EventBus.getDefault().post(new MessageEvent());
    }

    /**
     * Posts the same refresh events as a local delete, but leaves the database and the starred
     * list untouched.
     */
    private void handleMessageRefresh(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        EventBus.getDefault().post(new MessageListEvent(1));
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void handleConfigUpdate(JsonParser json) {
        json.getInt("ChatPeriod");
        json.getInt("MessagePeriod");
        json.getInt("FilePeriod");
        long maxFileSize = json.getLong("FileTransferLimit");
        long limitsMb = json.getLong("FileTransferTotalLimit");
        int checkResultTime = json.getInt("RemoteControl");
        boolean isServerLoginChecked = json.getBoolean("MobileFileDownload");
        json.getInt("Tag");
        boolean isException = json.getBoolean("SecretChat");
        long linkVersion = json.getLong("LinkVersion");
        int maxRoomMemberCount = json.getInt("MessageDelete");
        int maxMessageMemberCount = json.getInt("ChatDelete");
        int timeout = json.getInt("RoomMemberLimit");
        int receivedMessageCount = json.getInt("MessageMemberLimit");
        // When the key is absent, MessageCreate, RoomCreate and DnDIM default to true.
        // UsePasswordChange, VideoCall, DnD and DocPreview default to false.
        boolean isLoginChecked = json.getBooleanOrDefault("MessageCreate", true);
        boolean reconnect = json.getBooleanOrDefault("RoomCreate", true);
        int fixedPeriod = json.getInt("MessageReplyTitle");
        String replyTitle = json.getString("MessageReplyTitleText");
        long alarmVersion = json.getLong("CustomMessageAlarmVersion");
        long buttonVersion = json.getLong("CustomButtonVersion");
        boolean permission = json.getBooleanOrDefault("UsePasswordChange", false);
        boolean sPocketCheck = json.getBooleanOrDefault("VideoCall", false);
        int maxUserCount = json.getInt("VideoCallLimit");
        boolean isNetworkAvailable = json.getBooleanOrDefault("DnD", false);
        boolean isWifiAvailable = json.getBooleanOrDefault("DnDIM", true);
        boolean sessionExpired = json.getBooleanOrDefault("DocPreview", false);

        SessionState.setSecureMode(isServerLoginChecked);
        SessionState.setMaxSizeMb(maxFileSize);
        SessionState.setRemoteControlMode(checkResultTime);
        SessionState.setPinned(isException);
        SessionState.setScrollPosition(maxRoomMemberCount);
        SessionState.setSelectedIndex(maxMessageMemberCount);
        SessionState.setAttempts(timeout);
        SessionState.setRequestCount(receivedMessageCount);
        SessionState.setAutoSave(isLoginChecked);
        SessionState.setAutoRefresh(reconnect);
        SessionState.setMaxRetries(fixedPeriod);
        SessionState.setLastError(replyTitle);
        SessionState.setLimitBytes(limitsMb);
        SessionState.setCancelled(sPocketCheck);
        SessionState.setTickCount(maxUserCount);
        SessionState.stubFlag(permission);
        SessionState.setHasData(isNetworkAvailable);
        SessionState.setInitialized(isWifiAvailable);
        SessionState.setForceRefresh(sessionExpired);

        // Version 0 means the list is cleared. An empty list is stored, and version 0 is saved
        // only if that store succeeds. A negative button version takes neither branch.
        if (buttonVersion == 0) {
            boolean isSaved = ChatHelper.checkCustomButtonList(new ArrayList<>());
            if (isSaved) {
                ChatHelper.saveCustomButtonVersion(buttonVersion);
            }
        } else if (buttonVersion > 0) {
            // A fetch is requested only when the server's version is newer than the stored one.
            // The request itself always carries version 0.
            if (buttonVersion > ChatHelper.getCustomButtonVersion()) {
                JsonWriter writer = new JsonWriter();
                writer.putLong("CompanyKey", SessionState.getUserId());
                writer.putLong("MemberKey", SessionState.getCallId());
                writer.putInt("CustomButtonVersion", 0);

                sendRequest(2320, writer.toJsonString());
            }
        }

        // Unlike the button check, any non-zero alarm version, including a negative one, is
        // compared against the stored version.
        if (alarmVersion == 0) {
            boolean isSaved = ChatHelper.checkCustomAlarmList(new ArrayList<>());
            if (isSaved) {
                ChatHelper.saveCustomMessageAlarmVersion(alarmVersion);
            }
        } else {
            if (alarmVersion > ChatHelper.getCustomMessageAlarmVersion()) {
                JsonWriter writer = new JsonWriter();
                writer.putLong("CompanyKey", SessionState.getUserId());
                writer.putLong("MemberKey", SessionState.getCallId());
                writer.putInt("CustomMessageAlarmVersion", 0);

                sendRequest(2310, writer.toJsonString());
            }
        }

        if (linkVersion == 0) {
            boolean isSaved = ChatHelper.checkLinkList(new ArrayList<>());
            if (isSaved) {
                ChatHelper.saveLinkVersion(linkVersion);
            }
        }

        // UnreadCountEvent(1) is posted only when no link fetch is requested, including the
        // version-0 and negative cases. The button and alarm requests above never suppress it.
        if (linkVersion > 0 && linkVersion > ChatHelper.getLinkVersion()) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putInt("LinkVersion", 0);

            sendRequest(2301, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new UnreadCountEvent(1));
        }
    }

    /**
     * Of the fields read, only Result and ReserveDate are forwarded to subscribers.
     */
    private void handleReserveResult(JsonParser json) {
        boolean result = json.getBoolean("Result");
        json.getLong("CompanyKey");
        json.getLong("MemberKey");
        json.getLong("SendDate");
        json.getLong("Tag");
        long reserveDate = json.getLong("ReserveDate");
        EventBus.getDefault().post(new ReserveResultEvent(result, reserveDate));
    }

    private void handleUnreadUpdate(JsonParser json) {
        json.getLong("MemberKey");
        // The server's Unread count is stored through setPageSize. The list is then reloaded with
        // the extra flag set.
        SessionState.setPageSize(json.getInt("Unread"));
        EventBus.getDefault().post(new MessageListEvent(1, true));
        EventBus.getDefault().post(new RefreshEvent());
    }

}
