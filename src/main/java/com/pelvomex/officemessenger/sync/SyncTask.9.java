package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.FinishEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageCountEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageRangeEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.NamedCount;
import com.pelvomex.officemessenger.projectlib.member.RoomMemberInfo;
import com.pelvomex.officemessenger.projectlib.member.VersionData;

import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String className = SyncTask.class.getName();
    private final CryptoHelper codec = new CryptoHelper();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData localVersions = new VersionData();
    private final ArrayList<Long> keyList = new ArrayList<>();
    private final ArrayList<Long> deletedKeys2 = new ArrayList<>();
    private final ArrayList<NamedCount> myLists = new ArrayList<>();
    private final ArrayList<LocalizedFile> pendingItems = new ArrayList<>();
    private final ArrayList<RoomMemberInfo> pendingItems2 = new ArrayList<>();
    private TcpClient connection = null;
    private long lastSyncTime = 0L;

    /**
     * 삽입된 메시지 정보를 데이터베이스에 저장하고, 남은 메시지가 있으면
     * 다음 목록을 요청한다.
     */
    private void applyInsertedMessages(JsonParser parser) {
        long currentKey = parser.getLong("CurrentKey");
        long lastKey = parser.getLong("LastKey");

        JsonParser messageArray = parser.getArray("Insert");
        ArrayList<Folder> directMessageList = new ArrayList<>();

        for (int i = 0; i < messageArray.getArrayLength(); i++) {
            JsonParser messageItem = messageArray.getObjectAt(i);
            long messageKey = messageItem.getLong("MessageKey");
            long memberKey = messageItem.getLong("MemberKey");
            String contents = messageItem.getString("Contents");
            boolean isPinned = messageItem.getBoolean("AttachFile");
            long sendDate = messageItem.getLong("SendDate");
            boolean isLocked = messageItem.getBoolean("Compress");
            int count = messageItem.getInt("Type");

            ArrayList<Long> memberKeys = new ArrayList<>();
            JsonParser memberArray = messageItem.getArray("ReceiveMembers");
            for (int j = 0; j < memberArray.getArrayLength(); j++) {
                memberKeys.add(memberArray.getLongAt(j));
            }

            ArrayList<Long> readerKeys = new ArrayList<>();
            JsonParser readerArray = messageItem.getArray("ReferMembers");
            for (int k = 0; k < readerArray.getArrayLength(); k++) {
                readerKeys.add(readerArray.getLongAt(k));
            }

            ArrayList<Long> adminKeys = new ArrayList<>();
            JsonParser adminArray = messageItem.getArray("HiddenReferMembers");
            for (int m = 0; m < adminArray.getArrayLength(); m++) {
                adminKeys.add(adminArray.getLongAt(m));
            }

            Folder entity = new Folder();
            entity.setKey(messageKey);
            entity.setParentKey(memberKey);
            entity.setText(contents);
            entity.setPinned(isPinned);
            entity.setDate(sendDate);
            entity.setMemberKeys(memberKeys);
            entity.setReaderKeys(readerKeys);
            entity.setAdminKeys(adminKeys);
            entity.setLocked(isLocked);
            entity.setCount(count);

            directMessageList.add(entity);
        }

        ChatHelper.saveFolders(directMessageList);

        this.localVersions.messageMaxKey = currentKey;

        if (currentKey != lastKey) {
            JsonWriter serializer = new JsonWriter();
            serializer.putLong("CompanyKey", SessionState.getUserId());
            serializer.putLong("MemberKey", SessionState.getCallId());
            serializer.putLong("LastMessageKey", this.localVersions.messageMaxKey);
            serializer.putInt("Count", 100);
            sendRequest(4000, serializer.toJsonString());
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);

            EventBus.getDefault().post((new RefreshEvent()));
            EventBus.getDefault().post(new MessageListEvent(0L));
        } else {
            syncMessages(0);
        }
    }

    /**
     * 변경된 채팅 정보를 데이터베이스에 적용하고 채팅방의 읽지 않은 수와
     * 채팅 삭제 버전을 갱신한다.
     */
    private void applyChatUpdate(JsonParser parser) {
        long nRoomKey = parser.getLong("RoomKey");
        long lChatKey = parser.getLong("ChatKey");
        int nUnread = parser.getInt("Unread");
        long lChatDeleteVersion = parser.getLong("ChatDeleteVersion");
        JsonParser chat = parser.getObject("ChatData");
        boolean bAttachFile = parser.getBoolean("AttachFile");
        if (chat.getObjectLength() > 0) {
            ArrayList<Attachment> chats = new ArrayList<>();
            long nMemberKey = chat.getLong("MemberKey");
            String szContents = chat.getString("Contents");
            long nEmoticonKey = chat.getLong("EmoticonKey");
            int nLogType = chat.getInt("LogType");
            boolean bAttachFile2 = chat.getBoolean("AttachFile");
            long nSendDate = chat.getLong("SendDate");
            Attachment chatData = new Attachment();
            chatData.setId(lChatKey);
            chatData.setOwnerKey(nRoomKey);
            chatData.setParentKey(nMemberKey);
            chatData.setName(szContents);
            chatData.setSize(nEmoticonKey);
            chatData.setType(nLogType);
            chatData.setPinned(bAttachFile2);
            chatData.setDate(nSendDate);
            chats.add(chatData);
            if (!ChatHelper.saveChatAttachments(chats)) {
                EventBus.getDefault().post(new BooleanResultEvent(false));
                return;
            }
        }
        if (!ChatHelper.chatExists(lChatKey)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        ChatHelper.setChatDeleteVersion(lChatDeleteVersion);
        this.localVersions.chatDeleteVersion = lChatDeleteVersion;
        ChatRoomState roomState = new ChatRoomState();
        roomState.setRoomKey(nRoomKey);
        roomState.setUnreadCount(nUnread);
        ChatHelper.saveChatRoomState(roomState);
        if (SessionState.isRefreshing()) {
            if (bAttachFile) {
                requestSentList();
                requestReceivedList();
            }
        }
        EventBus.getDefault().post(new ChatStatusEvent(nRoomKey));
        EventBus.getDefault().post((new FileEvent(1L)));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * MyListKey 항목을 데이터베이스에 적용하고 캐시를 다시 읽는다.
     */
    private void applyMyListInsert(JsonParser parser) {
        ArrayList<Long> emptyKeys = new ArrayList<>();
        ArrayList<NamedCount> emptyNameCount = new ArrayList<>();
        ArrayList<LocalizedFile> emptyFiles = new ArrayList<>();
        ArrayList<RoomMemberInfo> emptyMembers = new ArrayList<>();

        emptyKeys.add(parser.getLong("MyListKey"));

        if (!ChatHelper.applyMyListData(emptyKeys, emptyNameCount, emptyFiles, emptyMembers)) {
            EventBus.getDefault().post((new BooleanResultEvent(false)));
            return;
        }

        ProjectCache.reloadAll();

        EventBus.getDefault().post((new MessageEvent()));
    }

    /**
     * JSON 메시지를 패킷으로 만들어 인코딩한 뒤 서버로 전송한다.
     */
    private void sendRequest(int nProtocol, String szData) {
        ShortPacket packet = new ShortPacket();
        packet.setHeader(nProtocol, 0, 0, 0);
        packet.appendBody(szData.getBytes());

        ByteBuf payload = codec.encryptWithSession(packet.toBytes());
        if (connection != null && payload != null) {
            connection.send(payload);
        }
        LogHelper.logWarning("nProtocol: " + nProtocol + " Data: " + szData);
    }

    /**
     * 삭제된 채팅 키 목록을 데이터베이스에 적용하고 채팅 삭제 버전을 갱신한다.
     */
    private void applyMessageDelete2(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser deleteArray = parser.getArray("Delete");
        ArrayList<Long> deleteList = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteList.add(deleteArray.getLongAt(i));
        }
        if (!ChatHelper.deleteKeys(deleteList)) {
            EventBus.getDefault().post((new BooleanResultEvent(false)));
            return;
        }
        ChatHelper.setChatDeleteVersion(currentVersion);
        this.localVersions.chatDeleteVersion = currentVersion;
        syncVersions(0);
    }

    /**
     * 내도구(MyList), 그룹(Group), 관계(Relation) 목록을 차례로 받아 모은 뒤
     * 한 번에 데이터베이스에 적용한다.
     */
    private void applyListSync(JsonParser message) {
        String listType = message.getString("Type");
        int tag = message.getInt("Tag");
        long currentKey;
        long lastKey;
        if ("MyList".equals(listType)) {
            this.lastSyncTime = message.getLong("LastVersion");
            JsonWriter myListItems2;
            JsonParser myListJson;
            myLists.clear();
            deletedKeys2.clear();
            pendingItems.clear();
            pendingItems2.clear();
            myListJson = message.getObject("MyList");
            JsonParser deleteArray = myListJson.getArray("Delete");
            for (int index = 0; index < deleteArray.getArrayLength(); index++) {
                long lMyListKey = deleteArray.getLongAt(index);
                deletedKeys2.add(lMyListKey);
            }
            JsonParser insertArray = myListJson.getArray("Insert");
            for (int index = 0; index < insertArray.getArrayLength(); ++index) {
                JsonParser item = insertArray.getObjectAt(index);
                long lMyListKey = item.getLong("MyListKey");
                String szMyListName = item.getString("MyListName");
                int nPosition = item.getInt("Position");
                NamedCount namedCount = new NamedCount();
                namedCount.setKey(lMyListKey);
                namedCount.setName(szMyListName);
                namedCount.setCount(nPosition);
                myLists.add(namedCount);
            }
            if (myLists.size() == 0) {
                if (!ChatHelper.applyMyListData(deletedKeys2, myLists,
                        pendingItems, pendingItems2)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
                ChatHelper.setMyListVersion(lastSyncTime);
                this.localVersions.myListVersion = lastSyncTime;
                syncOrganizationAndLists(tag);
            } else {
                myListItems2 = new JsonWriter();
                for (int index = 0; index < myLists.size(); ++index) {
                    JsonWriter nameCountJson = myListItems2;
                    NamedCount namedCount = myLists.get(index);
                    nameCountJson.addLong(namedCount.getKey());
                }
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getUserId());
                getMyListData.putLong("MemberKey", SessionState.getCallId());
                getMyListData.putString("Type", "Group");
                getMyListData.putInt("CurrentKey", 0);
                getMyListData.putJsonArray("MyListKey", myListItems2.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            }
        } else if ("Group".equals(listType)) {
            currentKey = message.getLong("CurrentKey");
            lastKey = message.getLong("LastKey");
            JsonParser groupArray = message.getArray("Group");
            for (int index = 0; index < groupArray.getArrayLength(); ++index) {
                JsonParser item = groupArray.getObjectAt(index);
                long lGroupKey = item.getLong("GroupKey");
                String szGroupName = item.getString("GroupName");
                JsonParser langJson = item.getObject("GroupNameLang");
                long lMyListKey = item.getLong("MyListKey");
                long lPGroupKey = item.getLong("PGroupKey");
                int nPosition = item.getInt("Position");
                LocalizedFile file = new LocalizedFile();
                file.setKey(lGroupKey);
                file.setName(szGroupName);
                file.setTranslator(langJson);
                file.setSize(lMyListKey);
                file.setLastModified(lPGroupKey);
                file.setStatus(nPosition);

                file.setDescription(ProjectUtil.buildSearchKeywords(szGroupName, langJson));

                pendingItems.add(file);
            }
            JsonWriter myListItems = new JsonWriter();
            for (int index = 0; index < myLists.size(); ++index) {
                NamedCount namedCount = myLists.get(index);
                myListItems.addLong(namedCount.getKey());
            }
            if (currentKey != lastKey) {
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getUserId());
                getMyListData.putLong("MemberKey", SessionState.getCallId());
                getMyListData.putString("Type", "Group");
                getMyListData.putLong("CurrentKey", currentKey);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            } else {
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getUserId());
                getMyListData.putLong("MemberKey", SessionState.getCallId());
                getMyListData.putString("Type", "Relation");
                getMyListData.putInt("CurrentKey", 0);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            }
        } else if ("Relation".equals(listType)) {
            currentKey = message.getLong("CurrentKey");
            lastKey = message.getLong("LastKey");
            JsonParser relationArray = message.getArray("Relation");
            for (int index = 0; index < relationArray.getArrayLength(); ++index) {
                JsonParser item = relationArray.getObjectAt(index);
                long lRelationKey = item.getLong("RelationKey");
                long lGroupKey = item.getLong("GroupKey");
                long lMemberKey = item.getLong("MemberKey");
                long lMyListKey = item.getLong("MyListKey");
                long lRankKey = item.getLong("RankKey");
                long lRoleKey = item.getLong("RoleKey");
                int nPosition = item.getInt("Position");
                RoomMemberInfo memberInfo = new RoomMemberInfo();
                memberInfo.setOwnerKey(lRelationKey);
                memberInfo.setRoomKey(lGroupKey);
                memberInfo.setMemberKey(lMemberKey);
                memberInfo.setKey(lMyListKey);
                memberInfo.setLastReadKey(lRankKey);
                memberInfo.setSendDate(lRoleKey);
                memberInfo.setLevel(nPosition);

                pendingItems2.add(memberInfo);
            }
            if (currentKey != lastKey) {
                JsonWriter myListItems = new JsonWriter();
                for (int index = 0; index < myLists.size(); ++index) {
                    NamedCount namedCount = myLists.get(index);
                    myListItems.addLong(namedCount.getKey());
                }
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getUserId());
                getMyListData.putLong("MemberKey", SessionState.getCallId());
                getMyListData.putString("Type", "Relation");
                getMyListData.putLong("CurrentKey", currentKey);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            } else {
                if (!ChatHelper.applyMyListData(deletedKeys2, myLists,
                        pendingItems, pendingItems2)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
                ChatHelper.setMyListVersion(lastSyncTime);
                this.localVersions.myListVersion = lastSyncTime;
                syncOrganizationAndLists(tag);
            }
        }
    }

    /**
     * 채팅 목록 응답을 데이터베이스에 저장하고 그 결과를 이벤트로 알린다.
     */
    private void applyMessageList(JsonParser parser) {
        int i;
        boolean bAttachFile;
        Attachment chat;
        long lChatKey;
        String szContents;
        long lEmoticonKey;
        int nLogType;
        long lMemberKey;
        long lSendDate;
        String szDirection = parser.getString("Direction");
        if (szDirection.length() == 0)
            szDirection = "Last";
        JsonParser messages = parser.getArray("List");
        long lRoomKey = parser.getLong("RoomKey");
        int nSecurity = ChatHelper.getRoom(lRoomKey).getSecurity().getCode();
        // 비밀 채팅방인 경우 회사 키, 방 키, 참여자 수로 메시지 복호화에 사용할 키와 IV를 만든다.
        SecretKeySpec key = null;
        IvParameterSpec IV = null;
        boolean bEncrypted = nSecurity == MessageSecurity.SECRET.getCode();
        int nMembers = 0;
        if (bEncrypted) {
            nMembers = ChatHelper.getRoomMembers(lRoomKey).size();
            key = CryptoHelper.deriveKey(SessionState.getUserId(), lRoomKey, nMembers);
            IV = CryptoHelper.deriveIv(SessionState.getUserId(), lRoomKey, nMembers);
        }

        ArrayList<Attachment> messageList = new ArrayList<>();
        for (i = 0; i < messages.getArrayLength(); ++i) {
            JsonParser message = messages.getObjectAt(i);
            bAttachFile = message.getBoolean("AttachFile");
            lChatKey = message.getLong("ChatKey");
            szContents = message.getString("Contents");
            lEmoticonKey = message.getLong("EmoticonKey");
            nLogType = message.getInt("LogType");
            lMemberKey = message.getLong("MemberKey");
            lSendDate = message.getLong("SendDate");
            // 비밀 채팅방인 경우 메시지 본문을 복호화한다.
            if (bEncrypted) {
                szContents = CryptoHelper.decryptBase64(key, IV, szContents);
            }
            chat = new Attachment();
            chat.setId(lChatKey);
            chat.setOwnerKey(lRoomKey);
            chat.setParentKey(lMemberKey);
            chat.setName(szContents);
            chat.setSize(lEmoticonKey);
            chat.setType(nLogType);
            chat.setPinned(bAttachFile);
            chat.setDate(lSendDate);
            if (bAttachFile) {
                JsonParser files = message.getArray("Files");
                JsonParser file = files.getObjectAt(0);
                long lFileKey = file.getLong("FileKey");
                long lPFileKey = file.getLong("PFileKey");
                String szFileName = file.getString("FileName");
                String szFilePath = file.getString("FilePath");
                long lFileSize = file.getLong("FileSize");
                String szExtension = file.getString("Extension");
                long lFileSendDate = file.getLong("SendDate");
                boolean bIsFile = file.getBoolean("IsFile");
                boolean bIsDocPreview = file.getBoolean("IsDocPreview");
                FileData data = new FileData();
                data.setFileKey(lFileKey);
                data.setPFileKey(lPFileKey);
                data.setMemberKey(lMemberKey);
                data.setType("Chat");
                data.setKey(lChatKey);
                data.setRoomKey(lRoomKey);
                data.setFileName(szFileName);
                data.setFilePath(szFilePath);
                data.setFileSize(lFileSize);
                data.setExtension(szExtension);
                data.setSendDate(lFileSendDate);
                data.setFile(bIsFile);
                data.setSharable(bIsDocPreview);
                if (!bIsFile) {
                    JsonWriter getFileData = new JsonWriter();
                    getFileData.putLong("CompanyKey", SessionState.getUserId());
                    getFileData.putLong("MemberKey", SessionState.getCallId());
                    getFileData.putLong("FileKey", lFileKey);
                    getFileData.putInt("CurrentKey", 0);
                    getFileData.putInt("Count", 100);
                    sendRequest(7001, getFileData.toJsonString());
                }
                chat.setFileData(data);
            }
            messageList.add(chat);
        }
        ChatHelper.saveChatMessages(messageList);
        if (SessionState.isReady() && szDirection.equals("Low")) {
            SessionState.setReady(false);
            szDirection = "Last";
        }

        if (SessionState.isPaused()) {
            if (messageList.size() > 0) {
                // 마지막으로 받은 채팅 이후의 목록을 이어서 요청한다.
                SessionState.addDownloadBytes(messageList.size());
                requestChatsByDirection(lRoomKey, messageList.get(messageList.size() - 1).getId(), "Low");
                EventBus.getDefault().post((new FileEvent(1L)));
                EventBus.getDefault().post(new MessageCountEvent(messageList.size()));
            } else {
                SessionState.setPaused(false);
                ChatHelper.clearRoomChat(lRoomKey, true);

                SessionState.setUploadBytes(0L);
                SessionState.resetDownloadBytes();

                EventBus.getDefault().post(new MessageCountEvent(0L));
            }
        } else {
            EventBus.getDefault().post((new MessageRangeEvent(lRoomKey, messageList.size(), szDirection)));
            EventBus.getDefault().post((new FileEvent(1L)));
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    /**
     * 쪽지 삭제 정보를 데이터베이스에 적용하고 화면 갱신 이벤트를 보낸다.
     */
    private void applyNoteDelete(JsonParser parser) {
        long lNoteKey = parser.getLong("NoteKey");
        long lNoteKeyVersion = parser.getLong("NoteVersion");
        boolean bAttachFile = parser.getBoolean("AttachFile");
        if (!ChatHelper.deleteNote(lNoteKey)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        } else {
            DateSeparatorCleaner.getInstance().removeOrphanDateSeparator(lNoteKey);

            if (SessionState.isRefreshing()) {
                if (bAttachFile) {
                    requestSentList();
                    requestReceivedList();
                }
            }
            EventBus.getDefault().post((new NoteChangedEvent(1L)));
            EventBus.getDefault().post((new FinishEvent()));
            EventBus.getDefault().post(new RefreshEvent());
        }
    }
}
