package com.pelvomex.officemessenger.sync;

import app.common.AndroidUtils;
import app.common.JsonWriter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.constants.Platform;
import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatMessageEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.ItemInfo;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;
import com.pelvomex.officemessenger.projectlib.model.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Applies server responses to local storage and broadcasts the results on the default EventBus.
 * serverVersions holds what the server reported and localVersions what has been applied here.
 */
class SyncTask implements Runnable, app.net.TcpClient.ConnectionListener {
  private final String className = SyncTask.class.getName();
  private final VersionData serverVersions = new VersionData();
  private final VersionData localVersions = new VersionData();
  private final ArrayList<Long> pendingKeys = new ArrayList<>();

  private void applyChatMessage(app.common.JsonParser json) {
    long chatKey     = json.getLong("ChatKey");
    long roomKey     = json.getLong("RoomKey");
    long memberKey   = json.getLong("MemberKey");
    String contents  = json.getString("Contents");
    long emoticonKey = json.getLong("EmoticonKey");
    int logType      = json.getInt("LogType");
    boolean attachFile = json.getBoolean("AttachFile");
    long sendDate    = json.getLong("SendDate");
    int unread       = json.getInt("Unread");
    int roomType     = json.getInt("RoomType");

    Attachment message = new Attachment();
    message.setId(chatKey);
    message.setOwnerKey(roomKey);
    message.setParentKey(memberKey);

    // Secret rooms deliver encrypted contents
    if (roomType == com.pelvomex.officemessenger.constants.MessageSecurity.SECRET.getCode()) {
      // The key and IV are both derived from the user id, the room key and the current local
      // member count of the room, so decryption depends on the locally stored member list for that
      // room.
      int roomMemberCount = ChatHelper.getRoomMembers(roomKey).size();
      contents = CryptoHelper.decryptBase64(CryptoHelper.deriveKey(SessionState.getUserId(), roomKey, roomMemberCount),
          CryptoHelper.deriveIv(SessionState.getUserId(), roomKey, roomMemberCount), contents);
    }

    message.setName(contents);
    message.setSize(emoticonKey);
    message.setType(logType);
    message.setPinned(attachFile);
    message.setDate(sendDate);

    FileData fileData = new FileData();
    if (attachFile) {
      app.common.JsonParser files = json.getArray("Files");
      // Only the first entry of Files is read, so a message with AttachFile set must carry at
      // least one file.
      app.common.JsonParser file = files.getObjectAt(0);

      long fileKey = file.getLong("FileKey");
      long pFileKey = file.getLong("PFileKey");
      String fileName = file.getString("FileName");
      String filePath = file.getString("FilePath");
      long fileSize = file.getLong("FileSize");
      String extension = file.getString("Extension");
      long uploadDate = file.getLong("SendDate");
      boolean isFile = file.getBoolean("IsFile");
      boolean isDocPreview = file.getBoolean("IsDocPreview");

      fileData.setFileKey(fileKey);
      fileData.setPFileKey(pFileKey);
      fileData.setMemberKey(memberKey);
      fileData.setType("Chat");
      fileData.setKey(chatKey);
      fileData.setRoomKey(roomKey);
      fileData.setFileName(fileName);
      fileData.setFilePath(filePath);
      fileData.setFileSize(fileSize);
      fileData.setExtension(extension);
      fileData.setSendDate(uploadDate);
      fileData.setFile(isFile);
      fileData.setSharable(isDocPreview);

      // Entries that are not plain files get a request 7001 for their contents, starting at
      // CurrentKey 0 with a page size of 100.
      if (!isFile) {
        JsonWriter jw = new JsonWriter();
        jw.putLong("CompanyKey", SessionState.getUserId());
        jw.putLong("MemberKey", SessionState.getCallId());
        jw.putLong("FileKey", fileKey);
        jw.putInt("CurrentKey", 0);
        jw.putInt("Count", 100);
        sendRequest(7001, jw.toJsonString());
      }

      if (SessionState.isRefreshing()) {
        FileView fileView = new FileView();
        fileView.setMemberKey(memberKey);
        fileView.setFileKey(fileKey);
        fileView.setParentFileKey(pFileKey);
        fileView.setFileName(fileName);
        fileView.setFileSize(fileSize);
        fileView.setExtension(extension);
        fileView.setFilePath(filePath);
        // SendDate arrives in seconds and FileView takes milliseconds, so 1,700,000,000 becomes
        // 1,700,000,000,000.
        fileView.setSendDate(sendDate * 1000);
        fileView.setFile(isFile);
        fileView.setReceiveMembers(ChatHelper.getRoomMembers(roomKey));

        // A new list is built so the new entry goes first, ahead of the tasks already waiting.
        ArrayList<FileView> newTaskStack = new ArrayList<>();
        newTaskStack.add(fileView);
        newTaskStack.addAll(SessionState.getWaitingTasks());
        SessionState.setWaitingTasks(newTaskStack);
      }

    }

    // This runs before the save, so the room's unread count is updated even when the save below
    // fails.
    ChatHelper.updateRoomUnread(message.getOwnerKey(), unread);

    ArrayList<Attachment> messages = new ArrayList<>();
    messages.add(message);

    boolean saved = ChatHelper.saveChatMessages(messages);
    // On a failed save, chatPreviewVersion and the last send date are left unchanged and no
    // message events are posted.
    if (!saved) {
      EventBus.getDefault().post(new BooleanResultEvent(false));
      return;
    }

    // The versions advance only after a successful save.
    ChatHelper.setLastSendDate(sendDate);
    localVersions.chatPreviewVersion = sendDate;

    EventBus.getDefault().post(new ChatMessageEvent(message, unread, fileData));
    EventBus.getDefault().post(new ChatStatusEvent(roomKey));
    EventBus.getDefault().post(new FileEvent(1L));
    EventBus.getDefault().post(new RefreshEvent());
  }

  private void applyNoteUpdate(app.common.JsonParser json) {
    long noteKey      = json.getLong("NoteKey");
    long memberKey    = json.getLong("MemberKey");
    String title      = json.getString("Title");
    String contents   = json.getString("Contents");
    long updateDate   = json.getLong("UpdateDate");
    // Files counts as present whenever the field is not null, including when it is an empty array.
    boolean hasFiles  = !json.isNull("Files");
    json.getLong("NoteVersion");
    long deleteNoteKey = json.getLong("DeleteNoteKey");
    boolean compress  = json.getBoolean("Compress");
    long tag          = json.getLong("Tag");

    ItemInfo note = new ItemInfo();
    note.setKey(noteKey);
    note.ignoreLong(memberKey);
    note.setDescription(contents);
    note.setSelected(hasFiles);
    note.setName(title);
    note.setCount(updateDate);
    note.setReadOnly(compress);

    ArrayList<FileData> attachments = new ArrayList<>();
    if (hasFiles) {
      app.common.JsonParser files = json.getArray("Files");
      for (int i = 0; i < files.getArrayLength(); i++) {
        app.common.JsonParser file = files.getObjectAt(i);

        FileData attachment = new FileData();
        long fileKey = file.getLong("FileKey");
        long pFileKey = file.getLong("PFileKey");
        String fileName = file.getString("FileName");
        String filePath = file.getString("FilePath");
        long fileSize = file.getLong("FileSize");
        String extension = file.getString("Extension");
        long uploadDate = file.getLong("SendDate");
        boolean isFile = file.getBoolean("IsFile");
        boolean isDocPreview = file.getBoolean("IsDocPreview");

        attachment.setFileKey(fileKey);
        attachment.setPFileKey(pFileKey);
        attachment.setMemberKey(memberKey);
        attachment.setType("Note");
        attachment.setKey(noteKey);
        attachment.setFileName(fileName);
        attachment.setFilePath(filePath);
        attachment.setFileSize(fileSize);
        attachment.setExtension(extension);
        attachment.setSendDate(uploadDate);
        attachment.setFile(isFile);
        attachment.setSharable(isDocPreview);
        attachments.add(attachment);

        if (!isFile) {
          JsonWriter jw = new JsonWriter();
          jw.putLong("CompanyKey", SessionState.getUserId());
          jw.putLong("MemberKey", SessionState.getCallId());
          jw.putLong("FileKey", fileKey);
          jw.putInt("CurrentKey", 0);
          jw.putInt("Count", 100);
          sendRequest(7001, jw.toJsonString());
        }

        if (SessionState.isRefreshing()) {
          FileView fileView = new FileView();
          fileView.setMemberKey(memberKey);
          fileView.setFileKey(fileKey);
          fileView.setParentFileKey(pFileKey);
          fileView.setFileName(fileName);
          fileView.setFileSize(fileSize);
          fileView.setExtension(extension);
          fileView.setFilePath(filePath);
          fileView.setSendDate(uploadDate * 1000);
          fileView.setFile(isFile);

          ArrayList<FileView> newTaskStack = new ArrayList<>();
          newTaskStack.add(fileView);
          newTaskStack.addAll(SessionState.getWaitingTasks());
          SessionState.setWaitingTasks(newTaskStack);
        }
      }
    }

    // If the note cannot be saved, nothing else happens: no pending list change, no delete and no
    // events.
    boolean saved = ChatHelper.saveNoteInfo(note, attachments);
    if (!saved) return;

    // Only while busy is the updated note put at the front of the pending list, with its own date
    // header before it.
    if (SessionState.isBusy()) {
      ArrayList<MailItem> messages = new ArrayList<>();
      MailItem item = new MailItem();
      item.setDate(updateDate * 1000);
      item.setType(ViewItemType.DATE);
      messages.add(item);

      item = new MailItem();
      item.setId(noteKey);
      item.ignoreLong(memberKey);
      item.setSubject(title);
      item.setFlagged(hasFiles);
      item.setDate(updateDate * 1000);

      // Compressed contents are decompressed before the HTML is stripped. Content and url always
      // receive the same text.
      if (compress) {
        item.setContent(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
        item.setUrl(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
      }
      else {
        item.setContent(ProjectUtil.stripHtml(contents));
        item.setUrl(ProjectUtil.stripHtml(contents));
      }
      messages.add(item);

      ArrayList<MailItem> pendingStack = new ArrayList<>(SessionState.getPendingItems());
      // Drop the duplicate date header where the two lists meet
      if (!(messages.size() == 0 || pendingStack.size() == 0)) {
        // This compares the note just added with the first pending entry, which the merge treats
        // as a date header.
        String oldDate = ChatFormatKt.formatDate(messages.get(messages.size() - 1).getDate());
        String newDate = ChatFormatKt.formatDate(pendingStack.get(0).getDate());
        if (newDate.equals(oldDate)) pendingStack.remove(0);
      }

      messages.addAll(pendingStack);
      SessionState.setPendingItems(messages);
    }

    // DeleteNoteKey is passed on every update. The updated note's hasFiles flag goes with it.
    deleteNotes(Collections.singletonList(deleteNoteKey), Collections.singletonList(hasFiles));

    EventBus.getDefault().post(new NoteChangedEvent(tag));
    EventBus.getDefault().post(new FileEvent(1L));
    EventBus.getDefault().post(new RefreshEvent());
  }

  /**
   * Sends the full set of refresh requests in this order. The events below are posted once the
   * requests are sent, without waiting for any response.
   */
  private void requestAllData(int source) {
    requestRecentMessages();
    requestLatestMessages();

    JsonWriter jw1 = new JsonWriter();
    jw1.putLong("CompanyKey", SessionState.getUserId());
    jw1.putLong("MemberKey", SessionState.getCallId());
    jw1.putInt("Count", 20);
    jw1.putString("Type", "Last");
    sendRequest(7005, jw1.toJsonString());

    JsonWriter jw2 = new JsonWriter();
    jw2.putLong("CompanyKey", SessionState.getUserId());
    jw2.putLong("MemberKey", SessionState.getCallId());
    jw2.putInt("Count", 20);
    jw2.putString("Type", "Last");
    sendRequest(7003, jw2.toJsonString());

    JsonWriter jw3 = new JsonWriter();
    jw3.putLong("CompanyKey", SessionState.getUserId());
    jw3.putLong("MemberKey", SessionState.getCallId());
    sendRequest(6002, jw3.toJsonString());

    NotificationSettings notificationSettings = ChatHelper.getNotificationSettings();
    JsonWriter jw4 = new JsonWriter();
    jw4.putLong("CompanyKey", SessionState.getUserId());
    jw4.putLong("MemberKey", SessionState.getCallId());
    jw4.putString("Device", Platform.Android.name());
    jw4.putString("Token", FirebaseInstanceId.getInstance().getToken());
    jw4.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));
    jw4.putBoolean("Noti", notificationSettings.isSound());
    jw4.putBoolean("Chat", notificationSettings.isVibration());
    jw4.putBoolean("Message", notificationSettings.isPopup());
    jw4.putBoolean("Notice", notificationSettings.isLed());
    jw4.putBoolean("MessageRead", notificationSettings.isBanner());
    jw4.putBoolean("Sound", notificationSettings.isPreview());
    jw4.putBoolean("Vibrate", notificationSettings.isAlert());
    jw4.putBoolean("NotiPopup", notificationSettings.isReply());
    jw4.putInt("NotiType", notificationSettings.getMode());
    sendRequest(8100, jw4.toJsonString());

    JsonWriter jw5 = new JsonWriter();
    jw5.putLong("CompanyKey", SessionState.getUserId());
    jw5.putLong("MemberKey", SessionState.getCallId());
    sendRequest(1006, jw5.toJsonString());

    EventBus.getDefault().post(new RefreshEvent());
    EventBus.getDefault().post(new BooleanResultEvent(true));

    // Notices are synced only for source 0.
    if (source == 0) {
      syncNotice(source);
    }
  }

  private void applyChatInsertList(app.common.JsonParser json) {
    long currentChatKey = json.getLong("CurrentChatKey");
    long lastChatKey = json.getLong("LastChatKey");

    app.common.JsonParser rows = json.getArray("Insert");
    ArrayList<Attachment> messages = new ArrayList<>();
    for (int i = 0; i < rows.getArrayLength(); i++) {
      app.common.JsonParser row = rows.getObjectAt(i);

      long chatKey = row.getLong("ChatKey");
      long roomKey = row.getLong("RoomKey");
      long memberKey = row.getLong("MemberKey");
      String contents = row.getString("Contents");
      long emoticonKey = row.getLong("EmoticonKey");
      int logType = row.getInt("LogType");
      boolean attachFile = row.getBoolean("AttachFile");
      long sendDate = row.getLong("SendDate");
      int roomType = row.getInt("RoomType");

      Attachment message = new Attachment();
      message.setId(chatKey);
      message.setOwnerKey(roomKey);
      message.setParentKey(memberKey);

      // Secret rooms deliver encrypted contents
      if (roomType == com.pelvomex.officemessenger.constants.MessageSecurity.SECRET.getCode()) {
        int roomMemberCount = ChatHelper.getRoomMembers(roomKey).size();
        contents = CryptoHelper.decryptBase64(CryptoHelper.deriveKey(SessionState.getUserId(), roomKey, roomMemberCount),
            CryptoHelper.deriveIv(SessionState.getUserId(), roomKey, roomMemberCount), contents);
      }

      message.setName(contents);
      message.setSize(emoticonKey);
      message.setType(logType);
      message.setPinned(attachFile);
      message.setDate(sendDate);

      messages.add(message);
    }

    // chatMaxKey moves to CurrentChatKey before the follow-up request, so the next page continues
    // from there.
    localVersions.chatMaxKey = currentChatKey;

    // Different keys mean more rows remain, so the next page of 100 is requested through 3200.
    // Matching keys end the paging, and version sync starts.
    if (currentChatKey != lastChatKey) {
      JsonWriter jw = new JsonWriter();
      jw.putLong("CompanyKey", SessionState.getUserId());
      jw.putLong("MemberKey", SessionState.getCallId());
      jw.putLong("LastChatKey", localVersions.chatMaxKey);
      jw.putInt("Count", 100);
      sendRequest(3200, jw.toJsonString());

      SessionState.incrementEventCount();
      SessionState.setEventCount(0);

      EventBus.getDefault().post(new RefreshEvent());
      EventBus.getDefault().post(new ChatStatusEvent(0L));
    }
    else {
      syncVersions(0);
    }

  }

  private void applyNoteList(app.common.JsonParser json) {
    String direction = json.getString("Direction");
    app.common.JsonParser rows = json.getArray("List");

    ArrayList<MailItem> messages = new ArrayList<>();
    // An empty list with an empty Direction clears the stored list. An empty list with a Direction
    // falls through to the empty check below and posts 0 instead.
    if (rows.getArrayLength() == 0 && direction.length() == 0) {
      SessionState.setFailedItems(messages);
      EventBus.getDefault().post(new NoteChangedEvent(1L));
      return;
    }

    // Date headers are inserted until an item falls within the recent range
    boolean dateMark = true;
    // Zero means no header has been written yet, which forces a header before the first item.
    long date = 0;
    for (int i = 0; i < rows.getArrayLength(); i++) {
      app.common.JsonParser row = rows.getObjectAt(i);

      long noteKey       = row.getLong("NoteKey");
      long memberKey     = row.getLong("MemberKey");
      String title       = row.getString("Title");
      String contents    = row.getString("Contents");
      boolean attachFile = row.getBoolean("AttachFile");
      // UpdateDate is in seconds and is scaled to milliseconds for display.
      long sendDate      = row.getLong("UpdateDate") * 1000;

      MailItem item = new MailItem();
      if (dateMark) {
        String oldDate = ProjectUtil.formatMessageDate(date);
        String newDate = ProjectUtil.formatMessageDate(sendDate);

        // A new header is added whenever the formatted day differs from the last header's day.
        if (date == 0 || !oldDate.equalsIgnoreCase(newDate)) {
          item.setDate(sendDate);
          item.setType(ViewItemType.DATE);
          messages.add(item);

          date = sendDate;
        }

        // This check runs after the header step, so the first item within the last week still gets
        // its header. Items after it get none.
        if (ProjectUtil.isWithinLastWeek(sendDate)) {
          dateMark = false;
        }

      }

      item = new MailItem();
      item.setId(noteKey);
      item.ignoreLong(memberKey);
      item.setSubject(title);
      item.setContent(contents);
      item.setUrl(contents);
      item.setFlagged(attachFile);
      item.setDate(sendDate);

      messages.add(item);
    }

    // Every row adds at least one item, so this list is empty only when the server sent no rows
    // and a Direction was given.
    if (messages.size() == 0) {
      EventBus.getDefault().post(new NoteChangedEvent(0L));
      return;
    }

    // "Low" appends an older page after the stored list and drops the page's leading header if it
    // shows the same day as the last stored item. "High" puts a newer page in front and drops the
    // stored list's leading header instead. Any other Direction replaces the list.
    if (direction.equals("Low")) {
      ArrayList<MailItem> stack = new ArrayList<>(SessionState.getFailedItems());
      if (!(messages.size() == 0 || stack.size() == 0)) {

        String oldDate = ChatFormatKt.formatDate(stack.get(stack.size() - 1).getDate());
        String newDate = ChatFormatKt.formatDate(messages.get(0).getDate());
        if (newDate.equals(oldDate)) messages.remove(0);
      }

      stack.addAll(messages);
      SessionState.setFailedItems(stack);
      EventBus.getDefault().post(new NoteChangedEvent(1L));
    }
    else if (direction.equals("High")) {
      ArrayList<MailItem> stack = new ArrayList<>(SessionState.getFailedItems());
      if (!(messages.size() == 0 || stack.size() == 0)) {
        String oldDate = ChatFormatKt.formatDate(messages.get(messages.size() - 1).getDate());
        String newDate = ChatFormatKt.formatDate(stack.get(0).getDate());
        if (newDate.equals(oldDate)) stack.remove(0);
      }

      messages.addAll(stack);
      SessionState.setFailedItems(messages);
      EventBus.getDefault().post(new NoteChangedEvent(1L));
    }
    else {
      SessionState.setFailedItems(messages);
      EventBus.getDefault().post(new NoteChangedEvent(1L));
    }
  }

  /**
   * Runs in two passes. The first pass sets fileSync, requests files from fileMaxKey in pages of
   * 100 and returns. Later calls store fileDeleteVersion and continue. This method never clears
   * the flag.
   */
  private void syncFiles(int source) {
    if (!serverVersions.fileSync) {
      serverVersions.fileSync = true;

      JsonWriter jw = new JsonWriter();
      jw.putLong("CompanyKey", SessionState.getUserId());
      jw.putLong("MemberKey", SessionState.getCallId());
      jw.putLong("FileKey", localVersions.fileMaxKey);
      jw.putInt("Count", 100);
      sendRequest(7000, jw.toJsonString());

      return;
    }

    ChatHelper.setFileDeleteVersion(serverVersions.fileDeleteVersion);
    SessionState.setStartTime(serverVersions.fileDeleteVersion);

    // Source 0 goes on to request all data. Other sources only trigger a refresh.
    if (source == 0) {
      requestAllData(source);
    }
    else {
      EventBus.getDefault().post(new RefreshEvent());
    }
  }

  private void applyChatCount(app.common.JsonParser json) {
    long count = json.getLong("Count");
    long roomKey = json.getLong("RoomKey");
    long chatKey = json.getLong("ChatKey");

    // A count of zero marks the room read and needs no fetch.
    if (count == 0) {
      ChatHelper.markRoomRead(roomKey, true);
      EventBus.getDefault().post(new ChatCountEvent(0L));
    }
    else {
      // A non-zero count pauses the session, stores the count as the upload total and resets the
      // download total before fetching.
      SessionState.setPaused(true);
      SessionState.setUploadBytes(count);
      SessionState.resetDownloadBytes();

      // A positive ChatKey fetches chats in the "Low" direction from that key. Otherwise the last
      // chats of the room are requested.
      if (chatKey > 0) {
        requestChatsByDirection(roomKey, chatKey, "Low");
      }
      else {
        requestLastChats(roomKey);
      }

      EventBus.getDefault().post(new RefreshEvent());
    }
  }

}
