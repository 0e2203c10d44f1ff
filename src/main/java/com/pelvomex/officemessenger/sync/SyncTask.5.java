package com.pelvomex.officemessenger.sync;
import app.net.TcpClient;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageDeletedEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.UnreadEvent;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.FolderRef;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.LocalDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

// Applies server sync responses to the local database and session state and posts UI events.
class SyncTask implements Runnable, TcpClient.ConnectionListener {

    private final String className = SyncTask.class.getName();

    /**
     * This mirrors the versions stored in LocalDatabase. Each handler updates it right after the
     * matching set call, so the two stay equal.
     */
    private final VersionData localVersions = new VersionData();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();

    private void applyReadStatus(app.common.JsonParser root) {
        long currentVersion = root.getLong("CurrentVersion");
        long lastVersion = root.getLong("LastVersion");
        app.common.JsonParser update = root.getArray("Update");

        ArrayList<FolderRef> readStatusList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            app.common.JsonParser item = update.getObjectAt(index);
            long messageKey = item.getLong("MessageKey");
            long memberKey = item.getLong("MemberKey");
            boolean isRead = item.getBoolean("Read");
            long readDate = item.getLong("ReadDate");

            // The FolderRef fields carry read status: key is the message, parent key the member,
            // selected the read flag and sort order the read date.
            FolderRef readStatus = new FolderRef();
            readStatus.setKey(messageKey);
            readStatus.setParentKey(memberKey);
            readStatus.setSelected(isRead);
            readStatus.setSortOrder(readDate);
            readStatusList.add(readStatus);
        }

        // On failure, a false BooleanResultEvent is posted and the stored read version is left
        // unchanged. The version advances only after the rows are written.
        boolean success = LocalDatabase.updateReadStatus(readStatusList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        LocalDatabase.setMessageReadVersion(currentVersion);
        localVersions.messageReadVersion = currentVersion;

        syncMessages(0);
    }

    private void applyRoomProfileImage(app.common.JsonParser root) {
        long roomKey = root.getLong("RoomKey");
        long roomProfileImageVersion = root.getLong("RoomProfileImageVersion");

        // The cached file and the stored version change only when the database matched the room.
        boolean matched = LocalDatabase.updateRoomProfileImage(roomKey);
        if (!matched) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        String filename = FilePaths.getRoomProfileDir() + roomKey;
        File file = new File(filename);
        // This removes the cached image named by the room key. A missing file is not an error
        // here.
        file.delete();

        LocalDatabase.setRoomProfileImageVersion(roomProfileImageVersion);
        localVersions.roomProfileImageVersion = roomProfileImageVersion;

        EventBus.getDefault().post(new ConnectEvent(0L));
    }

    /**
     * Stores a pushed message and its files, puts it at the top of the in-memory history under a
     * date header, then posts list events and a notification.
     */
    private void applyNewMessage(app.common.JsonParser root) {
        long messageKey = root.getLong("MessageKey");
        long sendMemberKey = root.getLong("MemberKey");
        String contents = root.getString("Contents");
        long sendDate = root.getLong("SendDate");
        // A null Files field means no attachments. The array is read only when the field is
        // present.
        boolean isAttachFile = !root.isNull("Files");
        boolean compress = root.getBoolean("Compress");
        int pushTypeCode = root.getInt("Type");
        boolean important = root.getBoolean("Important");

        // Unread is optional. When present it overwrites the session page size; otherwise the
        // previous value stays.
        if (!root.isNull("Unread")) {
            int unread = root.getInt("Unread");
            SessionState.setPageSize(unread);
        }

        ArrayList<Long> receiveMemberKeys = new ArrayList<>();
        app.common.JsonParser receiveArray = root.getArray("ReceiveMembers");
        for (int index = 0; index < receiveArray.getArrayLength(); index++) {
            receiveMemberKeys.add(receiveArray.getLongAt(index));
        }

        ArrayList<Long> referMemberKeys = new ArrayList<>();
        app.common.JsonParser referArray = root.getArray("ReferMembers");
        for (int index = 0; index < referArray.getArrayLength(); index++) {
            referMemberKeys.add(referArray.getLongAt(index));
        }

        ArrayList<Long> hiddenReferMemberKeys = new ArrayList<>();
        app.common.JsonParser hiddenReferArray = root.getArray("HiddenReferMembers");
        for (int index = 0; index < hiddenReferArray.getArrayLength(); index++) {
            hiddenReferMemberKeys.add(hiddenReferArray.getLongAt(index));
        }

        Folder receivedFolder = new Folder();
        receivedFolder.setKey(messageKey);
        receivedFolder.setParentKey(sendMemberKey);
        receivedFolder.setText(contents);
        // The folder fields carry message data: pinned holds the attachment flag, locked the
        // Compress flag, count the push type code and hidden the Important flag.
        receivedFolder.setPinned(isAttachFile);
        receivedFolder.setDate(sendDate);
        receivedFolder.setMemberKeys(receiveMemberKeys);
        receivedFolder.setReaderKeys(referMemberKeys);
        receivedFolder.setAdminKeys(hiddenReferMemberKeys);
        receivedFolder.setLocked(compress);
        receivedFolder.setCount(pushTypeCode);
        receivedFolder.setHidden(important);

        ArrayList<FileData> fileList = new ArrayList<>();

        if (isAttachFile) {
            app.common.JsonParser fileArray = root.getArray("Files");
            for (int index = 0; index < fileArray.getArrayLength(); index++) {
                app.common.JsonParser item = fileArray.getObjectAt(index);

                FileData fileData = new FileData();

                long fileKey = item.getLong("FileKey");
                long pFileKey = item.getLong("PFileKey");
                String fileName = item.getString("FileName");
                String filePath = item.getString("FilePath");
                long fileSize = item.getLong("FileSize");
                String extension = item.getString("Extension");
                long fileSendDate = item.getLong("SendDate");
                boolean isFile = item.getBoolean("IsFile");
                boolean isDocPreview = item.getBoolean("IsDocPreview");

                fileData.setFileKey(fileKey);
                fileData.setPFileKey(pFileKey);
                fileData.setMemberKey(sendMemberKey);
                fileData.setType("Message");
                fileData.setKey(messageKey);
                fileData.setFileName(fileName);
                fileData.setFilePath(filePath);
                fileData.setFileSize(fileSize);
                fileData.setExtension(extension);
                fileData.setSendDate(fileSendDate);
                fileData.setFile(isFile);
                fileData.setSharable(isDocPreview);
                fileList.add(fileData);

                // Not a plain file: request its contents from the server
                if (!isFile) {
                    // Entries whose IsFile is false get one follow-up request each, with code
                    // 3001... see below.
                    app.common.JsonWriter writer = new app.common.JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getUserId());
                    writer.putLong("MemberKey", SessionState.getCallId());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);

                    sendRequest(7001, writer.toJsonString());
                }

                if (SessionState.isSortAscending()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(sendMemberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(pFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // This uses the message's SendDate, not the file's own SendDate, scaled to
                    // milliseconds like the chat views.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(isFile);

                    ArrayList<FileView> fileArrayList = new ArrayList<>();
                    fileArrayList.add(fileView);
                    // The new entry is placed in front of the existing active tasks, so the newest
                    // file comes first.
                    fileArrayList.addAll(SessionState.getActiveTasks());
                    SessionState.setActiveTasks(fileArrayList);
                }
            }
        }

        // If the insert fails, nothing is added to history, no event is posted and no notification
        // is raised.
        boolean success = LocalDatabase.insertReceivedMessage(receivedFolder, fileList);
        if (!success) {
            return;
        }

        // 1-1. 날짜 메시지 항목 생성
        MessageView dateView = new MessageView();
        ArrayList<MessageView> chatItems = new ArrayList<>();

        // Server dates are epoch seconds, and the views take milliseconds. For example, 90 becomes
        // 90000.
        long sinceEpoch = sendDate * 1000L;

        dateView.setSendDate(sinceEpoch);
        dateView.setType(PushType.DATE);
        chatItems.add(dateView);

        // 1-2. 실제 메시지 항목 생성
        MessageView chatView = new MessageView();
        chatView.setMessageKey(messageKey);
        chatView.setMemberKey(sendMemberKey);
        chatView.setAttachFile(isAttachFile);
        chatView.setBookmark(false);
        chatView.setSendDate(sinceEpoch);
        chatView.setRead(false);
        chatView.setType(PushType.lookup.fromCode(pushTypeCode));
        chatView.setImportant(important);

        if (compress) {
            // Decompression comes before the <br> replacement, because the tags appear only in the
            // decompressed text. Only "<br>" and "<BR>" become newlines; other spellings are not
            // converted here.
            String text = ProjectUtil.decompressString(contents)
                    .replaceAll("<br>", "\n")
                    .replaceAll("<BR>", "\n");
            chatView.setContents(ProjectUtil.stripHtml(text).trim());
            chatView.setSearchContents(ProjectUtil.stripHtml(text).trim());
        } else {
            contents = contents
                    .replaceAll("<br>", "\n")
                    .replaceAll("<BR>", "\n");
            chatView.setContents(ProjectUtil.stripHtml(contents).trim());
            chatView.setSearchContents(ProjectUtil.stripHtml(contents).trim());
        }

        chatItems.add(chatView);

        // 2. 기존 채팅 리스트와 병합
        ArrayList<MessageView> existingList = new ArrayList<>(SessionState.getHistoryItems());
        if (chatItems.size() != 0 && existingList.size() != 0) {
            // The incoming pair is a date header followed by the message, and the existing history
            // starts with its own date header. When the new message's formatted day matches the
            // day of the first existing item, that head item is dropped so the day keeps a single
            // header at the top.
            String lastExistingDate = ChatFormatKt.formatDate(chatItems.get(chatItems.size() - 1).getSendDate());
            String firstIncomingDate = ChatFormatKt.formatDate(existingList.get(0).getSendDate());
            if (firstIncomingDate.equals(lastExistingDate)) {
                existingList.remove(0);
            }
        }
        chatItems.addAll(existingList);

        // 3. 최종 채팅 리스트 갱신 및 이벤트 발행
        SessionState.setHistoryItems(chatItems);
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // In the uncompressed case, contents was reassigned by the branch above, so its <br> tags
        // are already newlines. decompressString is applied here whether or not Compress was set.
        String notificationText = ProjectUtil.stripHtml(ProjectUtil.decompressString(contents));

        // The last argument is the Important flag, stored in the folder through setHidden.
        NotificationHelper.notifyMessage(
                false,
                messageKey,
                sendMemberKey,
                pushTypeCode,
                ProjectCache.getMemberName(sendMemberKey),
                notificationText,
                isAttachFile,
                receivedFolder.isHidden()
        );
    }

    private void applyFileChanges(app.common.JsonParser root) {
        long currentVersion = root.getLong("CurrentVersion");
        long lastVersion = root.getLong("LastVersion");
        app.common.JsonParser update = root.getArray("Update");
        app.common.JsonParser delete = root.getArray("Delete");
        int tag = root.getInt("Tag");

        ArrayList<Long> updateList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            long updateKey = update.getLongAt(index);
            updateList.add(updateKey);
        }

        ArrayList<Long> deleteList = new ArrayList<>();
        for (int index = 0; index < delete.getArrayLength(); index++) {
            long deleteKey = delete.getLongAt(index);
            deleteList.add(deleteKey);
        }

        boolean success = LocalDatabase.updateRoomProfileImages(updateList, deleteList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Cached images for both updated and deleted rooms are removed by room key. File.delete
        // returns false without throwing when the file is absent, so a missing cache entry does
        // not stop the loop.
        for (Long updateKey : updateList) {
            String filename = FilePaths.getRoomProfileDir() + updateKey;
            File file = new File(filename);
            file.delete();
        }

        for (Long deleteKey : deleteList) {
            String filename = FilePaths.getRoomProfileDir() + deleteKey;
            File file = new File(filename);
            file.delete();
        }

        // The version is saved only after the database update succeeded, so a failed batch leaves
        // the stored version unchanged.
        LocalDatabase.setRoomProfileImageVersion(currentVersion);
        localVersions.roomProfileImageVersion = currentVersion;

        // While CurrentVersion has not reached LastVersion, the next page is requested with code
        // 3003. The request starts from the version just stored and carries the same Tag. On the
        // last page a ConnectEvent is posted, and only a Tag of 0 continues into syncVersions.
        if (currentVersion != lastVersion) {
            app.common.JsonWriter writer = new app.common.JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("RoomProfileImageVersion", currentVersion);
            writer.putInt("Count", 100);
            writer.putInt("Tag", tag);

            sendRequest(3003, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new ConnectEvent(0L));
            if (tag == 0) {
                syncVersions(tag);
            }
        }
    }

    /**
     * Removes one message from the database and from the history and archive lists, then posts
     * list events.
     */
    private void applyMessageDelete(app.common.JsonParser root) {
        long messageKey = root.getLong("MessageKey");
        long messageReceiveDeleteVersion = root.getLong("MessageReceiveDeleteVersion");
        boolean isAttachFile = root.getBoolean("AttachFile");

        boolean success = LocalDatabase.deleteMessage(messageKey);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ArrayList<MessageView> messageViewList = new ArrayList<>(SessionState.getHistoryItems());

        if (messageViewList.size() > 0) {
            int index = 0;
            while (index < messageViewList.size()) {
                if (messageKey == messageViewList.get(index).getMessageKey()) {
                    break;
                }
                index++;
            }

            // Lists hold a DATE header before each day's messages. A match in the last position
            // whose predecessor is a header means the day had only this message, so the header is
            // removed too. The higher index goes first so that preIndex still points at the
            // header.
            if (index == messageViewList.size() - 1) {
                int preIndex = index - 1;
                if (messageViewList.get(preIndex).getType() == PushType.DATE) {
                    messageViewList.remove(index);
                    messageViewList.remove(preIndex);
                } else {
                    messageViewList.remove(index);
                }
            } else if (index != messageViewList.size()) {
                // If index equals size, the key was not found and nothing is removed. In the
                // middle of the list, the header before is removed only when the item after is
                // also a header, meaning the deleted message was its day's only entry.
                int preIndex = index - 1;
                if (messageViewList.get(preIndex).getType() == PushType.DATE
                        && messageViewList.get(index + 1).getType() == PushType.DATE) {
                    messageViewList.remove(index);
                    messageViewList.remove(preIndex);
                } else {
                    messageViewList.remove(index);
                }
            }

            SessionState.setHistoryItems(messageViewList);
        }

        ArrayList<MessageView> MessageViewArr = new ArrayList<>(SessionState.getArchivedItems());

        if (MessageViewArr.size() > 0) {
            int index = 0;
            while (index < MessageViewArr.size()) {
                if (messageKey == MessageViewArr.get(index).getMessageKey()) {
                    break;
                }
                index++;
            }

            // The archive uses the same header rules as the history list above.
            if (index == MessageViewArr.size() - 1) {
                int preIndex = index - 1;
                if (MessageViewArr.get(preIndex).getType() == PushType.DATE) {
                    MessageViewArr.remove(index);
                    MessageViewArr.remove(preIndex);
                } else {
                    MessageViewArr.remove(index);
                }
            } else if (index != MessageViewArr.size()) {
                int preIndex = index - 1;
                if (MessageViewArr.get(preIndex).getType() == PushType.DATE
                        && MessageViewArr.get(index + 1).getType() == PushType.DATE) {
                    MessageViewArr.remove(index);
                    MessageViewArr.remove(preIndex);
                } else {
                    MessageViewArr.remove(index);
                }
            }

            SessionState.setArchivedItems(MessageViewArr);
        }

        //서버에 동기화 요청을 한다
        if (SessionState.isRefreshing() && isAttachFile) {
            // Sent and received lists are re-requested only while a refresh is running and the
            // deleted message had attachments.
            requestSentList();
            requestReceivedList();
        }

        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageDeletedEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void applyUnreadUpdates(app.common.JsonParser root) {
        long currentKey = root.getLong("CurrentKey");
        long lastKey = root.getLong("LastKey");
        app.common.JsonParser update = root.getArray("Update");

        ArrayList<ChatRoomState> stateList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            app.common.JsonParser item = update.getObjectAt(index);
            long roomKey = item.getLong("RoomKey");
            int unreadCount = item.getInt("Unread");

            ChatRoomState roomState = new ChatRoomState();
            roomState.setRoomKey(roomKey);
            roomState.setUnreadCount(unreadCount);
            stateList.add(roomState);
        }

        boolean success = LocalDatabase.updateRoomUnreadCounts(stateList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Paging works as for room profile images, but is keyed by CurrentKey and uses request
        // code 3005. After the last page, syncVersions(0) runs.
        if (currentKey != lastKey) {
            app.common.JsonWriter writer = new app.common.JsonWriter();
            writer.putLong("CompanyKey", SessionState.getUserId());
            writer.putLong("MemberKey", SessionState.getCallId());
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(3005, writer.toJsonString());
        } else {
            syncVersions(0);
        }
    }

    private void applyMessageDeletes(app.common.JsonParser root) {
        app.common.JsonParser deleteArray = root.getArray("Delete");
        if (!root.isNull("Unread")) {
            int unread = root.getInt("Unread");
            SessionState.setPageSize(unread);
        }
        // Both copies are taken once, before the loop. They shrink across iterations, and each
        // successful delete writes the current copy back. keyList holds every key in the payload,
        // including any whose local delete failed, and all of them go into MessageDeletedEvent.
        ArrayList<MessageView> chatItems = new ArrayList<>(SessionState.getHistoryItems());
        ArrayList<MessageView> archivedItems = new ArrayList<>(SessionState.getArchivedItems());
        ArrayList<Long> keyList = new ArrayList<>();

        for (int index = 0; index < deleteArray.getArrayLength(); index++) {
            app.common.JsonParser item = deleteArray.getObjectAt(index);
            long messageKey = item.getLong("MessageKey");
            keyList.add(messageKey);
            boolean success = LocalDatabase.deleteMessage(messageKey);

            // 채팅 리스트에서 제거
            if (success) {
                if (chatItems.size() > 0) {
                    int i = 0;
                    while (i < chatItems.size()) {
                        if (messageKey == chatItems.get(i).getMessageKey()) {
                            break;
                        }
                        i++;
                    }

                    // Uses the same header rules as the single-delete path: a trailing message
                    // takes its header with it.
                    if (i == chatItems.size() - 1) {
                        int prevIndex = i - 1;
                        if (chatItems.get(prevIndex).getType() == PushType.DATE) {
                            chatItems.remove(i);
                            chatItems.remove(prevIndex);
                        } else {
                            chatItems.remove(i);
                        }
                    } else if (i != chatItems.size()) {
                        // A middle message takes its header only when the next item is also a
                        // header. If i equals size, the key was not present.
                        int prevIndex = i - 1;
                        if (chatItems.get(prevIndex).getType() == PushType.DATE
                                && chatItems.get(i + 1).getType() == PushType.DATE) {
                            chatItems.remove(i);
                            chatItems.remove(prevIndex);
                        } else {
                            chatItems.remove(i);
                        }
                    }

                    SessionState.setHistoryItems(chatItems);
                }

                // 보관함에서 제거
                if (archivedItems.size() > 0) {
                    int i = 0;
                    while (i < archivedItems.size()) {
                        if (messageKey == archivedItems.get(i).getMessageKey()) {
                            break;
                        }
                        i++;
                    }

                    // The archive follows the same rules as the history list.
                    if (i == archivedItems.size() - 1) {
                        int prevIndex = i - 1;
                        if (archivedItems.get(prevIndex).getType() == PushType.DATE) {
                            archivedItems.remove(i);
                            archivedItems.remove(prevIndex);
                        } else {
                            archivedItems.remove(i);
                        }
                    } else if (i != archivedItems.size()) {
                        int prevIndex = i - 1;
                        if (archivedItems.get(prevIndex).getType() == PushType.DATE
                                && archivedItems.get(i + 1).getType() == PushType.DATE) {
                            archivedItems.remove(i);
                            archivedItems.remove(prevIndex);
                        } else {
                            archivedItems.remove(i);
                        }
                    }

                    SessionState.setArchivedItems(archivedItems);
                }
            }
        }

        // In the batch path, the lists are re-requested whenever a refresh is running, regardless
        // of attachments.
        if (SessionState.isRefreshing()) {
            requestSentList();
            requestReceivedList();
        }
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new MessageDeletedEvent(keyList));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void applyRoomInfo(app.common.JsonParser root) {
        int tag = root.getInt("Tag");
        long memberKey = root.getLong("MemberKey");
        long roomKey = root.getLong("RoomKey");
        // RoomType is kept as the member count and later passed to MessageSecurity.lookup. IsGroup
        // is stored as pinned and Noti as enabled.
        int memberCount = root.getInt("RoomType");
        boolean isPinned = root.getBoolean("IsGroup");
        boolean isEnabled = root.getBoolean("Noti");
        long createDate = root.getLong("CreateDate");
        int unreadCount = root.getInt("Unread");
        long roomListVersion = root.getLong("RoomListVersion");
        app.common.JsonParser chat = root.getArray("Chat");
        app.common.JsonParser roomMember = root.getArray("RoomMember");

        ChatRoomState chatRoomState = new ChatRoomState();
        chatRoomState.setRoomKey(roomKey);
        chatRoomState.setMemberCount(memberCount);
        chatRoomState.setPinned(isPinned);
        chatRoomState.setEnabled(isEnabled);
        // CreateDate is stored in the last-message-key field.
        chatRoomState.setLastMessageKey(createDate);
        chatRoomState.setUnreadCount(unreadCount);
        chatRoomState.setDeleted(true);

        ArrayList<Attachment> chatList = new ArrayList<>();
        for (int index = 0; index < chat.getArrayLength(); index++) {
            app.common.JsonParser item = chat.getObjectAt(index);
            long chatKey = item.getLong("ChatKey");
            int logType = item.getInt("LogType");
            long date = item.getLong("SendDate");
            Attachment attachment = new Attachment();
            attachment.setId(chatKey);
            attachment.setParentKey(roomKey);
            attachment.setOwnerKey(memberKey);
            attachment.setType(logType);
            attachment.setDate(date);
            chatList.add(attachment);
        }

        ArrayList<MessageVersionData> roomMemberList = new ArrayList<>();
        for (int index = 0; index < roomMember.getArrayLength(); index++) {
            app.common.JsonParser item = roomMember.getObjectAt(index);
            long roomMemberKey = item.getLong("RoomMemberKey");
            long memberUserKey = item.getLong("MemberKey");
            long firstChatKey = item.getLong("FirstChatKey");
            long lastChatKey = item.getLong("LastChatKey");
            boolean inMember = item.getBoolean("InMember");

            // The MessageVersionData fields carry room member data: current version is the room
            // member key, min version the member key, max version the room key, read and delete
            // versions the first and last chat keys, and synced the InMember flag.
            MessageVersionData messageVersionData = new MessageVersionData();
            messageVersionData.setCurrentVersion(roomMemberKey);
            messageVersionData.setMinVersion(memberUserKey);
            messageVersionData.setMaxVersion(roomKey);
            messageVersionData.setReadVersion(firstChatKey);
            messageVersionData.setDeleteVersion(lastChatKey);
            messageVersionData.setSynced(inMember);
            roomMemberList.add(messageVersionData);
        }

        // Chat logs are inserted before the room itself. A failed log insert posts a false
        // BooleanResultEvent, while a failed room insert returns without any event. The room list
        // version advances only after both succeed.
        boolean success = LocalDatabase.insertChatLogs(chatList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        success = LocalDatabase.insertRoom(chatRoomState, roomMemberList, chatList);
        if (!success) {
            return;
        }

        LocalDatabase.setRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new UnreadEvent(tag, roomKey, MessageSecurity.lookup.fromCode(memberCount)));
        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }

}
