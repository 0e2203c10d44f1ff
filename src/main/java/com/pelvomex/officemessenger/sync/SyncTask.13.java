package com.pelvomex.officemessenger.sync;

import android.os.Build;
import android.util.Log;
import com.pelvomex.officemessenger.constants.MessageFilter;
import com.pelvomex.officemessenger.constants.MessageQuery;
import com.pelvomex.officemessenger.constants.MessageSearch;
import com.pelvomex.officemessenger.constants.Platform;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.data.DisconnectedEvent;
import com.pelvomex.officemessenger.projectlib.data.ErrorEvent;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;

import app.common.AndroidUtils;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.internal.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Sync connection worker. It builds JSON requests and routes decrypted replies by protocol number.
 * Each request goes out under the number that onMessage uses for its reply; for example, 7009 from
 * requestMessageSearch is routed to applyFilesWithReceivers.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String className = SyncTask.class.getName();
    private final CryptoHelper codec = new CryptoHelper();
    /**
     * One-shot latch. onClosed counts it down, so anything waiting on it is released once the
     * connection closes.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData serverVersions = new VersionData();
    private final VersionData localVersions = new VersionData();
    private final ArrayList<Long> pendingKeys = new ArrayList<Long>();

    private TcpClient connection = null;
    private boolean cancelled = false;

    /**
     * Type is "Low" when a positive file key is given and "Last" otherwise. FileKey is sent either
     * way, including 0.
     */
    public void requestMessageSearch(MessageSearch search) {
        JsonWriter w = new JsonWriter();
        // Every request in this class starts with these two keys from SessionState. List requests
        // ask for pages of 20.
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", search.getFileKey() > 0 ? "Low" : "Last");
        w.putString("SearchText", search.getSearchText());
        w.putString("Filter", search.getFilter());
        w.putLong("FileKey", search.getFileKey());

        JsonWriter arr = new JsonWriter();
        // ReceiveMembers is always sent; a null member list yields an empty array.
        if (search.getReceiveMembers() != null) {
            for (Long l : search.getReceiveMembers()) {
                arr.addLong(l);
            }
        }
        w.putJsonArray("ReceiveMembers", arr.getJsonArray());

        sendRequest(7009, w.toJsonString());
    }

    public void requestMessageInfo(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("MessageKey", messageKey);

        sendRequest(4106, w.toJsonString());
    }

    public void requestMessageDetail(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("MessageKey", messageKey);

        sendRequest(4105, w.toJsonString());
    }

    /**
     * Uses protocol 4009, as requestMessagesByDirection does. This one asks for the last 20 with
     * filter All.
     */
    public void requestRecentMessages() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("Filter", MessageFilter.All.toString());

        sendRequest(4009, w.toJsonString());
    }

    public void requestMessagesByDirection(long messageKey, String direction) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Direction");
        w.putString("Direction", direction);
        w.putLong("MessageKey", messageKey);

        sendRequest(4009, w.toJsonString());
    }

    /**
     * SearchText is left out when null, and SendMembers is left out when the list is null or
     * empty.
     */
    public void requestFilteredMessages(MessageQuery query) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Filter", query.getFilter());
        w.putString("Type", query.getType());
        w.putLong("MessageKey", query.getMessageKey());
        if (query.getSearchText() != null) {
            w.putString("SearchText", query.getSearchText());
        }
        if (query.getMembers() != null && (query.getMembers().size() > 0)) {
            JsonWriter ws = new JsonWriter();
            for (int i = 0; i < query.getMembers().size(); ++i) {
                ws.addLong(query.getMembers().get(i));
            }
            w.putJsonArray("SendMembers", ws.getJsonArray());
        }

        sendRequest(4022, w.toJsonString());
    }

    public void requestLastMessages() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(4008, w.toJsonString());
    }

    /**
     * Same body as requestLastMessages but under protocol 4004, which requestMessagesFrom also
     * uses.
     */
    public void requestLatestMessages() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(4004, w.toJsonString());
    }

    public void requestMessagesFrom(long messageKey, String direction) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Direction");

        // With no positive key and no direction, this goes out with Type "Direction" but with
        // neither Direction nor MessageKey.
        if (messageKey > 0 || !StringUtil.isNullOrEmpty(direction)) {
            w.putString("Direction", direction);
            w.putLong("MessageKey", messageKey);
        }

        sendRequest(4004, w.toJsonString());
    }

    public void requestMessageSearchByMembers(MessageQuery query) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putString("Filter", query.getFilter());
        w.putString("Type", query.getType());
        w.putLong("MessageKey", query.getMessageKey());
        if (query.getSearchText() != null) {
            w.putString("SearchText", query.getSearchText());
        }
        w.putInt("Count", 20);
        // Unlike requestFilteredMessages, an empty but non-null member list still sends an empty
        // ReceiveMembers array. Only null leaves it out.
        if (query.getMembers() != null) {
            JsonWriter ws = new JsonWriter();
            for (int i = 0; i < query.getMembers().size(); ++i) {
                ws.addLong(query.getMembers().get(i));
            }
            w.putJsonArray("ReceiveMembers", ws.getJsonArray());
        }

        sendRequest(4020, w.toJsonString());
    }

    public void requestNoteDelete(long noteKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("NoteKey", noteKey);

        sendRequest(5103, w.toJsonString());
    }

    public void requestNoteList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(5001, w.toJsonString());
    }

    public void requestNoteSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("SearchText", searchText);

        sendRequest(5002, w.toJsonString());
    }

    public void requestNoticeSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putString("SearchText", searchText);

        sendRequest(6104, w.toJsonString());
    }

    public void requestNoticeRead(long noticeKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("NoticeKey", noticeKey);

        sendRequest(6103, w.toJsonString());
    }

    public void requestNoticeList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(6003, w.toJsonString());
    }

    public void requestNoticeListSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("SearchText", searchText);

        sendRequest(6004, w.toJsonString());
    }

    public void requestReceivedList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(7005, w.toJsonString());
    }

    public void requestMessageRecall(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("MessageKey", messageKey);

        sendRequest(4204, w.toJsonString());
    }

    public void requestSendDateTag(long sendDate, int tag) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("SendDate", sendDate);
        w.putInt("Tag", tag);

        sendRequest(4200, w.toJsonString());
    }

    public void requestSentList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(7003, w.toJsonString());
    }

    public void requestRoomCreate(String roomName) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        // Each space becomes an underscore, so "Team A room" is sent as "Team_A_room". Tabs and
        // other whitespace are kept. A null name throws NullPointerException here.
        w.putString("RoomName", roomName.replaceAll(" ", "_"));

        sendRequest(10013, w.toJsonString());
    }

    /**
     * Returns false when no connection is held, as after onClosed.
     */
    public boolean isConnected() {
        // local copy: the field may be cleared by onClosed() meanwhile
        TcpClient current = connection;
        if (current == null) return false;

        return current.isConnected();
    }

    public void requestClientRegistration() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));

        sendRequest(9001, w.toJsonString());
    }

    public void requestProfileUpdate(String stateMessage, String telephone, String mobilePhone) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        // Email is not a parameter. It is read from the ProjectCache entry for getCallId.
        w.putString("Email", ProjectCache.getMember(SessionState.getCallId()).getEmail());
        w.putString("MobilePhone", mobilePhone);
        w.putString("StateMessage", stateMessage);
        w.putString("TelePhone", telephone);

        sendRequest(2211, w.toJsonString());
    }

    @Override
    public void onClosed() {
        // Released before the field is cleared, so anything waiting on the latch is let go on
        // every close.
        readyLatch.countDown();
        connection = null;
        // A cancelled task closes quietly. Any other close posts a DisconnectedEvent.
        if (!cancelled) {
            EventBus.getDefault().post(new DisconnectedEvent());
        }
    }

    public void requestUserInfo() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());

        sendRequest(2210, w.toJsonString());
    }

    @Override
    public void onMessage(final ChannelHandlerContext context, final ByteBuf buf) {
        // Copies capacity() bytes and advances the reader index of buf before decrypting.
        byte[] bs = new byte[buf.capacity()];
        buf.readBytes(bs);
        ByteBuf bb = codec.decryptWithSession(bs);
        // Decrypted header: Netty's getInt reads big-endian, with the protocol at offset 0 and the
        // result code at offset 4.
        int protocol = bb.getInt(0);
        int result = bb.getInt(4);

        if (protocol == 1000) {
            // The key length sits at offset 16 and its bytes start at offset 20. A negative length
            // or one that runs past the end is dropped without a reply. For example, a 148-byte
            // buffer accepts at most 128 key bytes.
            int length = bb.getInt(16);
            if (length < 0 || length > bb.capacity() - 20) {
                return;
            }
            byte[] bss = new byte[length];
            bb.getBytes(20, bss);
            byte[] sessionKey = codec.exchangeSessionKey(bss);
            ShortPacket packet = new ShortPacket();
            packet.setHeader(1001, 0, 0, 0);
            packet.appendBody(sessionKey);
            // The 1001 reply carrying the exchanged key is sealed with the default key. The 1002
            // login below is the first message encrypted with the session key.
            ByteBuf eb = codec.encryptWithDefaultKey(packet.toBytes());
            connection.send(eb);
        } else if (protocol == 1002) {
            JsonWriter w = new JsonWriter();
            w.putString("CompanyCode", SessionState.getUserName());
            w.putString("MemberID", SessionState.getServerAddress());
            w.putString("Password", SessionState.getAuthTokenHash());
            w.putString("Device", Platform.Android.name());
            w.putString("ClientVersion", AndroidUtils.getAppVersionName(OMMan.getAppContext()));
            w.putString("LanguageCode", ProjectUtil.getLanguageCode());
            w.putString("DeviceName", ProjectUtil.getBluetoothName());
            w.putString("DeviceModel", Build.MODEL);
            w.putString("DeviceVersion", Build.VERSION.RELEASE);
            w.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));
            ShortPacket packet = new ShortPacket();
            packet.setHeader(1002, 0, 0, 0);
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            packet.appendBody(w.toJsonString().getBytes());
            ByteBuf eb = codec.encryptWithSession(packet.toBytes());
            connection.send(eb);
        }

        // Both handshake protocols also reach this point, but no branch below matches 1000 or
        // 1002, so they end after their reply. A non-zero result drops any message without calling
        // a handler or posting an event.
        if (result != 0) {
            return;
        }
        String payload = readPayload(bb);
        JsonParser p = new JsonParser();
        // A payload that fails to parse is dropped silently and is never logged.
        if (!p.parse(payload)) {
            return;
        }
        LogHelper.logRecord("nProtocol : " + protocol + ", Result : " + result, p);

        // Protocol numbers are unique, so branch order does not matter. Numbers not listed are
        // ignored.
        if (protocol == 1003) {
            onConnected(context, p);
        } else if (protocol == 1004) {
            handleVersions(p);
        } else if (protocol == 1005) {
            handleVersionUpdate(p);
        } else if (protocol == 2000) {
            applyOrganization(p);
        } else if (protocol == 2100) {
            applyListSync(p);
        } else if (protocol == 2102) {
            applyMyListInsert(p);
        } else if (protocol == 2200) {
            handleProfileImageSync(p);
        } else if (protocol == 2201) {
            handleConfigUpdate(p);
        } else if (protocol == 2210) {
            applyProfileImage(p);
        } else if (protocol == 2211) {
            handleMemberInfoUpdate(p);
        } else if (protocol == 2301) {
            applyLinkChanges(p);
        } else if (protocol == 2302) {
            onEmoticonSync(p);
        } else if (protocol == 2310) {
            applyMessageTypeChanges(p);
        } else if (protocol == 2320) {
            applyBookmarkChanges(p);
        } else if (protocol == 2900) {
            onMemberStateSync(p);
        } else if (protocol == 2901) {
            onMemberState(p);
        } else if (protocol == 3000) {
            applyRoomSync(p);
        } else if (protocol == 3001) {
            applyRoomMemberSync(p);
        } else if (protocol == 3005) {
            applyUnreadUpdates(p);
        } else if (protocol == 3003) {
            applyFileChanges(p);
        } else if (protocol == 3004) {
            handleChatPreview(p);
        } else if (protocol == 3100) {
            applyRoomEnter(p);
        } else if (protocol == 3101) {
            applyRoomMemberJoin(p);
        } else if (protocol == 3102) {
            applyRoomMemberChat(p);
        } else if (protocol == 3103) {
            applyRoomNotiChange(p);
        } else if (protocol == 3104) {
            applyRoomRename(p);
        } else if (protocol == 3105) {
            applyRoomProfileImage(p);
        } else if (protocol == 3110) {
            applyRoomInfo(p);
        } else if (protocol == 3200) {
            applyChatInsertList(p);
        } else if (protocol == 3201) {
            applyMessageDelete2(p);
        } else if (protocol == 3202) {
            applyMessageList(p);
        } else if (protocol == 3204) {
            applyChatCount(p);
        } else if (protocol == 3210) {
            applyChatMessage(p);
        } else if (protocol == 3211) {
            handleChatMessage(p);
        } else if (protocol == 3212) {
            handleRoomMemberDelete(p);
        } else if (protocol == 3213) {
            applyChatUpdate(p);
        } else if (protocol == 4000) {
            applyInsertedMessages(p);
        } else if (protocol == 4001) {
            applyReadStatus(p);
        } else if (protocol == 4002) {
            applyChatDelete(p);
        } else if (protocol == 4003) {
            handleDelete(p);
        } else if (protocol == 4105) {
            applyMessageReceived(p);
        } else if (protocol == 4106) {
            applyMessageReadStatus(p);
        } else if (protocol == 4200) {
            handleReserveResult(p);
        } else if (protocol == 4201) {
            handleMessageReceive(p);
        } else if (protocol == 4300) {
            onMessageUnchecked(p);
        } else if (protocol == 4301) {
            onMessageChecked(p);
        } else if (protocol == 4004) {
            handleMessagePage(p);
        } else if (protocol == 4020) {
            handleLastMessages(p);
        } else if (protocol == 4009) {
            handleDirectionalMessages(p);
        } else if (protocol == 4008) {
            loadMessages(p);
        } else if (protocol == 4022) {
            handleMessageList(p);
        } else if (protocol == 4100) {
            handleNewMessage(p);
        } else if (protocol == 4101) {
            applyNewMessage(p);
        } else if (protocol == 4102) {
            applyMessageRead(p);
        } else if (protocol == 4103) {
            deleteMessage(p);
        } else if (protocol == 4107) {
            handleMessageUpdate(p);
        } else if (protocol == 4104) {
            applyMessageDelete(p);
        } else if (protocol == 4108) {
            applyMessageDeletes(p);
        } else if (protocol == 4109) {
            handleMessageDelete2(p);
        } else if (protocol == 4112) {
            handleUnreadUpdate(p);
        } else if (protocol == 4202) {
            handleMessageRefresh(p);
        } else if (protocol == 4203) {
            handleMessageDelete(p);
        } else if (protocol == 4204) {
            handleSendMessage(p);
        } else if (protocol == 5000) {
            applyNoteChanges(p);
        } else if (protocol == 5001) {
            handleNoteList(p);
        } else if (protocol == 5002) {
            applyNoteList(p);
        } else if (protocol == 5100) {
            applyNoteUpdate2(p);
        } else if (protocol == 5101) {
            applyNoteDelete(p);
        } else if (protocol == 5104) {
            handleNoteDelete(p);
        } else if (protocol == 5102) {
            applyNoteUpdate(p);
        } else if (protocol == 5103) {
            handleNoteUpdate(p);
        } else if (protocol == 6000) {
            applyNotices(p);
        } else if (protocol == 6001) {
            onVersionUpdate(p);
        } else if (protocol == 6002) {
            applyUnread(p);
        } else if (protocol == 6003) {
            onNoticeListSync(p);
        } else if (protocol == 6004) {
            onNoticeListPage(p);
        } else if (protocol == 6100) {
            onNoticeReceived(p);
        } else if (protocol == 6101) {
            onNoticeRead(p);
        } else if (protocol == 6102) {
            applyNoticeRemoval(p);
        } else if (protocol == 6103) {
            onNoticeUpdate(p);
        } else if (protocol == 6104) {
            applyUnreadCount(p);
        } else if (protocol == 6200) {
            onNoticePopup(p);
        } else if (protocol == 7000) {
            handleFileInsert(p);
        } else if (protocol == 7001) {
            handleFileListSync(p);
        } else if (protocol == 7002) {
            handleFileListWithKey(p);
        } else if (protocol == 7003) {
            applyFileDirectionWithReceivers(p);
        } else if (protocol == 7009) {
            applyFilesWithReceivers(p);
        } else if (protocol == 7005) {
            applyFileDirection(p);
        } else if (protocol == 7011) {
            applyFiles(p);
        } else if (protocol == 8100 || protocol == 8200) {
            // these protocols are received but not handled
        } else if (protocol == 8201) {
            onMemberStateUpdate(p);
        } else if (protocol == 8300) {
            onDeviceList(p);
        } else if (protocol == 8301) {
            onClientLogout(p);
        } else if (protocol == 8400) {
            onDoNotDisturbChanged(p);
        } else if (protocol == 9001) {
            // 9001 and 9002 share one handler.
            handleNotifyType(p);
        } else if (protocol == 9002) {
            handleNotifyType(p);
        } else if (protocol == 10030) {
            onDocPreviewResult(p);
        } else if (protocol == 10013) {
            handleUploadUrl(p);
        } else if (protocol == 10011 || protocol == 10012) {
            handleDownloadUrl(p);
        }
    }

    /**
     * Unlike the other list requests, this sends no Count or Type. SearchText and SendMembers
     * follow the same omission rules as requestFilteredMessages.
     */
    public void requestMessageReadList(MessageQuery query) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putString("Filter", query.getFilter());
        if (query.getSearchText() != null) {
            w.putString("SearchText", query.getSearchText());
        }
        if (query.getMembers() != null && (query.getMembers().size() > 0)) {
            JsonWriter ws = new JsonWriter();
            for (int i = 0; i < query.getMembers().size(); ++i) {
                ws.addLong(query.getMembers().get(i));
            }
            w.putJsonArray("SendMembers", ws.getJsonArray());
        }

        sendRequest(4112, w.toJsonString());
    }

    @Override
    public void onError(String message) {
        EventBus.getDefault().post(new ErrorEvent());
        Log.e(className, message);
    }

    public void requestMessageRead(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("MessageKey", messageKey);

        sendRequest(4102, w.toJsonString());
    }

    public void requestChatAttachment(long roomKey, long chatKey, boolean attachFile) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("RoomKey", roomKey);
        w.putLong("ChatKey", chatKey);
        w.putBoolean("AttachFile", attachFile);

        sendRequest(3213, w.toJsonString());
    }

    /**
     * Keys and flags are paired by index. attachFiles needs at least as many entries as
     * messageKeys, or List.get throws IndexOutOfBoundsException. An empty key list sends an empty
     * Delete array.
     */
    public void requestMessageDeleteBatch(List<Long> messageKeys, List<Boolean> attachFiles) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());

        JsonWriter arr = new JsonWriter();

        for (int i = 0; i < messageKeys.size(); ++i) {
            JsonWriter jws = new JsonWriter();
            jws.putLong("MessageKey", messageKeys.get(i));
            jws.putBoolean("AttachFile", attachFiles.get(i));

            arr.addJsonWriter(jws);
        }
        w.putJsonArray("Delete", arr.getJsonArray());

        sendRequest(4108, w.toJsonString());
    }

    public void requestChatRemove(long roomKey, long chatKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("RoomKey", roomKey);
        w.putLong("ChatKey", chatKey);

        sendRequest(3212, w.toJsonString());
    }

    public void requestMessageAttachUpdate(long messageKey, boolean attachFile) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getUserId());
        w.putLong("MemberKey", SessionState.getCallId());
        w.putLong("MessageKey", messageKey);
        w.putBoolean("AttachFile", attachFile);

        sendRequest(4103, w.toJsonString());
    }
}
