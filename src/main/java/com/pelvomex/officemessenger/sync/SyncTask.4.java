package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent;
import com.pelvomex.officemessenger.projectlib.data.ReadStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.UnreadEvent;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.model.message.SyncState;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.FolderRef;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.net.TcpClient;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

// Handlers that apply server sync data (rooms, chats, files, members and read states)
// to local storage and post the matching events.
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String className = SyncTask.class.getName();
    private final VersionData localVersions = new VersionData();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();


    /**
     * Applies a room-entry push: saves the room's chats, attached files and members, advances the
     * room-list version, then posts the room events and shows a chat notification. If the chat
     * array is empty, the notification gets empty contents, emoticon key 0 and no attachment.
     */
    private void applyRoomEnter(JsonParser parser) {
        int tag = parser.getInt("Tag");
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        int roomType = parser.getInt("RoomType");
        boolean isGroup = parser.getBoolean("IsGroup");
        boolean noti = parser.getBoolean("Noti");
        long createDate = parser.getLong("CreateDate");
        int unread = parser.getInt("Unread");
        long roomListVersion = parser.getLong("RoomListVersion");
        JsonParser chatArray = parser.getArray("Chat");
        JsonParser memberArray = parser.getArray("RoomMember");

        ChatRoomState chatRoom = new ChatRoomState();
        chatRoom.setRoomKey(roomKey);
        chatRoom.setMemberCount(roomType);
        chatRoom.setPinned(isGroup);
        chatRoom.setEnabled(noti);
        chatRoom.setLastMessageKey(createDate);
        chatRoom.setUnreadCount(unread);
        chatRoom.setDeleted(true);

        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<FileData> fileList = new ArrayList<>();
        String contents = "";
        long emoticonKey = 0L;
        boolean attachFile = false;

        // contents, emoticonKey and attachFile are overwritten on every pass, so after the loop
        // they hold the last chat's values.
        for (int i = 0; i < chatArray.getArrayLength(); i++) {
            JsonParser chatData = chatArray.getObjectAt(i);
            long chatKey = chatData.getLong("ChatKey");
            contents = chatData.getString("Contents");
            emoticonKey = chatData.getLong("EmoticonKey");
            int logType = chatData.getInt("LogType");
            attachFile = chatData.getBoolean("AttachFile");
            long sendDate = chatData.getLong("SendDate");

            Attachment loginData = new Attachment();
            loginData.setId(chatKey);
            loginData.setOwnerKey(roomKey);
            loginData.setParentKey(memberKey);
            loginData.setName(contents);
            loginData.setSize(emoticonKey);
            loginData.setType(logType);
            loginData.setPinned(attachFile);
            loginData.setDate(sendDate);
            attachments.add(loginData);

            // Each chat is inserted on its own. The first failure posts a false result and
            // returns; chats inserted before it stay stored, while the room, its members and the
            // room-list version are not saved.
            ArrayList<Attachment> singleItem = new ArrayList<>();
            singleItem.add(loginData);
            if (!ChatHelper.insertChats(singleItem)) {
                EventBus.getDefault().post(new BooleanResultEvent(false));
                return;
            }

            if (attachFile) {
                JsonParser fileArray = chatData.getArray("Files");
                // Only the first entry of Files is read, so a chat contributes at most one file
                // row.
                JsonParser fileData = fileArray.getObjectAt(0);

                FileData data = new FileData();
                long fileKey = fileData.getLong("FileKey");
                long pFileKey = fileData.getLong("PFileKey");
                String fileName = fileData.getString("FileName");
                String filePath = fileData.getString("FilePath");
                long fileSize = fileData.getLong("FileSize");
                String extension = fileData.getString("Extension");
                long fileSendDate = fileData.getLong("SendDate");
                boolean isFile = fileData.getBoolean("IsFile");
                boolean isDocPreview = fileData.getBoolean("IsDocPreview");
                data.setFileKey(fileKey);
                data.setPFileKey(pFileKey);
                data.setMemberKey(memberKey);
                data.setType("Chat");
                data.setKey(chatKey);
                data.setRoomKey(roomKey);
                data.setFileName(fileName);
                data.setFilePath(filePath);
                data.setFileSize(fileSize);
                data.setExtension(extension);
                data.setSendDate(fileSendDate);
                data.setFile(isFile);
                data.setSharable(isDocPreview);
                fileList.add(data);

                // Folders are expanded by requesting their contents
                if (!isFile) {
                    // This request goes out as soon as the folder is seen, before insertRoom runs.
                    // It is therefore sent even if the room insert later fails.
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getUserId());
                    writer.putLong("MemberKey", SessionState.getCallId());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);
                    sendRequest(7001, writer.toJsonString());
                }
            }
        }

        // Member rows reuse the version fields. CurrentVersion holds RoomMemberKey, MinVersion the
        // member, MaxVersion the room, ReadVersion the first chat and DeleteVersion the last chat.
        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        for (int i = 0; i < memberArray.getArrayLength(); i++) {
            JsonParser memberData = memberArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long itemMemberKey = memberData.getLong("MemberKey");
            long firstChatKey = memberData.getLong("FirstChatKey");
            long lastChatKey = memberData.getLong("LastChatKey");
            boolean inMember = memberData.getBoolean("InMember");

            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(itemMemberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(firstChatKey);
            data.setDeleteVersion(lastChatKey);
            data.setSynced(inMember);
            memberArrayList.add(data);
        }

        // If the room insert fails, no version is saved and no event or notification follows.
        // Unlike a chat insert failure, no false result is posted here.
        if (!ChatHelper.insertRoom(chatRoom, memberArrayList, attachments, fileList)) {
            return;
        }

        // The room-list version only moves forward once the room is stored.
        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        MessageSecurity messageSecurity = MessageSecurity.lookup.fromValue(roomType);
        EventBus.getDefault().post(new UnreadEvent(tag, roomKey, messageSecurity));
        EventBus.getDefault().post(new ChatStatusEvent(roomKey));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // The preview text, emoticon and attachment flag come from the last chat in the array.
        NotificationHelper.showChatNotification(false, roomKey, memberKey, ProjectCache.getMemberName(memberKey),
                contents, emoticonKey, attachFile, messageSecurity);
    }


    /**
     * Posts a read-status change with true as the third argument. onMessageUnchecked posts the
     * same event with false.
     */
    private void onMessageChecked(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        boolean check = parser.getBoolean("Check");
        EventBus.getDefault().post(new ReadStatusEvent(messageKey, check, true));
    }

    /**
     * Applies a join: records the join log entry and the members, then advances the room-list
     * version. Every member row gets the join's ChatKey as ReadVersion, DeleteVersion 0 and Synced
     * true.
     */
    private void applyRoomMemberJoin(JsonParser parser) {
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        long chatKey = parser.getLong("ChatKey");
        int logType = parser.getInt("LogType");
        long sendDate = parser.getLong("SendDate");
        long roomListVersion = parser.getLong("RoomListVersion");

        Attachment loginData = new Attachment();
        loginData.setId(chatKey);
        loginData.setOwnerKey(roomKey);
        loginData.setParentKey(memberKey);
        loginData.setType(logType);
        loginData.setDate(sendDate);

        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        JsonParser memberArray = parser.getArray("Members");
        for (int i = 0; i < memberArray.getArrayLength(); i++) {
            JsonParser memberData = memberArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long itemMemberKey = memberData.getLong("MemberKey");

            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(itemMemberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(chatKey);
            data.setDeleteVersion(0L);
            data.setSynced(true);
            memberArrayList.add(data);
        }

        // The log entry is inserted as a chat only after applyMemberJoin succeeds. The version is
        // saved whatever insertChats returns.
        if (!ChatHelper.applyMemberJoin(loginData, memberArrayList)) {
            return;
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(loginData);
        ChatHelper.insertChats(attachments);

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }


    private void onMessageUnchecked(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        boolean check = parser.getBoolean("Check");
        EventBus.getDefault().post(new ReadStatusEvent(messageKey, check, false));
    }


    /**
     * Applies a room-list delta. Deletions are applied before inserts and updates, then the
     * room-list version moves to CurrentVersion and syncVersions(0) runs.
     */
    private void applyRoomSync(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser updateArray = parser.getArray("InsertOrUpdate");
        JsonParser deleteArray = parser.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteKeys.add(deleteArray.getLongAt(i));
        }
        ChatHelper.deleteRooms(deleteKeys);

        ArrayList<ChatRoomState> updateList = new ArrayList<>();
        for (int i = 0; i < updateArray.getArrayLength(); i++) {
            JsonParser roomData = updateArray.getObjectAt(i);
            long roomKey = roomData.getLong("RoomKey");
            int roomType = roomData.getInt("RoomType");
            boolean isGroup = roomData.getBoolean("IsGroup");
            String roomName = roomData.getString("RoomName");
            boolean profile = roomData.getBoolean("Profile");
            boolean noti = roomData.getBoolean("Noti");
            long createDate = roomData.getLong("CreateDate");

            // The Deleted flag is taken from the room already stored (isDone), so an update keeps
            // the local value rather than resetting it.
            ChatMessage chatMessage = ChatHelper.getRoom(roomKey);
            ChatRoomState chatRoom = new ChatRoomState();
            chatRoom.setRoomKey(roomKey);
            chatRoom.setMemberCount(roomType);
            chatRoom.setPinned(isGroup);
            chatRoom.setRoomName(roomName);
            chatRoom.setFavorite(profile);
            chatRoom.setEnabled(noti);
            chatRoom.setLastMessageKey(createDate);
            chatRoom.setDeleted(chatMessage.isDone());
            updateList.add(chatRoom);
        }

        // The version below is saved whatever upsertRooms does.
        ChatHelper.upsertRooms(updateList);

        ChatHelper.saveRoomListVersion(currentVersion);
        localVersions.roomListVersion = currentVersion;
        syncVersions(0);
    }


    /**
     * Deletes the listed messages. Only if that succeeds is the delete version advanced and
     * syncMessages(0) run; on failure a false result is posted and the stored delete version stays
     * unchanged.
     */
    private void applyChatDelete(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser deleteArray = parser.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteKeys.add(deleteArray.getLongAt(i));
        }

        if (!ChatHelper.deleteMessages(deleteKeys)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ChatHelper.saveMessageDeleteVersion(currentVersion);
        localVersions.messageDeleteVersion = currentVersion;
        syncMessages(0);
    }

    /**
     * The room-member version is saved before the rows are upserted, and syncVersions(0) runs
     * regardless of the upsert.
     */
    private void applyRoomMemberSync(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser updateArray = parser.getArray("InsertOrUpdate");

        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        for (int i = 0; i < updateArray.getArrayLength(); i++) {
            JsonParser memberData = updateArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long memberKey = memberData.getLong("MemberKey");
            long roomKey = memberData.getLong("RoomKey");
            long firstChatKey = memberData.getLong("FirstChatKey");
            long lastChatKey = memberData.getLong("LastChatKey");
            long outChatKey = memberData.getLong("OutChatKey");
            boolean inMember = memberData.getBoolean("InMember");

            // The field mapping is the same as in applyRoomEnter, plus ReceiveVersion for
            // OutChatKey.
            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(memberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(firstChatKey);
            data.setDeleteVersion(lastChatKey);
            data.setReceiveVersion(outChatKey);
            data.setSynced(inMember);
            memberArrayList.add(data);
        }

        ChatHelper.saveRoomMemberVersion(currentVersion);
        localVersions.roomMemberVersion = currentVersion;
        ChatHelper.upsertRoomMembers(memberArrayList);
        syncVersions(0);
    }


    /**
     * Stores an incoming message with its recipient lists and files, then posts a list event that
     * carries the Delete flag.
     */
    private void applyMessageReceived(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long memberKey = parser.getLong("MemberKey");
        String contents = parser.getString("Contents");
        long sendDate = parser.getLong("SendDate");
        boolean attachFile = parser.getBoolean("AttachFile");
        long tag = parser.getLong("Tag");
        boolean compress = parser.getBoolean("Compress");
        boolean delete = parser.getBoolean("Delete");
        int type = parser.getInt("Type");
        boolean important = parser.getBoolean("Important");

        // Each of the three member arrays holds objects, and only their MemberKey is kept.
        ArrayList<Long> receiveMembers = new ArrayList<>();
        JsonParser receiveArray = parser.getArray("ReceiveMembers");
        for (int i = 0; i < receiveArray.getArrayLength(); i++) {
            receiveMembers.add(receiveArray.getObjectAt(i).getLong("MemberKey"));
        }

        ArrayList<Long> referMembers = new ArrayList<>();
        JsonParser referArray = parser.getArray("ReferMembers");
        for (int i = 0; i < referArray.getArrayLength(); i++) {
            referMembers.add(referArray.getObjectAt(i).getLong("MemberKey"));
        }

        ArrayList<Long> hiddenReferMembers = new ArrayList<>();
        JsonParser hiddenArray = parser.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenArray.getArrayLength(); i++) {
            hiddenReferMembers.add(hiddenArray.getObjectAt(i).getLong("MemberKey"));
        }

        Folder folder = new Folder();
        folder.setKey(messageKey);
        folder.setParentKey(memberKey);
        folder.setText(contents);
        folder.setPinned(attachFile);
        folder.setDate(sendDate);
        folder.setMemberKeys(receiveMembers);
        folder.setReaderKeys(referMembers);
        folder.setAdminKeys(hiddenReferMembers);
        folder.setLocked(compress);
        folder.setCount(type);
        folder.setHidden(important);

        // Files are read only when AttachFile is set. File rows are typed "Message" and keyed by
        // the message key, while room chats use "Chat" and the chat key.
        ArrayList<FileData> fileList = new ArrayList<>();
        if (attachFile) {
            JsonParser fileArray = parser.getArray("Files");
            for (int i = 0; i < fileArray.getArrayLength(); i++) {
                JsonParser fileData = fileArray.getObjectAt(i);

                FileData data = new FileData();
                long fileKey = fileData.getLong("FileKey");
                long pFileKey = fileData.getLong("PFileKey");
                String fileName = fileData.getString("FileName");
                String filePath = fileData.getString("FilePath");
                long fileSize = fileData.getLong("FileSize");
                String extension = fileData.getString("Extension");
                long fileSendDate = fileData.getLong("SendDate");
                boolean isFile = fileData.getBoolean("IsFile");
                boolean isDocPreview = fileData.getBoolean("IsDocPreview");
                data.setFileKey(fileKey);
                data.setPFileKey(pFileKey);
                data.setMemberKey(memberKey);
                data.setType("Message");
                data.setKey(messageKey);
                data.setFileName(fileName);
                data.setFilePath(filePath);
                data.setFileSize(fileSize);
                data.setExtension(extension);
                data.setSendDate(fileSendDate);
                data.setFile(isFile);
                data.setSharable(isDocPreview);
                fileList.add(data);

                // Folders are expanded by requesting their contents
                if (!isFile) {
                    // As in applyRoomEnter, the folder request is sent before insertMessage,
                    // whatever its outcome.
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getUserId());
                    writer.putLong("MemberKey", SessionState.getCallId());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);
                    sendRequest(7001, writer.toJsonString());
                }
            }
        }

        if (!ChatHelper.insertMessage(folder, fileList)) {
            return;
        }

        MessageListEvent messageListEvent = new MessageListEvent(0L);
        messageListEvent.setDeleted(delete);
        EventBus.getDefault().post(messageListEvent);
    }


    /**
     * The room-list version is saved and the avatar event posted only when the rename is stored.
     */
    private void applyRoomRename(JsonParser parser) {
        long roomKey = parser.getLong("RoomKey");
        String roomName = parser.getString("RoomName");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (!ChatHelper.updateRoomName(roomKey, roomName)) {
            return;
        }

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new RoomAvatarChangedEvent(roomKey));
    }


    /**
     * Marks a message as read by a member. It updates the store, the read version and the cached
     * history and archive lists, then notifies.
     */
    private void applyMessageRead(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long memberKey = parser.getLong("MemberKey");
        long readDate = parser.getLong("ReadDate");
        long messageReadVersion = parser.getLong("MessageReadVersion");

        // Unread is optional. The page size changes only when the field is present and not null.
        if (!parser.isNull("Unread")) {
            SessionState.setPageSize(parser.getInt("Unread"));
        }

        FolderRef folderRef = new FolderRef();
        folderRef.setKey(messageKey);
        folderRef.setParentKey(memberKey);
        folderRef.setSelected(true);
        folderRef.setSortOrder(readDate);

        // On failure a false result is posted, and the read version and the cached lists are left
        // as they were.
        if (!ChatHelper.updateMessageRead(folderRef)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ChatHelper.saveMessageReadVersion(messageReadVersion);
        localVersions.messageReadVersion = messageReadVersion;

        // The list is copied, every entry with this message key is marked read, and the copy is
        // written back. An empty list is never written back.
        ArrayList<MessageView> sent2Items = new ArrayList<>(SessionState.getHistoryItems());
        if (sent2Items.size() > 0) {
            for (int i = 0; i < sent2Items.size(); i++) {
                if (messageKey == sent2Items.get(i).getMessageKey())
                    sent2Items.get(i).setRead(true);
            }
            SessionState.setHistoryItems(sent2Items);
        }

        ArrayList<MessageView> archivedItems = new ArrayList<>(SessionState.getArchivedItems());
        if (archivedItems.size() > 0) {
            for (int i = 0; i < archivedItems.size(); i++) {
                if (messageKey == archivedItems.get(i).getMessageKey())
                    archivedItems.get(i).setRead(true);
            }
            SessionState.setArchivedItems(archivedItems);
        }

        // Clears the message key that applyMessageReadStatus stores in TotalBytes.
        SessionState.setTotalBytes(0L);
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // Reads done by the current user raise no notification.
        if (memberKey != SessionState.getCallId()) {
            NotificationHelper.showReadNotification(memberKey, ProjectCache.getMemberName(memberKey));
        }
    }


    /**
     * Same pattern as applyRoomRename: the version and event follow only a successful update.
     */
    private void applyRoomNotiChange(JsonParser parser) {
        long roomKey = parser.getLong("RoomKey");
        boolean noti = parser.getBoolean("Noti");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (!ChatHelper.updateRoomNoti(roomKey, noti)) {
            return;
        }

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new RoomAvatarChangedEvent(roomKey));
    }


    /**
     * Builds one SyncState per receiver, referrer and hidden referrer, in that order, and stores
     * them with the message key in SessionState. LastSyncTime holds the member key and Syncing the
     * read flag.
     */
    private void applyMessageReadStatus(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long tag = parser.getLong("Tag");

        ArrayList<SyncState> syncList = new ArrayList<>();
        JsonParser receiveArray = parser.getArray("ReceiveMembers");
        for (int i = 0; i < receiveArray.getArrayLength(); i++) {
            JsonParser memberData = receiveArray.getObjectAt(i);
            SyncState status = new SyncState();
            long memberKey = memberData.getLong("MemberKey");
            // A missing Read counts as unread. Unread members get no NextSyncTime.
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                // ReadDate is scaled by 1000 before storing. For example, 1700000000 becomes
                // 1700000000000.
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        JsonParser referArray = parser.getArray("ReferMembers");
        for (int i = 0; i < referArray.getArrayLength(); i++) {
            SyncState status = new SyncState();
            JsonParser memberData = referArray.getObjectAt(i);
            long memberKey = memberData.getLong("MemberKey");
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        JsonParser hiddenArray = parser.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenArray.getArrayLength(); i++) {
            SyncState status = new SyncState();
            JsonParser memberData = hiddenArray.getObjectAt(i);
            long memberKey = memberData.getLong("MemberKey");
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        SessionState.setTotalBytes(messageKey);
        SessionState.setFileItems(syncList);
    }


    /**
     * Handles a member leaving a room. If the leaver is the current user, the room is left locally
     * and no log entry is written. For anyone else, a log chat and a member row are stored.
     */
    private void applyRoomMemberChat(JsonParser parser) {
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (memberKey == SessionState.getCallId()) {
            if (!ChatHelper.leaveRoom(roomKey)) {
                return;
            }
        } else {
            // ChatKey, LogType, SendDate and RoomMemberKey are read only for another member's
            // leave.
            long chatKey = parser.getLong("ChatKey");
            int logType = parser.getInt("LogType");
            long sendDate = parser.getLong("SendDate");

            ChatMessage chatMessage = ChatHelper.getRoom(roomKey);

            Attachment loginData = new Attachment();
            loginData.setId(chatKey);
            loginData.setOwnerKey(roomKey);
            loginData.setParentKey(memberKey);
            loginData.setType(logType);
            loginData.setDate(sendDate);

            long roomMemberKey = parser.getLong("RoomMemberKey");
            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(memberKey);
            data.setMaxVersion(roomKey);
            data.setReceiveVersion(chatKey);
            // The member row is marked Synced only when the stored room is not visible.
            if (chatMessage.isVisible()) {
                data.setSynced(false);
            } else {
                data.setSynced(true);
            }

            // The log chat is inserted only after applyMemberLeave succeeds.
            if (!ChatHelper.applyMemberLeave(loginData, data)) {
                return;
            }

            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(loginData);
            ChatHelper.insertChats(attachments);
        }

        // Reached by both branches once their store call succeeds.
        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }

}
