package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatMessageEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.FinishEvent;
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomMemberRemovedEvent;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.ItemInfo;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.net.TcpClient;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class SyncTask implements Runnable, TcpClient.ConnectionListener {

    private final String className = SyncTask.class.getName();

    /** 서버 측 버전. */
    private final VersionData serverVersions = new VersionData();

    /** 로컬 측 버전. */
    private final VersionData localVersions = new VersionData();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();

    // ═══════════════════════════════════════════════════════════════
    //  채팅 미리보기 응답 처리
    // ═══════════════════════════════════════════════════════════════
    private void handleChatPreview(JsonParser json)
    {
        long currentVersion = json.getLong("CurrentVersion");
        long lastVersion = json.getLong("LastVersion");

        JsonParser updateObject = json.getArray("Update");

        ArrayList<Attachment> chatLogList = new ArrayList<>();
        for (int i = 0; i < updateObject.getArrayLength(); i++) {
            JsonParser item = updateObject.getObjectAt(i);

            long chatKey = item.getLong("ChatKey");
            long roomKey = item.getLong("RoomKey");
            long memberKey = item.getLong("MemberKey");

            String contents = item.getString("Contents");
            long emoticonKey = item.getLong("EmoticonKey");
            int logType = item.getInt("LogType");
            boolean attachFile = item.getBoolean("AttachFile");
            long sendDate = item.getLong("SendDate");
            int roomType = item.getInt("RoomType");

            Attachment attachment = new Attachment();
            attachment.setId(chatKey);                            // 메시지 고유 키
            attachment.setOwnerKey(roomKey);                      // 소속 방 키
            attachment.setParentKey(memberKey);                   // 발신자 번호

            // 보안 방 메시지는 복호화
            if (roomType == MessageSecurity.SECRET.getCode())
            {
                int memberCount = ChatHelper.getRoomMembers(roomKey).size();
                String roomKeyHex = CryptoHelper.deriveKey(SessionState.getUserId(), roomKey, memberCount);
                String aesIv = CryptoHelper.deriveIv(SessionState.getUserId(), roomKey, memberCount);
                contents = CryptoHelper.decryptBase64(roomKeyHex, aesIv, contents);
            }

            attachment.setName(contents);                           // 메시지 본문
            attachment.setSize(emoticonKey);                      // 이모티콘 키
            attachment.setType(logType);                          // 로그 타입

            attachment.setPinned(attachFile);                     // 첨부 여부

            attachment.setDate(sendDate);                         // 발송 날짜

            chatLogList.add(attachment);
        }

        if (!ChatHelper.saveChats(chatLogList)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // 채팅 미리보기 버전 갱신
        ChatHelper.saveChatVersion(currentVersion);
        localVersions.chatPreviewVersion = currentVersion;

        // LastVersion에 도달하지 않은 경우 다음 페이지 요청
        if (currentVersion != lastVersion)
        {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("ChatPreviewVersion", currentVersion);
            req.putInt("Count", 100);         // 요청 건수 100건
            sendRequest(3004, req.toJsonString());
        }
        else {
            syncVersions(0);   // 다음 동기화 단계로
        }
    }


    // ═══════════════════════════════════════════════════════════════
    //  노트 삭제 응답 처리
    // ═══════════════════════════════════════════════════════════════
    private void handleNoteDelete(JsonParser json)
    {
        JsonParser deleteObject = json.getArray("Delete");
        boolean isFileDelete = false;

        for (int i = 0; i < deleteObject.getArrayLength(); i++)
        {
            long noteKey = deleteObject.getObjectAt(i).getLong("NoteKey");

            // 첨부 파일이 있던 노트가 하나라도 있으면 플래그 설정
            boolean attachFile = deleteObject.getObjectAt(i).getBooleanOrDefault("AttachFile", false);
            if (attachFile)
                isFileDelete = true;

            DateSeparatorCleaner.getInstance().removeOrphanDateSeparator(noteKey);
        }

        // 첨부 파일이 있던 노트가 삭제된 경우 목록 재요청
        if (SessionState.isRefreshing() && isFileDelete) {
            requestSentList();
            requestReceivedList();
        }

        EventBus.getDefault().post(new NoteChangedEvent(1L));
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new FinishEvent());
        EventBus.getDefault().post(new RefreshEvent());
    }


    // ═══════════════════════════════════════════════════════════════
    //  채팅방 멤버 삭제 응답 처리
    // ═══════════════════════════════════════════════════════════════
    private void handleRoomMemberDelete(JsonParser json) {
        long chatKey = json.getLong("ChatKey");
        long roomKey = json.getLong("RoomKey");
        long memberKey = json.getLong("MemberKey");
        long roomMemberKey = json.getLong("RoomMemberKey");

        MessageVersionData vr = new MessageVersionData();
        vr.setMinVersion(memberKey);    // minVersion  = memberKey
        vr.setMaxVersion(roomKey);      // maxVersion  = roomKey
        vr.setDeleteVersion(chatKey);   // deleteVersion = chatKey
        vr.setCurrentVersion(roomMemberKey);
        ChatHelper.saveRoomMember(vr);

        // 자신이 나간 경우 방의 미읽음 개수 초기화
        if (memberKey == SessionState.getCallId()) {
            ChatRoomState roomState = new ChatRoomState();
            roomState.setRoomKey(roomKey);
            roomState.setUnreadCount(0);
            ChatHelper.saveRoomState(roomState);
        }

        EventBus.getDefault().post(new RoomMemberRemovedEvent(roomKey, memberKey, chatKey));
        EventBus.getDefault().post(new RoomAvatarChangedEvent(roomKey));
        EventBus.getDefault().post(new RefreshEvent());
    }


    // ═══════════════════════════════════════════════════════════════
    //  노트 단건 수신/수정 응답 처리
    //  노트 정보와 첨부 파일 목록을 로컬 DB에 저장합니다.
    // ═══════════════════════════════════════════════════════════════
    private void handleNoteUpdate(JsonParser json) {
        long noteKey = json.getLong("NoteKey");
        long memberKey = json.getLong("MemberKey");
        String title = json.getString("Title");
        String contents = json.getString("Contents");
        long updateDate = json.getLong("UpdateDate");
        boolean attachFile = json.getBoolean("AttachFile");
        boolean compress = json.getBoolean("Compress");

        ItemInfo item = new ItemInfo();
        item.setKey(noteKey);             // 노트 고유 키
        item.ignoreLong(memberKey);      // 작성자 멤버 키
        item.setDescription(contents);    // 본문 내용
        item.setSelected(attachFile);     // 첨부 파일 포함 여부
        item.setReadOnly(compress);       // 압축 여부
        item.setName(title);              // 노트 제목
        item.setCount(updateDate);        // 최종 수정 일시

        ArrayList<FileData> fileDataList = new ArrayList<>();

        // 첨부 파일 목록 처리
        if (attachFile) {
            JsonParser fileArray = json.getArray("Files");
            for (int i = 0; i < fileArray.getArrayLength(); i++) {
                JsonParser fileObj = fileArray.getObjectAt(i);
                FileData fileData = new FileData();

                long fileKey = fileObj.getLong("FileKey");
                long parentKey = fileObj.getLong("PFileKey");
                String fileName = fileObj.getString("FileName");
                String filePath = fileObj.getString("FilePath");
                long fileSize = fileObj.getLong("FileSize");
                String extension = fileObj.getString("Extension");
                long sendDate = fileObj.getLong("SendDate");
                boolean isFile = fileObj.getBoolean("IsFile");
                boolean isDocPreview = fileObj.getBoolean("IsDocPreview");

                fileData.setFileKey(fileKey);           // 파일 고유 키
                fileData.setPFileKey(parentKey);        // 부모 파일 키
                fileData.setMemberKey(memberKey);       // 노트 작성자 멤버 키
                fileData.setType("Note");
                fileData.setKey(noteKey);               // 소속 노트 키

                fileData.setFileName(fileName);         // 파일명
                fileData.setFilePath(filePath);         // 파일 경로
                fileData.setFileSize(fileSize);         // 파일 크기
                fileData.setExtension(extension);       // 확장자

                fileData.setSendDate(sendDate);         // 전송 일시
                fileData.setFile(isFile);               // 파일 여부
                fileData.setSharable(isDocPreview);     // 문서 미리보기 가능 여부

                fileDataList.add(fileData);

                // 파일이 아닌 항목은 FileKey로 하위 목록 요청
                if (!isFile) {
                    JsonWriter req = new JsonWriter();
                    req.putLong("CompanyKey", SessionState.getUserId());
                    req.putLong("MemberKey", SessionState.getCallId());
                    req.putLong("FileKey", fileKey);
                    req.putInt("CurrentKey", 0);      // 처음부터
                    req.putInt("Count", 100);         // 요청 건수 100건
                    sendRequest(7001, req.toJsonString());
                }
            }
        }

        // 노트 본문 및 첨부 파일 저장
        if (!ChatHelper.saveNoteWithFiles(item, fileDataList)) {
            return;
        }

        EventBus.getDefault().post(new NoteChangedEvent(0L));
    }


    // ═══════════════════════════════════════════════════════════════
    //  개별 채팅 메시지 수신 처리
    // ═══════════════════════════════════════════════════════════════
    private void handleChatMessage(JsonParser json)
    {
        long chatKey = json.getLong("ChatKey");         // 메시지 키
        long roomKey = json.getLong("RoomKey");         // 방 키
        long memberKey = json.getLong("MemberKey");     // 발신자 멤버 키
        String contents      = json.getString("Contents");     // 채팅 본문 내용
        long emoticonKey     = json.getLong("EmoticonKey");    // 이모티콘 키
        int logType          = json.getInt("LogType");         // 메시지 유형
        boolean attachFile = json.getBoolean("AttachFile");   // 첨부 여부
        long sendDate        = json.getLong("SendDate");       // 발송 일시 (초)
        int unread = json.getInt("Unread");                   // 미읽음 개수
        int roomType = json.getInt("RoomType");               // 방 유형

        Attachment attachment = new Attachment();
        attachment.setId(chatKey);                            // 메시지 고유 키
        attachment.setOwnerKey(roomKey);                      // 소속 방 키
        attachment.setParentKey(memberKey);                   // 발신자 번호

        // 보안 방 메시지는 복호화
        if (roomType == MessageSecurity.SECRET.getCode()) {
            int memberCount = ChatHelper.getRoomMembers(roomKey).size();
            String roomKeyHex = CryptoHelper.deriveKey(SessionState.getUserId(), roomKey, memberCount);
            String aesIv = CryptoHelper.deriveIv(SessionState.getUserId(), roomKey, memberCount);
            contents = CryptoHelper.decryptBase64(roomKeyHex, aesIv, contents);
        }

        attachment.setName(contents);                         // 메시지 본문
        attachment.setSize(emoticonKey);                      // 이모티콘 키
        attachment.setType(logType);                          // 로그 유형
        attachment.setPinned(attachFile);                     // 첨부 파일 여부
        attachment.setDate(sendDate);                         // 전송 일시

        FileData fileData = new FileData();
        if (attachFile) {
            // 첨부 정보는 Files 배열의 첫 항목
            JsonParser chatFiles = json.getArray("Files");
            JsonParser fileObj = chatFiles.getObjectAt(0);

            long cFileKey    = fileObj.getLong("FileKey");
            long cParentKey  = fileObj.getLong("PFileKey");
            String cFileName = fileObj.getString("FileName");
            String cFilePath = fileObj.getString("FilePath");
            long cFileSize   = fileObj.getLong("FileSize");
            String cExtension= fileObj.getString("Extension");
            long cSendDate   = fileObj.getLong("SendDate");
            boolean cIsFile  = fileObj.getBoolean("IsFile");
            boolean cIsDoc   = fileObj.getBoolean("IsDocPreview");

            fileData.setFileKey(cFileKey);             // 파일 고유 키
            fileData.setPFileKey(cParentKey);          // 부모 파일 키
            fileData.setMemberKey(memberKey);          // 채팅 작성자 멤버 키
            fileData.setType("Chat");
            fileData.setKey(chatKey);                  // 소속 채팅 키
            fileData.setRoomKey(roomKey);              // 채팅방 고유 키

            fileData.setFileName(cFileName);           // 파일명
            fileData.setFilePath(cFilePath);           // 파일 경로
            fileData.setFileSize(cFileSize);           // 파일 크기
            fileData.setExtension(cExtension);         // 확장자

            fileData.setSendDate(cSendDate);           // 전송 일시
            fileData.setFile(cIsFile);                 // 파일 여부
            fileData.setSharable(cIsDoc);              // 미리보기 가능 여부

            // 파일이 아닌 항목은 FileKey로 하위 목록 요청
            if (!cIsFile) {
                JsonWriter req = new JsonWriter();
                req.putLong("CompanyKey", SessionState.getUserId());
                req.putLong("MemberKey", SessionState.getCallId());
                req.putLong("FileKey", cFileKey);
                req.putInt("CurrentKey", 0);      // 처음부터
                req.putInt("Count", 100);         // 요청 건수 100건
                sendRequest(7001, req.toJsonString());
            }

            // 새 파일을 기존 목록 앞에 추가
            if (SessionState.isRefreshing()) {
                FileView fv = new FileView();
                fv.setMemberKey(memberKey);
                fv.setFileKey(cFileKey);
                fv.setParentFileKey(cParentKey);
                fv.setFileName(cFileName);
                fv.setFileSize(cFileSize);
                fv.setExtension(cExtension);
                fv.setFilePath(cFilePath);
                fv.setSendDate(1000L * sendDate);             // ms 단위
                fv.setFile(cIsFile);
                ArrayList<FileView> newTasks = new ArrayList<>();
                newTasks.add(fv);
                newTasks.addAll(SessionState.getActiveTasks());
                SessionState.setActiveTasks(newTasks);
            }
        }

        // 방 미읽음 개수 갱신
        ChatHelper.setRoomUnread(attachment.getOwnerKey(), unread);


        ArrayList<Attachment> chatLogList = new ArrayList<>();
        chatLogList.add(attachment);

        if (!ChatHelper.saveChats(chatLogList)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // 채팅 미리보기 버전 갱신
        ChatHelper.saveChatVersion(sendDate);
        localVersions.chatPreviewVersion = sendDate;

        EventBus.getDefault().post(new ChatMessageEvent(attachment, unread, fileData));
        EventBus.getDefault().post(new ChatStatusEvent(roomKey));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // 보안 방은 본문 대신 고정 문구로 알림
        if (roomType == MessageSecurity.SECRET.getCode()) {
            String notiTitle = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
            NotificationHelper.notifyChatMessage(false, roomKey, memberKey, ProjectCache.getMemberName(memberKey), notiTitle, emoticonKey, attachFile, MessageSecurity.SECRET);
        }
        else {
            NotificationHelper.notifyChatMessage(false, roomKey, memberKey, ProjectCache.getMemberName(memberKey), contents, emoticonKey, attachFile, MessageSecurity.NORMAL);
        }

    }


    // ═══════════════════════════════════════════════════════════════
    //  노트 목록 응답 처리
    //  Direction에 따라 기존 목록의 뒤나 앞에 붙이거나 목록을 교체합니다.
    // ═══════════════════════════════════════════════════════════════
    private void handleNoteList(JsonParser json)
    {
        String direction = json.getString("Direction"); // 조회 방향 ("Low" | "High")
        JsonParser listObject = json.getArray("List"); // 목록 배열

        long preDate = 0;
        boolean enabled = true;
        ArrayList<MailItem> items = new ArrayList<>();

        for (int i = 0; i < listObject.getArrayLength(); i++)
        {
            JsonParser item = listObject.getObjectAt(i);

            long noteKey = item.getLong("NoteKey");             // 노트 고유 키
            long memberKey = item.getLong("MemberKey");       // 노트 작성자 멤버 키
            String title = item.getString("Title");             // 노트 제목
            String contents = item.getString("Contents");       // 노트 본문 내용
            boolean attachFile = item.getBoolean("AttachFile");   // 첨부 파일 유무
            long updateDate = item.getLong("UpdateDate") * 1000;   // 최종 수정 일시 (초 → ms 변환)

            MailItem mailItem = new MailItem();

            // 날짜가 바뀌는 곳에 날짜 구분선 삽입
            if (enabled)
            {
                String dateStr1 = ProjectUtil.getDateString(preDate);
                String dateStr2 = ProjectUtil.getDateString(updateDate);

                if (preDate == 0 || !dateStr1.equalsIgnoreCase(dateStr2)) {
                    mailItem.setDate(updateDate);
                    mailItem.setType(ViewItemType.DATE); // 날짜 구분선(DATE) 타입
                    items.add(mailItem);
                    preDate = updateDate;

                }

                if (ProjectUtil.isWithinLastWeek(updateDate)) {
                    enabled = false; // 이후 항목에는 날짜 구분선을 넣지 않음
                }
            }

            MailItem note = new MailItem();
            note.setId(noteKey);           // 노트 고유 ID
            note.ignoreLong(memberKey);     // 작성자 멤버 키
            note.setSubject(title);         // 제목 설정
            note.setContent(contents);      // 본문 설정
            note.setUrl(contents);          // 본문과 같은 값
            note.setFlagged(attachFile);    // 첨부 파일 유무
            note.setDate(updateDate);       // 수정 시간 설정
            items.add(note);
        }

        if (items.size() == 0)
        {
            SessionState.setBusy(true);

            EventBus.getDefault().post(new NoteChangedEvent(0L));
            
            return;
        }
        else if (direction.equals("Low"))
        {
            // 기존 목록 뒤에 새 목록 붙이기
            ArrayList<MailItem> list = new ArrayList<>(SessionState.getPendingItems());

            if (items.size() != 0) {
                // 기존 목록 마지막 항목과 새 목록 첫 항목의 날짜가 같으면 첫 항목(중복 구분선) 제거
                String dateStr1 = ChatFormatKt.formatDate(list.get(list.size() - 1).getDate());
                String dateStr2 = ChatFormatKt.formatDate(items.get(0).getDate());

                if (dateStr2.equals(dateStr1)) {
                    items.remove(0);
                }
            }

            list.addAll(items);

            SessionState.setPendingItems(list);

            EventBus.getDefault().post(new NoteChangedEvent(1L));
         
        }
        else if (direction.equals("High"))
        {
            // 새 목록 뒤에 기존 목록 붙이기
            ArrayList<MailItem> list = new ArrayList<>(SessionState.getPendingItems());

            if (items.size() != 0) {
                // 새 목록 마지막 항목과 기존 목록 첫 항목의 날짜가 같으면 기존 첫 항목(중복 구분선) 제거
                String dateStr1 = ChatFormatKt.formatDate(items.get(items.size() - 1).getDate());
                String dateStr2 = ChatFormatKt.formatDate(list.get(0).getDate());

                if (dateStr2.equals(dateStr1)) {
                    list.remove(0);
                }
            }

            items.addAll(list);

            SessionState.setPendingItems(items);

            EventBus.getDefault().post(new NoteChangedEvent(1L));
        
        }
        else
        {
            // 목록 교체
            SessionState.setPendingItems(items);

            EventBus.getDefault().post(new NoteChangedEvent(-1L));
        }

        SessionState.setBusy(true);
    }


    // ═══════════════════════════════════════════════════════════════
    //  데이터 동기화 순차 파이프라인
    //  서버 버전과 로컬 버전을 차례로 비교하여 한 번에 하나의 요청만 보냅니다.
    //
    //  ── 동기화 순서 ──
    //  1. roomListVersion
    //  2. roomMemberVersion
    //  3. unreadSync (한 번만)
    //  4. chatPreviewVersion
    //  5. roomProfileImageVersion
    //  6. chatSync
    //  7. chatDeleteVersion
    //  8. 모든 단계 완료
    // ═══════════════════════════════════════════════════════════════
    private void syncVersions(int tag) {
        // ─ 1단계: 채팅방 목록 버전 비교 ─
        if (serverVersions.roomListVersion > localVersions.roomListVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("RoomListVersion", localVersions.roomListVersion);
            req.putInt("Count", 100);
            sendRequest(3000, req.toJsonString());
            return;
        }

        // ─ 2단계: 채팅방 멤버 목록 버전 비교 ─
        if (serverVersions.roomMemberVersion > localVersions.roomMemberVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("RoomMemberVersion", localVersions.roomMemberVersion);
            req.putInt("Count", 100);
            sendRequest(3001, req.toJsonString());
            return;
        }

        // ─ 3단계: 한 번만 실행 (unreadSync 플래그로 중복 방지) ─
        if (!serverVersions.unreadSync) {
            serverVersions.unreadSync = true;

            ChatHelper.resetRoomSync();

            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putInt("CurrentKey", 0);      // 처음부터 조회
            req.putInt("Count", 100);
            sendRequest(3005, req.toJsonString());
            return;
        }

        // ─ 4단계: 채팅 미리보기 버전 비교 ─
        if (serverVersions.chatPreviewVersion > localVersions.chatPreviewVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("ChatPreviewVersion", localVersions.chatPreviewVersion);
            req.putInt("Count", 100);
            req.putInt("Tag", tag);
            sendRequest(3004, req.toJsonString());
            return;
        }

        // ─ 5단계: 채팅방 프로필 이미지 버전 비교 ─
        if (serverVersions.roomProfileImageVersion > localVersions.roomProfileImageVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("RoomProfileImageVersion", localVersions.roomProfileImageVersion);
            req.putInt("Count", 100);
            req.putInt("Tag", tag);
            sendRequest(3003, req.toJsonString());
            return;
        }

        // ─ 6단계: 채팅 데이터 동기화 ─
        if (serverVersions.chatSync) {
            serverVersions.chatSync = true;
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("LastChatKey", localVersions.chatMaxKey);
            req.putInt("Count", 100);
            sendRequest(3200, req.toJsonString());
            return;
        }

        // ─ 7단계: 삭제된 채팅 메시지 반영 ─
        if (serverVersions.chatDeleteVersion > localVersions.chatDeleteVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getUserId());
            req.putLong("MemberKey", SessionState.getCallId());
            req.putLong("ChatDeleteVersion", localVersions.chatDeleteVersion);
            req.putInt("Count", 100);
            sendRequest(3201, req.toJsonString());
            return;
        }

        // ─ 8단계: 모든 동기화 완료 ─
        if (tag == 0) {
            requestAllData(tag);
        } else {
            EventBus.getDefault().post(new RefreshEvent());
        }

        EventBus.getDefault().post(new ChatStatusEvent(0L));
    }


}
