package com.pelvomex.officemessenger.sync;

import app.common.AndroidUtils;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.constants.MessageRegister;
import com.pelvomex.officemessenger.constants.Platform;
import com.pelvomex.officemessenger.constants.PresenceStatus;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ProjectSettings;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.ErrorEvent;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.NamedCount;
import com.pelvomex.officemessenger.projectlib.model.notification.NotificationSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Runnable that opens one TcpClient connection in run(). Each public request method builds a JSON
 * body that starts with CompanyKey from SessionState.getUserId() and MemberKey from
 * SessionState.getCallId(), then passes it to sendRequest with a numeric code.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
  private final String className = SyncTask.class.getName();
  /**
   * run() blocks on this latch after a successful connect, so the thread that runs the task stays
   * parked until the latch is counted down or the thread is interrupted.
   */
  private final CountDownLatch readyLatch = new CountDownLatch(1);
  private final ArrayList<Long> deletedGroupKeys = new ArrayList<>();
  private final ArrayList<Long> deletedMemberKeys = new ArrayList<>();
  private final ArrayList<Long> deletedKeys = new ArrayList<>();
  private final ArrayList<Long> pendingKeys = new ArrayList<>();
  private final ArrayList<Long> deletedKeys2 = new ArrayList<>();
  private final ArrayList<NamedCount> myLists = new ArrayList<>();
  private final ArrayList<LocalizedFile> pendingItems = new ArrayList<>();
  private TcpClient connection = null;
  private String currentTag = null;
  private int port = 0;
  private boolean cancelled = false;

  @Override
  public void run() {
    // setConnectionInfo must come first. Otherwise connect receives a null tag and port 0.
    this.connection = new TcpClient(this);
    boolean isConnected = this.connection.connect(this.currentTag, this.port);

    // A failed connect posts an ErrorEvent and returns without waiting on the latch.
    if (!isConnected) {
      EventBus.getDefault().post(new ErrorEvent());
    } else {
      try {
        this.readyLatch.await();
      } catch (InterruptedException e) {
        EventBus.getDefault().post(new ErrorEvent());
        e.printStackTrace();
      }

    }
  }

  public void setConnectionInfo(String currentTag, int port) {
    this.currentTag = currentTag;
    this.port = port;
  }

  /**
   * The memberKey parameter is sent as MessageKey. The MemberKey field always comes from
   * SessionState. This body matches setMessageChecked; only the code differs (4301 here, 4300
   * there).
   */
  public void setMessageStarred(long memberKey, boolean bool) {
    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putLong("MessageKey", memberKey);
    in.putBoolean("Check", bool);

    this.sendRequest(4301, in.toJsonString());
  }

  public void setMessageChecked(long memberKey, boolean bool) {
    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putLong("MessageKey", memberKey);
    in.putBoolean("Check", bool);

    this.sendRequest(4300, in.toJsonString());
  }

  /**
   * Asks for 20 messages relative to memberKey, sent as MessageKey, in the given direction.
   */
  public void requestMessageList(long memberKey, String paramString) {
    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putInt("Count", 20);

    in.putString("Type", "Direction");
    in.putString("Direction", paramString);
    in.putLong("MessageKey", memberKey);

    this.sendRequest(4008, in.toJsonString());
  }

  public void updateDnd() {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    // DnD comes from hasData() and DnDIM from isInitialized().
    in.putBoolean("DnD", SessionState.hasData());
    in.putBoolean("DnDIM", SessionState.isInitialized());

    this.sendRequest(8400, in.toJsonString());
  }

  /**
   * Same body as requestFileListDirected; only the code differs (7003 here, 7005 there).
   */
  public void requestFileHistory(long memberKey, String paramString) {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putInt("Count", 20);
    in.putString("Type", "Direction");
    in.putString("Direction", paramString);
    in.putLong("FileKey", memberKey);

    this.sendRequest(7003, in.toJsonString());

  }

  public void requestFileListDirected(long memberKey, String paramString) {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putInt("Count", 20);

    in.putString("Type", "Direction");

    in.putString("Direction", paramString);
    in.putLong("FileKey", memberKey);

    this.sendRequest(7005, in.toJsonString());

  }

  public void requestFileInfo(Long fileKey) {
    JsonWriter in = new JsonWriter();
    in.putLong("CompanyKey", SessionState.getUserId());
    in.putLong("MemberKey", SessionState.getCallId());
    in.putLong("FileKey", fileKey);
    this.sendRequest(10030, in.toJsonString());
  }

  public void createRoomWithMembers(int paramInt1, int paramInt2,
                                           ArrayList<Long> paramArrayList) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putInt("Tag", paramInt1);

    jsonWriterIn.putInt("RoomType", paramInt2);

    JsonWriter jw0 = new JsonWriter();

    for (int i = 0; i < paramArrayList.size(); i++) {

      jw0.addLong((Long) paramArrayList.get(i));

    }

    // Members is always sent, even as an empty array when the list is empty. A null list throws
    // NullPointerException.
    jsonWriterIn.putJsonArray("Members", jw0.getJsonArray());
    this.sendRequest(3110, jsonWriterIn.toJsonString());
  }

  public void cancel() {
    // Before run() has created the connection there is nothing to close, and cancelled stays
    // false.
    if (this.connection == null) {
      return;
    }
    this.cancelled = true;
    this.connection.disconnect();
  }

  public void exitRoom(long roomKey) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putLong("RoomKey", roomKey);

    this.sendRequest(3105, jsonWriterIn.toJsonString());
  }

  public void setRoomNotification(long roomKey, boolean noti) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putLong("RoomKey", roomKey);
    jsonWriterIn.putBoolean("Noti", noti);

    this.sendRequest(3103, jsonWriterIn.toJsonString());
  }

  public void requestNotice(long noticeKey) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putLong("NoticeKey", noticeKey);
    this.sendRequest(6101, jw.toJsonString());
  }

  public void unregisterDevice(String paramString1, String paramString2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    // The second parameter is sent as ClientUUID and the first as Device, the reverse of their
    // order in the signature.
    jsonWriterIn.putString("ClientUUID", paramString2);
    jsonWriterIn.putString("Device", paramString1);

    this.sendRequest(8301, jsonWriterIn.toJsonString());
  }

  /**
   * The memberKey parameter is sent as RoomKey, and the name goes out without the underscore
   * replacement used by renameRoom.
   */
  public void renameChatRoom(long memberKey, String paramString) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putLong("RoomKey", memberKey);
    jsonWriterIn.putString("RoomName", paramString);
    this.sendRequest(3104, jsonWriterIn.toJsonString());
  }

  public void setPresenceState(PresenceStatus paramPresenceStatus) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    // The enum constant's name() is what goes out, so renaming a PresenceStatus constant changes
    // the value the server receives.
    temp0.putString("State", paramPresenceStatus.name());

    this.sendRequest(8201, temp0.toJsonString());
  }

  public void requestDeviceList() {
    JsonWriter temp0 = new JsonWriter();
    long comp = SessionState.getUserId();
    long mem = SessionState.getCallId();
    temp0.putLong("CompanyKey", comp);
    temp0.putLong("MemberKey", mem);
    this.sendRequest(8300, temp0.toJsonString());
  }

  public void requestMessageRestore(long memberKey) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    temp0.putLong("MessageKey", memberKey);
    this.sendRequest(4202, temp0.toJsonString());
  }

  public void searchNotes(long memberKey, String paramString1, String paramString2) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    temp0.putInt("Count", 20);

    temp0.putString("Type", "Direction");
    temp0.putString("Direction", paramString1);
    temp0.putLong("NoteKey", memberKey);
    temp0.putString("SearchText", paramString2);

    this.sendRequest(5002, temp0.toJsonString());

  }

  /**
   * memberKey is sent as DeleteNoteKey. FileKeys is left out when the list is empty, and a null
   * list throws NullPointerException.
   */
  public void sendNoteWithDelete(long memberKey, String paramString1,
                                 String paramString2, ArrayList<Long> paramArrayList, int tag) {

    JsonWriter temp0 = new JsonWriter();

    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    temp0.putString("Title", paramString1);
    temp0.putString("Contents", paramString2);
    temp0.putLong("DeleteNoteKey", memberKey);
    temp0.putBoolean("Compress", true);

    temp0.putInt("Tag", tag);
    if (paramArrayList.size() > 0) {
      JsonWriter temp1 = new JsonWriter();

      for (int i = 0; i < paramArrayList.size(); i++) {

        temp1.addLong((Long) paramArrayList.get(i));
      }

      temp0.putJsonArray("FileKeys", temp1.getJsonArray());
    }
    this.sendRequest(5102, temp0.toJsonString());
  }

  public void requestNoteList(long memberKey, String paramString) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    temp0.putInt("Count", 20);
    temp0.putString("Type", "Direction");

    temp0.putString("Direction", paramString);
    temp0.putLong("NoteKey", memberKey);

    this.sendRequest(5001, temp0.toJsonString());
  }

  public void requestNoticeList(long memberKey, String paramString) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getUserId());
    temp0.putLong("MemberKey", SessionState.getCallId());
    temp0.putInt("Count", 20);
    temp0.putString("Type", "Direction");

    temp0.putString("Direction", paramString);
    temp0.putLong("NoticeKey", memberKey);

    this.sendRequest(6003, temp0.toJsonString());
  }

  public void searchNoticeList(long memberKey, String paramString1,
                               String paramString2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putInt("Count", 20);
    jsonWriterIn.putString("Type", "Direction");
    jsonWriterIn.putString("Direction", paramString1);
    jsonWriterIn.putLong("NoticeKey", memberKey);
    jsonWriterIn.putString("SearchText", paramString2);

    this.sendRequest(6004, jsonWriterIn.toJsonString());
  }

  public void registerDevice() {
    long comp = SessionState.getUserId();
    long member = SessionState.getCallId();
    // With either key still 0 the method returns silently and nothing is sent.
    if (comp == 0 || member == 0) {
      return;
    }
    NotificationSettings oSettings = ProjectSettings.getNotificationSettings();

    JsonWriter jw = new JsonWriter();
    jw.putLong("CompanyKey", comp);
    jw.putLong("MemberKey", member);
    // Device is the enum name, so renaming Platform.Android changes the value sent.
    jw.putString("Device", Platform.Android.name());
    // FirebaseInstanceId.getToken() returns null until a token has been issued, in which case
    // Token carries null.
    jw.putString("Token", FirebaseInstanceId.getInstance().getToken());
    jw.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));

      jw.putBoolean("Noti", oSettings.isNotiEnabled());
      jw.putBoolean("Chat", oSettings.isChatEnabled());
      jw.putBoolean("Message", oSettings.isMessageEnabled());

      jw.putBoolean("Notice", oSettings.isNoticeEnabled());
      jw.putBoolean("MessageRead", oSettings.isMessageReadEnabled());
      jw.putBoolean("Sound", oSettings.isSoundEnabled());

      jw.putBoolean("Vibrate", oSettings.isVibrateEnabled());
      jw.putBoolean("NotiPopup", oSettings.isNotiPopupEnabled());

      jw.putInt("NotiType", oSettings.getNotiType());


      this.sendRequest(8100, jw.toJsonString());
  }

  public void requestRoomChat(long memberKey, long paramLong2) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putLong("RoomKey", memberKey);
    jw.putLong("ChatKey", paramLong2);
    this.sendRequest(3204, jw.toJsonString());
  }

  /**
   * memberKey is the room and is sent as RoomKey; paramLong2 is the anchor sent as ChatKey.
   */
  public void requestChatsByDirection(long memberKey, long paramLong2,
                                      String paramString) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putInt("Count", 20);

    jw.putString("Type", "Direction");

    jw.putString("Direction", paramString);
    jw.putLong("ChatKey", paramLong2);
    jw.putLong("RoomKey", memberKey);

    this.sendRequest(3202, jw.toJsonString());
  }

  /**
   * Shares code 3202 with requestChatsByDirection, but uses Type "Last" and sends neither ChatKey
   * nor Direction.
   */
  public void requestLastChats(long memberKey) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putInt("Count", 20);

    jw.putString("Type", "Last");

    jw.putLong("RoomKey", memberKey);

    this.sendRequest(3202, jw.toJsonString());
  }

  public void addRoomMembers(long roomKey, ArrayList<Long> paramArrayList) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    // addRoomMembers sends LogType 10 and leaveRoom sends 11. exitRoom sends no LogType.
    jsonWriterIn.putInt("LogType", 10);
    jsonWriterIn.putLong("RoomKey", roomKey);

    JsonWriter jw0 = new JsonWriter();

    for (int i = 0; i < paramArrayList.size(); i++) {

      jw0.addLong((Long) paramArrayList.get(i));
    }

    jsonWriterIn.putJsonArray("Members", jw0.getJsonArray());

      this.sendRequest(3101, jsonWriterIn.toJsonString());
  }

  public void sendChatLog(int logTag, int roomType, ArrayList<Long> members,
                          int type, String contents, long emoticonKey, long fileKey) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putInt("Tag", logTag);

    jsonWriterIn.putInt("RoomType", roomType);

    JsonWriter jw0 = new JsonWriter();

    for (int i = 0; i < members.size(); i++) {

      jw0.addLong((Long) members.get(i));

    }

    // Members is sent even when the list is empty, as an empty array.
    jsonWriterIn.putJsonArray("Members", jw0.getJsonArray());

    JsonWriter jw1 = new JsonWriter();

    jw1.putString("Contents", contents);

    jw1.putInt("LogType", type);
    if (emoticonKey > 0)
      jw1.putLong("EmoticonKey", emoticonKey);
    // EmoticonKey and the file key are only added when positive, so 0 leaves each field out of the
    // Chat object.
    if(fileKey > 0) {
      // log type 2 carries its text in an attached file
      if (type == 2)
        jw1.putLong("LongChatFileKey", fileKey);
      else
        jw1.putLong("FileKey", fileKey);
    }

    // Unlike sendRoomChat, the chat fields are nested under a Chat object here, beside the room
    // fields.
    jsonWriterIn.putJsonObject("Chat", jw1.getJsonObject());

      this.sendRequest(3100, jsonWriterIn.toJsonString());
  }

  public void createRoom(String paramString,
                         ArrayList<String> paramArrayList) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    // replaceAll with a single space only replaces the space character, so "Team A" becomes
    // "Team_A" while tabs stay. A null name throws NullPointerException before anything is sent.
    jsonWriterIn.putString("RoomName", paramString.replaceAll(" ", "_"));

    JsonWriter jw0 = new JsonWriter();

    for (int i = 0; i < paramArrayList.size(); i++) {

      // Members arrive as strings and are parsed here. A non-numeric entry throws
      // NumberFormatException and no request is sent; "42" becomes 42.
      jw0.addLong(Long.valueOf((String) paramArrayList.get(i)));

    }

    jsonWriterIn.putJsonArray("ReceiveMembers", jw0.getJsonArray());

      this.sendRequest(10012, jsonWriterIn.toJsonString());
  }

  public void sendRoomChat(long roomKey, String paramString, int type, long emoticonKey, long fileKey) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());

    // TempChatKey is always sent as 0.
    jsonWriterIn.putInt("TempChatKey", 0);

    jsonWriterIn.putLong("RoomKey", roomKey);
    jsonWriterIn.putString("Contents", paramString);

    jsonWriterIn.putInt("LogType", type);

    if (emoticonKey > 0)
      jsonWriterIn.putLong("EmoticonKey", emoticonKey);
    if(fileKey > 0) {
      // Same file key rule as sendChatLog: log type 2 sends LongChatFileKey and any other type
      // sends FileKey, both only when fileKey is positive.
      if (type == 2)
        jsonWriterIn.putLong("LongChatFileKey", fileKey);
      else
        jsonWriterIn.putLong("FileKey", fileKey);
    }

    this.sendRequest(3210, jsonWriterIn.toJsonString());
  }

  public void updatePushSetting(long userKey, boolean paramBoolean) {
    long comp = SessionState.getUserId();
    long member = SessionState.getCallId();
    // Same guard as registerDevice: nothing is sent until both keys are non-zero.
    if (comp == 0 || member == 0) {
      return;
    }

    JsonWriter jw = new JsonWriter();
    jw.putLong("CompanyKey", comp);
    jw.putLong("MemberKey", member);
    // The userKey parameter is sent as MessageType.
    jw.putLong("MessageType", userKey);
    jw.putBoolean("Mode", paramBoolean);
    jw.putString("Token", FirebaseInstanceId.getInstance().getToken());

    this.sendRequest(8101, jw.toJsonString());
  }

  public void sendMessage(MessageRegister oMessageRegister) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putString("Contents", oMessageRegister.getContents());
    jw.putBoolean("Compress", true);

    jw.putLong("Tag", oMessageRegister.getTag());
    jw.putBoolean("Important", oMessageRegister.isImportant());
    jw.putInt("ResponseType", oMessageRegister.getResponseType());
    jw.putBoolean("Confirm", oMessageRegister.isConfirm());
    // ResponseMessageKey is only sent when ResponseType is positive; with 0 the field is absent.
    if (oMessageRegister.getResponseType() > 0)
      jw.putLong("ResponseMessageKey", oMessageRegister.getResponseMessageKey());

    // This runs before the member and file arrays are added to jw, so at the time of the call jw
    // holds only the scalar fields. Moving it below the array blocks changes what is present when
    // it is called.
    LogHelper.logEntry(jw);

    // Empty recipient, reference and file lists are left out of the body entirely rather than sent
    // as empty arrays.
    if (oMessageRegister.getReceiveMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getReceiveMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getReceiveMembers().get(i));
      }
      jw.putJsonArray("ReceiveMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getReferMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getReferMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getReferMembers().get(i));
      }
      jw.putJsonArray("ReferMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getHiddenReferMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getHiddenReferMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getHiddenReferMembers().get(i));
      }
      jw.putJsonArray("HiddenReferMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getFileKeys().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getFileKeys().size(); i++) {
        jw0.addLong(oMessageRegister.getFileKeys().get(i));
      }
      jw.putJsonArray("FileKeys", jw0.getJsonArray());
    }

    this.sendRequest(4100, jw.toJsonString());
  }

  /**
   * Builds the same body as sendMessage plus SendDate and uses code 4201. There is no LogHelper
   * call here.
   */
  public void sendMessageWithDate(MessageRegister oMessageRegister) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getUserId());
    jw.putLong("MemberKey", SessionState.getCallId());
    jw.putString("Contents", oMessageRegister.getContents());
    jw.putBoolean("Compress", true);

    jw.putLong("Tag", oMessageRegister.getTag());
    jw.putLong("SendDate", oMessageRegister.getSendDate());
    jw.putBoolean("Important", oMessageRegister.isImportant());
    jw.putInt("ResponseType", oMessageRegister.getResponseType());
    jw.putBoolean("Confirm", oMessageRegister.isConfirm());
    if (oMessageRegister.getResponseType() > 0)
      jw.putLong("ResponseMessageKey", oMessageRegister.getResponseMessageKey());

    if (oMessageRegister.getReceiveMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getReceiveMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getReceiveMembers().get(i));
      }
      jw.putJsonArray("ReceiveMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getReferMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getReferMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getReferMembers().get(i));
      }
      jw.putJsonArray("ReferMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getHiddenReferMembers().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getHiddenReferMembers().size(); i++) {
        jw0.addLong(oMessageRegister.getHiddenReferMembers().get(i));
      }
      jw.putJsonArray("HiddenReferMembers", jw0.getJsonArray());
    }

    if (oMessageRegister.getFileKeys().size() > 0) {
      JsonWriter jw0 = new JsonWriter();
      for (int i = 0; i < oMessageRegister.getFileKeys().size(); i++) {
        jw0.addLong(oMessageRegister.getFileKeys().get(i));
      }
      jw.putJsonArray("FileKeys", jw0.getJsonArray());
    }

    this.sendRequest(4201, jw.toJsonString());
  }

  public void sendNote(String paramString1, String paramString2,
                       ArrayList<Long> paramArrayList, int tag) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putString("Title", paramString1);
    jsonWriterIn.putString("Contents", paramString2);
    jsonWriterIn.putBoolean("Compress", true);

    jsonWriterIn.putInt("Tag", tag);
    // FileKeys is left out when the list is empty. Compress is always true.
    if (paramArrayList.size() > 0) {
      JsonWriter jsonWriterIn2 = new JsonWriter();

      for (int i = 0; i < paramArrayList.size(); i++) {

        jsonWriterIn2.addLong((Long) paramArrayList.get(i));
      }

      jsonWriterIn.putJsonArray("FileKeys", jsonWriterIn2.getJsonArray());
    }
      this.sendRequest(5100, jsonWriterIn.toJsonString());
  }

  /**
   * The two lists are read in parallel by index, so paramList2 must be at least as long as
   * paramList or List.get throws IndexOutOfBoundsException; extra flags are ignored. Keys [5, 9]
   * with flags [true, false] give Delete [{NoteKey:5, AttachFile:true}, {NoteKey:9,
   * AttachFile:false}]. Empty lists still send an empty Delete array.
   */
  public void deleteNotes(List<Long> paramList, List<Boolean> paramList2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());

    JsonWriter jsonWriterIn2 = new JsonWriter();

    int i = paramList.size();
    for (int j = 0; j < i; j++) {

      JsonWriter jw = new JsonWriter();
      jw.putLong("NoteKey", paramList.get(j));
      jw.putBoolean("AttachFile", paramList2.get(j));

      jsonWriterIn2.addJsonWriter(jw);
    }

    jsonWriterIn.putJsonArray("Delete", jsonWriterIn2.getJsonArray());

    this.sendRequest(5104, jsonWriterIn.toJsonString());
  }

  public void requestMessageDelete(long paramLong) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putLong("MessageKey", paramLong);

    this.sendRequest(4203, jsonWriterIn.toJsonString());
  }

  /**
   * Same pairing rule as deleteNotes: each MessageKey takes the AttachFile flag at the same index,
   * and paramList2 must not be shorter than paramList.
   */
  public void deleteMessages(List<Long> paramList, List<Boolean> paramList2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());

    JsonWriter jsonWriterIn2 = new JsonWriter();

    for (int j = 0; j < paramList.size(); j++) {

      JsonWriter jw = new JsonWriter();
      jw.putLong("MessageKey", paramList.get(j));
      jw.putBoolean("AttachFile", paramList2.get(j));

      jsonWriterIn2.addJsonWriter(jw);
    }

    jsonWriterIn.putJsonArray("Delete", jsonWriterIn2.getJsonArray());
    this.sendRequest(4109, jsonWriterIn.toJsonString());
  }

  public void renameRoom(String paramString, long paramLong) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());

    // Spaces become underscores as in createRoom. renameChatRoom sends its name unchanged.
    jsonWriterIn.putString("RoomName", paramString.replaceAll(" ", "_"));

    jsonWriterIn.putLong("RoomKey", paramLong);

    this.sendRequest(10011, jsonWriterIn.toJsonString());
  }

  public void leaveRoom(long roomKey) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getUserId());
    jsonWriterIn.putLong("MemberKey", SessionState.getCallId());
    jsonWriterIn.putLong("RoomKey", roomKey);

    jsonWriterIn.putInt("LogType", 11);

    this.sendRequest(3102, jsonWriterIn.toJsonString());
  }
}
