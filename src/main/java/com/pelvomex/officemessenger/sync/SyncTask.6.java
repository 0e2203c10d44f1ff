package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.UrlConfig;
import com.pelvomex.officemessenger.projectlib.data.DownloadUrl;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * This task applies server responses to local storage and session state and tells listeners
 * through EventBus. It keeps one set of versions reported by the server and one read from local
 * storage, and sync requests are driven by comparing the two.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {

    private final String tag = SyncTask.class.getName();
    /**
     * Filled from the server's version response and from push updates.
     */
    private final VersionData serverVersions = new VersionData();
    /**
     * Filled from ChatHelper and SessionState and updated whenever stored data advances.
     */
    private final VersionData localVersions = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<>();

    /** 메시지 삭제 버전을 적용한다. */
    private void handleDelete(JsonParser json) {
        long nMessageDeleteCurrent = json.getLong("CurrentVersion");
        long lMessageDeleteRead = json.getLong("LastVersion");

        JsonParser jsonDelete = json.getArray("Delete");
        ArrayList<Long> msgKey = new ArrayList<Long>();
        // An empty Delete array still calls deleteMessages with an empty list. If that returns
        // true, the version advances.
        for (int nI = 0; nI < jsonDelete.length(); nI++) {
            msgKey.add(jsonDelete.getLongAt(nI));
        }

        boolean bResult = ChatHelper.deleteMessages(msgKey);
        // On failure the receive-delete version is not advanced, so the stored version stays at
        // its old value. The BooleanResultEvent(false) is the only signal to listeners.
        if (bResult == false) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        // The stored version and the in-memory copy are updated together, so later comparisons in
        // this task match what is stored.
        ChatHelper.setMessageReceiveDeleteVersion(nMessageDeleteCurrent);
        localVersions.messageReceiveDeleteVersion = nMessageDeleteCurrent;

        syncMessages(0);
    }

    /** 버전정보를 비교하고 필요한 데이터를 동기화한다. */
    private void handleVersionUpdate(JsonParser json) {
        String strType = json.getString("Type");

        if ("Organization".equals(strType)) {
            // The server's organization versions are stored before the sync call so it can compare
            // them with the local ones.
            serverVersions.organizationGroupVersion = json.getLong("OrganizationGroupVersion");
            serverVersions.organizationMemberVersion = json.getLong("OrganizationMemberVersion");
            serverVersions.organizationRankVersion = json.getLong("OrganizationRankVersion");
            serverVersions.organizationRoleVersion = json.getLong("OrganizationRoleVersion");
            serverVersions.organizationRelationVersion = json.getLong("OrganizationRelationVersion");
            syncOrganizationAndLists(1);
        } else if ("MemberProfileImage".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            // Each request sends the local version and asks for up to 100 entries per page.
            jsonSend.putLong("MemberProfileImageVersion", localVersions.memberProfileImageVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(2200, jsonSend.toJsonString());
        } else if ("RoomProfileImage".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putLong("RoomProfileImageVersion", localVersions.roomProfileImageVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(3003, jsonSend.toJsonString());
        } else if ("MemberPolicy".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putInt("Tag", 1);
            sendRequest(2201, jsonSend.toJsonString());
        } else if ("MyList".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putString("Type", "MyList");
            jsonSend.putLong("MyListVersion", localVersions.myListVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(2100, jsonSend.toJsonString());
        } else if ("FileDeleteVersion".equals(strType)) {
            serverVersions.fileDeleteVersion = json.getLong("FileDeleteVersion");
            // The server value goes into both stores with no comparison, so a lower server value
            // also replaces the local one.
            ChatHelper.setFileDeleteVersion(serverVersions.fileDeleteVersion);
            SessionState.setFileDeleteVersion(serverVersions.fileDeleteVersion);
        } else if ("NoticePopupVersion".equals(strType)) {
            serverVersions.noticePopupVersion = json.getLong("NoticePopupVersion");
            localVersions.noticePopupVersion = SessionState.getEndTime();
            // The local side of this comparison is the session end time, not a stored version. A
            // notice sync runs only when the server value is later.
            if (serverVersions.noticePopupVersion > localVersions.noticePopupVersion) {
                syncNotice(1);
            }
        } else if ("Emoticon".equals(strType)) {
            serverVersions.emoticonVersion = json.getLong("EmoticonVersion");
            // A request is sent only when the server version is strictly newer.
            if (serverVersions.emoticonVersion > localVersions.emoticonVersion) {
                JsonWriter jsonSend = new JsonWriter();
                jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
                jsonSend.putLong("MemberKey", SessionState.getMemberKey());
                jsonSend.putLong("EmoticonVersion", localVersions.emoticonVersion);
                jsonSend.putInt("Tag", 1);
                sendRequest(2302, jsonSend.toJsonString());
            }
        }
    }

    /** 버전 응답을 서버/로컬 버전에 반영한다. */
    private void handleVersions(JsonParser json) {
        serverVersions.organizationGroupVersion = json.getLong("OrganizationGroupVersion");
        serverVersions.organizationMemberVersion = json.getLong("OrganizationMemberVersion");
        serverVersions.organizationRankVersion = json.getLong("OrganizationRankVersion");
        serverVersions.organizationRoleVersion = json.getLong("OrganizationRoleVersion");
        serverVersions.organizationRelationVersion = json.getLong("OrganizationRelationVersion");
        serverVersions.myListVersion = json.getLong("MyListVersion");
        serverVersions.memberProfileImageVersion = json.getLong("MemberProfileImageVersion");
        serverVersions.roomListVersion = json.getLong("RoomListVersion");
        serverVersions.roomMemberVersion = json.getLong("RoomMemberVersion");
        serverVersions.roomUpdated = false;
        serverVersions.roomProfileImageVersion = json.getLong("RoomProfileImageVersion");
        serverVersions.chatUpdated = false;
        // Chat, message and file versions and their updated flags are set to 0 or false here, not
        // read from the response. Only the local copies below carry stored values for these.
        serverVersions.chatVersion = 0;
        serverVersions.chatDeleteVersion = json.getLong("ChatDeleteVersion");
        serverVersions.chatPreviewVersion = json.getLong("ChatPreviewVersion");
        serverVersions.messageUpdated = false;
        serverVersions.messageVersion = 0;
        serverVersions.messageReadVersion = json.getLong("MessageReadVersion");
        serverVersions.messageDeleteVersion = json.getLong("MessageDeleteVersion");
        serverVersions.messageReceiveDeleteVersion = json.getLong("MessageReceiveDeleteVersion");
        serverVersions.noteVersion = json.getLong("NoteVersion");
        serverVersions.noticeVersion = json.getLong("NoticeVersion");
        serverVersions.noticeReadVersion = json.getLong("NoticeReadVersion");
        serverVersions.fileUpdated = false;
        serverVersions.fileVersion = 0;
        serverVersions.fileDeleteVersion = json.getLong("FileDeleteVersion");
        serverVersions.noticePopupVersion = json.getLong("NoticePopupVersion");
        serverVersions.messageMinVersion = json.getLong("MessageMinVersion");
        serverVersions.chatMinVersion = json.getLong("ChatMinVersion");
        serverVersions.resetVersion = json.getLong("ResetVersion");
        serverVersions.emoticonVersion = json.getLong("EmoticonVersion");

        // The reset check runs before any local version is read. After clearAllDatabases, the
        // ChatHelper reads below therefore see the cleared store rather than the old numbers. The
        // new resetVersion is saved right after the wipe, so the same server value never clears
        // the databases twice.
        localVersions.resetVersion = ChatHelper.getResetVersion();
        if (serverVersions.resetVersion > localVersions.resetVersion) {
            LogHelper.logDebug("clear all databases ");
            ChatHelper.clearAllDatabases();
            ChatHelper.setResetVersion(serverVersions.resetVersion);
            localVersions.resetVersion = serverVersions.resetVersion;
        }

        // Trimming by minimum version also comes before messageVersion and chatVersion are loaded.
        // Those reads then reflect only the rows left after clearMessages or clearChats. A clear
        // runs only when the server minimum is strictly greater than the local one.
        localVersions.messageMinVersion = ChatHelper.getMessageMinVersion();
        localVersions.chatMinVersion = ChatHelper.getChatMinVersion();
        LogHelper.logDebug("m_stServerVersion ::" + serverVersions.toString());
        LogHelper.logDebug("m_stLocalVersion ::" + localVersions.toString());
        if (serverVersions.messageMinVersion > localVersions.messageMinVersion) {
            LogHelper.logDebug("clear Message ");
            ChatHelper.clearMessages(serverVersions.messageMinVersion);
            ChatHelper.setMessageMinVersion(serverVersions.messageMinVersion);
            localVersions.messageMinVersion = serverVersions.messageMinVersion;
        }
        if (serverVersions.chatMinVersion > localVersions.chatMinVersion) {
            LogHelper.logDebug("clear chat ");
            ChatHelper.clearChats(serverVersions.chatMinVersion);
            ChatHelper.setChatMinVersion(serverVersions.chatMinVersion);
            localVersions.chatMinVersion = serverVersions.chatMinVersion;
        }
        localVersions.organizationGroupVersion = ChatHelper.getOrganizationGroupVersion();
        localVersions.organizationMemberVersion = ChatHelper.getOrganizationMemberVersion();
        localVersions.organizationRankVersion = ChatHelper.getOrganizationRankVersion();
        localVersions.organizationRoleVersion = ChatHelper.getOrganizationRoleVersion();
        localVersions.organizationRelationVersion = ChatHelper.getOrganizationRelationVersion();
        localVersions.myListVersion = ChatHelper.getMyListVersion();
        localVersions.memberProfileImageVersion = ChatHelper.getMemberProfileImageVersion();
        localVersions.roomListVersion = ChatHelper.getRoomListVersion();
        localVersions.roomMemberVersion = ChatHelper.getRoomMemberVersion();
        localVersions.roomUpdated = false;
        localVersions.roomProfileImageVersion = ChatHelper.getRoomProfileImageVersion();
        localVersions.chatUpdated = false;
        localVersions.chatVersion = ChatHelper.getChatVersion();
        // When the local chat delete version is 0, it is seeded from the server. A fresh store
        // then starts at the server's current delete point instead of at zero. A nonzero local
        // value is never overwritten here.
        if (ChatHelper.getChatDeleteVersion() == 0) {
            if (serverVersions.chatDeleteVersion > 0) {
                ChatHelper.setChatDeleteVersion(serverVersions.chatDeleteVersion);
            }
        }
        localVersions.chatDeleteVersion = ChatHelper.getChatDeleteVersion();
        localVersions.chatPreviewVersion = ChatHelper.getChatPreviewVersion();
        localVersions.messageUpdated = false;
        localVersions.messageVersion = ChatHelper.getMessageVersion();
        localVersions.messageReadVersion = ChatHelper.getMessageReadVersion();
        localVersions.messageDeleteVersion = ChatHelper.getMessageDeleteVersion();
        localVersions.messageReceiveDeleteVersion = ChatHelper.getMessageReceiveDeleteVersion();
        localVersions.noteVersion = ChatHelper.getNoteVersion();
        localVersions.noticeVersion = ChatHelper.getNoticeVersion();
        localVersions.noticeReadVersion = ChatHelper.getNoticeReadVersion();
        localVersions.fileUpdated = false;
        localVersions.fileVersion = ChatHelper.getFileVersion();
        localVersions.noticePopupVersion = SessionState.getEndTime();
        localVersions.emoticonVersion = ChatHelper.getEmoticonVersion();

        ChatHelper.setFileDeleteVersion(serverVersions.fileDeleteVersion);
        SessionState.setFileDeleteVersion(serverVersions.fileDeleteVersion);

        // This runs last, after both version sets are filled. The argument is 0 here and 1 when
        // the call comes from an Organization update.
        syncOrganizationAndLists(0);
    }

    /** 메시지 목록 응답을 반영한다. */
    private void handleMessageList(JsonParser json) {
        int nMessageReserveCount = json.getInt("MessageReserveCount");
        String strFilter = json.getString("Filter");
        String strType = json.getString("Type");
        long nMessageLastKey = json.getLong("LastKey");

        JsonParser jsonList = json.getArray("List");
        if (json.isNull("Unread") == false) {
            SessionState.setUnreadCount(json.getInt("Unread"));
        }

        ArrayList<MessageView> arrItem = new ArrayList<>();
        // An empty "Last" page clears the stored list and still posts 1, so listeners show an
        // empty list. Empty pages of any other type fall through and post 0 below.
        if (jsonList.length() == 0 && strType.equals("Last")) {
            SessionState.setMessageList(arrItem);
            EventBus.getDefault().post(new MessageListEvent(1L));
            return;
        }

        long nPrevLow = 0;
        boolean isLow = true;
        for (int nI = 0; nI < jsonList.length(); nI++) {
            JsonParser jsonItem = jsonList.getObjectAt(nI);
            long nMessageKey = jsonItem.getLong("MessageKey");
            String strMessage = jsonItem.getString("Contents");
            boolean bExFile = jsonItem.getBoolean("AttachFile");
            boolean bExBookmark = jsonItem.getBoolean("Bookmark");
            // SendDate arrives in seconds and is turned into milliseconds. For example, 1700000000
            // becomes 1700000000000.
            long nMessageDate = jsonItem.getLong("SendDate") * 1000;
            long nSendMemberKey = jsonItem.getLong("SendMemberKey");
            boolean bRead = jsonItem.getBoolean("Read");
            boolean bImportant = jsonItem.getBoolean("Important");
            int MessageType = jsonItem.getInt("Type");
            int nResponseType = jsonItem.getInt("ResponseType");

            MessageView stView = new MessageView();
            // This builds day separator rows. One is added before the first message, because
            // nPrevLow starts at 0, and another whenever the formatted day changes. Once
            // isDateCutoff is true for a message, no separators are added for the rest of the
            // page, but messages still are.
            if (isLow) {
                String strPrevDate = ProjectUtil.formatDate(nPrevLow);
                String strLocalDate = ProjectUtil.formatDate(nMessageDate);
                if (nPrevLow == 0 || !strPrevDate.equalsIgnoreCase(strLocalDate)) {
                    stView.setSendDate(nMessageDate);
                    stView.setType((PushType.DATE));
                    arrItem.add(stView);
                    nPrevLow = nMessageDate;
                }

                if (ProjectUtil.isDateCutoff(nMessageDate)) {
                    isLow = false;
                }
            }

            stView = new MessageView();
            stView.setMessageKey(nMessageKey);
            stView.setContents(strMessage);
            stView.setAttachFile(bExFile);
            stView.setBookmark(bExBookmark);
            stView.setDisplayText(strMessage);
            stView.setSendDate(nMessageDate);
            stView.setImportant(bImportant);
            stView.setResponseType(nResponseType);
            // This value is replaced by setRead(bRead) further down.
            stView.setRead(true);
            stView.setType(PushType.lookup.fromValue(MessageType));
            stView.setSendMemberKey(nSendMemberKey);
            stView.setRead(bRead);

            arrItem.add(stView);
        }

        // The row list can only be empty here if the page had no items, because every item adds at
        // least one row.
        if (arrItem.size() == 0) {
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }

        // "Low" pages are appended after the stored list. If the new page starts on the same day
        // as the last stored row, its first row is dropped so that day is not headed twice; that
        // first row is always a day separator. This assumes the stored list already holds at least
        // one row.
        if (strType.equals("Low")) {
            ArrayList<MessageView> arrDefault = new ArrayList<>(SessionState.getMessageList());

            if (arrItem.size() != 0) {
                String strCompareBefore = ProjectUtil.formatDate(arrDefault.get(arrDefault.size() - 1).getSendDate());
                String strCompare = ProjectUtil.formatDate(arrItem.get(0).getSendDate());
                if (strCompare.equals(strCompareBefore)) {
                    arrItem.remove(0);
                }
            }

            arrDefault.addAll(arrItem);

            SessionState.setMessageList(arrDefault);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            SessionState.setMessageList(arrItem);

            // A count of zero or less is stored as 0.
            if (nMessageReserveCount > 0) {
                SessionState.setMessageReserveCount(nMessageReserveCount);
            } else {
                SessionState.setMessageReserveCount(0);
            }

            EventBus.getDefault().post(new MessageListEvent(1L));
        }
    }

    /** 방향별 메시지 목록을 받아 반영한다. */
    private void handleDirectionalMessages(JsonParser json) {
        String director = json.getString("Direction");
        JsonParser list = json.getArray("List");
        if (json.isNull("Unread") == false) {
            SessionState.setUnreadCount(json.getInt("Unread"));
        }

        ArrayList<MessageView> messageViews = new ArrayList<>();

        long msgDate = 0;
        boolean isLow = true;
        for (int nI = 0; nI < list.length(); nI++) {
            JsonParser jsonItem = list.getObjectAt(nI);
            long nMessageKey = jsonItem.getLong("MessageKey");
            String strMessage = jsonItem.getString("Contents");
            boolean bExFile = jsonItem.getBoolean("AttachFile");
            boolean bExBookmark = jsonItem.getBoolean("Bookmark");
            long nMessageDate = jsonItem.getLong("SendDate") * 1000;

            long nSendMemberKey = jsonItem.getLong("SendMemberKey");
            boolean bRead = jsonItem.getBoolean("Read");
            int MessageType = jsonItem.getInt("Type");
            boolean bImportant = jsonItem.getBoolean("Important");
            int nResponseType = jsonItem.getInt("ResponseType");

            MessageView uiMessage = new MessageView();
            if (isLow) {
                String localDate = ProjectUtil.formatDate(msgDate);
                String serverDate = ProjectUtil.formatDate(nMessageDate);
                if (msgDate == 0 || !localDate.equalsIgnoreCase(serverDate)) {
                    uiMessage.setSendDate(nMessageDate);
                    uiMessage.setType((PushType.DATE));
                    messageViews.add(uiMessage);
                    msgDate = nMessageDate;
                }

                if (ProjectUtil.isDateCutoff(nMessageDate)) {
                    isLow = false;
                }
            }

            uiMessage = new MessageView();
            uiMessage.setMessageKey(nMessageKey);
            uiMessage.setContents(strMessage);
            uiMessage.setAttachFile(bExFile);
            uiMessage.setBookmark(bExBookmark);
            uiMessage.setDisplayText(strMessage);
            uiMessage.setSendDate(nMessageDate);
            uiMessage.setRead(true);

            uiMessage.setType(PushType.lookup.fromValue(MessageType));
            uiMessage.setSendMemberKey(nSendMemberKey);
            uiMessage.setImportant(bImportant);
            uiMessage.setResponseType(nResponseType);
            uiMessage.setRead(bRead);

            messageViews.add(uiMessage);
        }

        // An empty page leaves the stored direction list unchanged and posts 0.
        if (messageViews.size() == 0) {
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }

        // "Low" pages are appended and the first new row is dropped on a same-day match, as in
        // handleMessageList. This assumes the stored direction list is not empty.
        if (director.equals("Low")) {
            ArrayList<MessageView> previousList = new ArrayList<>(SessionState.getDirectionMessageList());

            if (messageViews.size() != 0) {
                String strDate = ProjectUtil.formatDate(previousList.get(previousList.size() - 1).getSendDate());
                String strLocalDate = ProjectUtil.formatDate(messageViews.get(0).getSendDate());
                if (strLocalDate.equals(strDate)) {
                    messageViews.remove(0);
                }
            }

            previousList.addAll(messageViews);

            SessionState.setDirectionMessageList(previousList);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else if (director.equals("High")) {
            ArrayList<MessageView> previousList = new ArrayList<>(SessionState.getDirectionMessageList());

            if (messageViews.size() != 0) {
                String strDate = ChatFormatKt.formatDate(messageViews.get(messageViews.size() - 1).getSendDate());
                String strLocalDate = ChatFormatKt.formatDate(previousList.get(0).getSendDate());
                if (strLocalDate.equals(strDate)) {
                    previousList.remove(0);
                }
            }

            messageViews.addAll(previousList);

            SessionState.setDirectionMessageList(messageViews);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            SessionState.setDirectionMessageList(messageViews);
            EventBus.getDefault().post(new MessageListEvent(1L));
        }
        // This is posted only for non-empty pages, since the empty case has already returned.
        EventBus.getDefault().post(new RefreshEvent());
    }

    /** URL 응답 결과를 이벤트로 전달한다. */
    private void handleUploadUrl(JsonParser json) {
        // Result is false when the field is missing.
        boolean result = json.optBoolean("Result", false);
        String strUrl = json.getString("Url");

        EventBus.getDefault().post(new DownloadUrl(result, strUrl));
    }

    /** 서버 저장 후 메시지 및 파일 정보를 반영한다. */
    private void handleSendMessage(JsonParser json) {
        long nMessageKey = json.getLong("MessageKey");
        long nMemberKey = json.getLong("MemberKey");
        String strMessage = json.getString("Contents");
        // This date is stored as received, while the list handlers multiply SendDate by 1000.
        long nMessageDate = json.getLong("SendDate");
        boolean bAttatchFile = json.getBoolean("AttachFile");
        long nTag = json.getLong("Tag");
        boolean bCompress = json.getBoolean("Compress");
        // Receive, refer and hidden refer members are kept in three separate lists, each filled in
        // server order. A missing member array is read through the same getArray call for all
        // three.
        ArrayList<Long> arrayListReceiveMember = new ArrayList<>();

        JsonParser jsonReceiveMember = json.getArray("ReceiveMembers");
        for (int nI = 0; nI < jsonReceiveMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonReceiveMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListReceiveMember.add(nKey);
        }

        ArrayList<Long> arrayListReferMember = new ArrayList<>();
        JsonParser jsonReferMember = json.getArray("ReferMembers");
        for (int nI = 0; nI < jsonReferMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonReferMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListReferMember.add(nKey);
        }

        ArrayList<Long> arrayListHiddenReferMember = new ArrayList<>();
        JsonParser jsonHiddenReferMember = json.getArray("HiddenReferMembers");
        for (int nI = 0; nI < jsonHiddenReferMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonHiddenReferMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListHiddenReferMember.add(nKey);
        }

        Folder stFolder = new Folder();
        stFolder.setMessageKey(nMessageKey);
        stFolder.setMemberKey(nMemberKey);
        stFolder.setContents(strMessage);
        stFolder.setAttachFile(bAttatchFile);
        stFolder.setSendDate(nMessageDate);
        stFolder.setReceiveMembers(arrayListReceiveMember);
        stFolder.setReferMembers(arrayListReferMember);
        stFolder.setHiddenReferMembers(arrayListHiddenReferMember);
        stFolder.setCompress(bCompress);

        ArrayList<FileData> arrayFileData = new ArrayList<>();
        // The Files array is read only when AttachFile is true; otherwise the message is saved
        // with an empty file list.
        if (bAttatchFile) {
            JsonParser jsonReceiveFile = json.getArray("Files");
            for (int nK = 0; nK < jsonReceiveFile.length(); nK++) {
                JsonParser jsonFileItem = jsonReceiveFile.getObjectAt(nK);

                FileData stFileData = new FileData();
                long nFileKey = jsonFileItem.getLong("FileKey");

                long nPFileKey = jsonFileItem.getLong("PFileKey");
                String strFileName = jsonFileItem.getString("FileName");
                String strFilePath = jsonFileItem.getString("FilePath");
                long nLength = jsonFileItem.getLong("FileSize");
                String strExtension = jsonFileItem.getString("Extension");
                long lSendDate = jsonFileItem.getLong("SendDate");
                boolean bIsFIle = jsonFileItem.getBoolean("IsFile");
                boolean bIsDocPreview = jsonFileItem.getBoolean("IsDocPreview");

                stFileData.setFileKey(nFileKey);
                stFileData.setParentFileKey(nPFileKey);
                stFileData.setMemberKey(nMemberKey);

                stFileData.setOwnerType("Message");
                stFileData.setMessageKey(nMessageKey);
                stFileData.setFileName(strFileName);
                stFileData.setFilePath(strFilePath);
                stFileData.setFileSize(nLength);
                stFileData.setExtension(strExtension);
                stFileData.setSendDate(lSendDate);
                stFileData.setFile(bIsFIle);
                stFileData.setDocPreview(bIsDocPreview);
                arrayFileData.add(stFileData);

                // 폴더인 경우 하위 파일 목록을 요청한다.
                if (bIsFIle == false) {
                    JsonWriter jsonSend = new JsonWriter();
                    jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
                    jsonSend.putLong("MemberKey", SessionState.getMemberKey());
                    jsonSend.putLong("FileKey", nFileKey);
                    // The child listing starts from key 0 with pages of 100. One request goes out
                    // for each folder while the message is being parsed. This happens before
                    // saveMessage, so the request is sent even if the save fails.
                    jsonSend.putInt("CurrentKey", 0);
                    jsonSend.putInt("Count", 100);
                    sendRequest(7002, jsonSend.toJsonString());
                }
            }
        }

        boolean bResult = ChatHelper.saveMessage(stFolder, arrayFileData);
        // A failed save posts no event, so listeners are not told to refresh for this message.
        if (bResult == false) {
            return;
        }

        EventBus.getDefault().post(new MessageListEvent(0L));
    }

    /** URL 응답 결과를 이벤트로 전달한다. */
    private void handleDownloadUrl(JsonParser json) {
        // Result is false when the field is missing. The event type differs from the one in
        // handleUploadUrl.
        boolean result = json.optBoolean("Result", false);
        String strUrl = json.getString("Url");

        EventBus.getDefault().post(new UrlConfig(result, strUrl));
    }
}
