/*
 * Serves one chat-socket client from the shared in-memory store. onPacket counts each packet's
 * protocol and lets only a 1002 login through until it succeeds. After that, answer routes each
 * request to a handler that reads or changes the store and returns a reply (sent back under the
 * same protocol with status 0), pushes to other connections, or both. Every handler runs inside
 * synchronized(store), as does the scheduled reserved-message task, so the store, each company's
 * online map (member key to live connections) and member state change under one lock. The static
 * helpers let callers without a connection send the same pushes.
 */
package com.pelvomex.officemessenger.stubserver;

import app.common.JsonParser;

import com.pelvomex.officemessenger.stubserver.ServerStore.Company;
import com.pelvomex.officemessenger.stubserver.ServerStore.Member;
import com.pelvomex.officemessenger.stubserver.ServerStore.Message;
import com.pelvomex.officemessenger.stubserver.ServerStore.MyList;
import com.pelvomex.officemessenger.stubserver.ServerStore.Page;
import com.pelvomex.officemessenger.stubserver.ServerStore.Room;
import com.pelvomex.officemessenger.stubserver.ServerStore.RoomMember;
import com.pelvomex.officemessenger.stubserver.ServerStore.Row;
import com.pelvomex.officemessenger.stubserver.ServerStore.Session;
import com.pelvomex.officemessenger.stubserver.ServerStore.StoredFile;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;

/**
 * Chat-server side of one client: the 1002 login (answered with 1003 and the 1004 version list),
 * then every request of the client's login sync chain, each answered from the store.
 */
final class ChatConnection extends ServerConnection {
    /**
     * Set together by login; member stays null until a login passes, and onPacket uses that null
     * to refuse everything else. requestElsewhere sets company and member only, leaving session
     * null.
     */
    private Company company;
    private Member member;
    private Session session;
    /**
     * Both stay empty until login. They are compared against other connections in login's
     * duplicate-device check, in the 8300 online flag and in logOutDevice.
     */
    private String clientUuid = "";
    private String device = "";
    /**
     * Written as every device record's IP at login.
     */
    private static final String HOST_IP = "127.0.0.1";

    ChatConnection(ServerStore store) {
        super(store);
    }

    /**
     * The per-protocol count in store.requests goes up for every packet, refused ones included,
     * before the login check.
     */
    @Override
    void onPacket(int protocol, ByteBuf packet) throws JSONException {
        JsonParser p = json(packet);
        synchronized (store) {
            store.requests.merge(protocol, 1, Integer::sum);
            if (protocol == 1002) {
                login(p);
                return;
            }
            if (member == null) {
                // nothing but the login before 1003
                context.close();
                return;
            }
            // A null reply sends nothing: the handlers that return null have already pushed what
            // the clients need, or the request has no reply.
            JSONObject reply = answer(protocol, p);
            if (reply != null) {
                sendJson(protocol, 0, reply);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // A connection that never logged in has a null member and touches nothing in the store.
        synchronized (store) {
            if (member != null) {
                List<ChatConnection> mine = company.online.get(member.key);
                if (mine != null) {
                    // Only when the member's last connection goes does the state change. For
                    // example, with presence "Online" it becomes "Logout", and with presence
                    // "Task" it becomes "Task_Disconnect".
                    mine.remove(this);
                    if (mine.isEmpty()) {
                        member.state = presenceState(member, "Logout");
                    }
                }
                // session is non-null here because login sets it together with member.
                store.sessions.remove(session.uuid);
            }
        }
        super.channelInactive(ctx);
    }

    // ---------------------------------------------------------------------------------------------

    private void login(JsonParser p) throws JSONException {
        // The company is matched by CompanyCode; if several companies share a code, the last one
        // in iteration order wins.
        Company c = null;
        for (Company candidate : store.companies.values()) {
            if (candidate.code.equals(p.getString("CompanyCode"))) {
                c = candidate;
            }
        }
        Member m = c == null ? null : c.memberById(p.getString("MemberID"));
        // The stored password is passed through ServerStore.hash and compared with the sent
        // Password ignoring case. An unknown company, an unknown member and a wrong password all
        // get the same status-1 reply and a closed channel.
        if (m == null || !ServerStore.hash(m.password).equalsIgnoreCase(p.getString("Password"))) {
            // the client drops a non-zero status; the closed socket sends it back to the HTTP login
            sendJson(1003, 1, new JSONObject());
            context.close();
            return;
        }
        // the same kind of device logged in elsewhere: that one is logged out as a duplicate (9002 type 1)
        for (ChatConnection other : c.online.getOrDefault(m.key, new ArrayList<>())) {
            if (!other.clientUuid.equals(p.getString("ClientUUID")) && other.device.equals(p.getString("Device"))) {
                other.sendJson(9002, 0, obj("Type", 1));
            }
        }
        // The connection state is set only after the credentials pass, so onPacket's member null
        // check holds until this point.
        company = c;
        member = m;
        device = p.getString("Device");
        session = new Session(UUID.randomUUID().toString(), c.key, m.key);
        store.sessions.put(session.uuid, session);
        // A member may hold several connections at once, one per device.
        c.online.computeIfAbsent(m.key, k -> new ArrayList<>()).add(this);
        // The device state is "Mobile" only for a Device of exactly "Android" and "PC" for any
        // other value. presenceState then folds in a chosen presence.
        member.state = presenceState(member, "Android".equals(p.getString("Device")) ? "Mobile" : "PC");
        clientUuid = p.getString("ClientUUID");
        // The record keyed by ClientUUID is created on the first login and kept across logins, and
        // each login overwrites its fields. This local JSONObject shadows the String field device
        // assigned above.
        JSONObject device = device(clientUuid);
        for (String name : new String[] {"Device", "ClientVersion", "LanguageCode", "DeviceName", "DeviceModel",
                "DeviceVersion", "ClientUUID"}) {
            device.put(name, p.getString(name));
        }
        device.put("UpdateDate", ServerStore.now());
        device.put("IP", HOST_IP);
        device.put("Name", p.getString("DeviceName"));

        // The 1003 reply carries the keys, the new session UUID and the heartbeat period, and the
        // 1004 version list follows on the same channel.
        sendJson(1003, 0, obj("CompanyKey", c.key, "MemberKey", m.key, "UUID", session.uuid,
                "Heartbeat", HEARTBEAT_SECONDS));
        sendJson(1004, 0, versions());
        // Every reserved message of the company, from any sender, gets a scheduled check. Each
        // check runs deliverDue, which sends all due messages, not only the one scheduled.
        for (Message reserved : c.messages) {
            if (reserved.reserved) {
                deliverAtItsDate(reserved);
            }
        }
    }

    private JSONObject device(String clientUuid) {
        // computeIfAbsent means that looking up an unknown UUID creates an empty record. A 9001
        // for an unknown device therefore leaves a record that holds only InUse false.
        return member.devices.computeIfAbsent(clientUuid, k -> new JSONObject());
    }

    /** The 1004 version list: for each sync kind, the newest version this member can fetch. */
    JSONObject versions() throws JSONException {
        // Kinds whose content depends on the member (my lists, rooms, chats) are computed for this
        // member; the organization tables and emoticons take their table's version.
        long me = member.key;
        JSONObject v = new JSONObject();
        v.put("OrganizationGroupVersion", company.groups.version());
        v.put("OrganizationMemberVersion", company.members.version());
        v.put("OrganizationRankVersion", company.ranks.version());
        v.put("OrganizationRoleVersion", company.roles.version());
        v.put("OrganizationRelationVersion", company.relations.version());
        v.put("MyListVersion", store.myListVersion(company, me));
        v.put("MemberProfileImageVersion", ServerStore.maxVersion(store.profileImages(company)));
        v.put("RoomListVersion", ServerStore.maxVersion(store.roomList(company, me)));
        v.put("RoomMemberVersion", ServerStore.maxVersion(store.roomMembers(company, me)));
        v.put("RoomProfileImageVersion", ServerStore.maxVersion(store.roomProfiles(company, me)));
        v.put("ChatDeleteVersion", ServerStore.maxVersion(store.chatDeletes(company, me)));
        v.put("ChatPreviewVersion", ServerStore.maxVersion(store.chatPreviews(company, me)));
        v.put("EmoticonVersion", company.emoticons.version());
        v.put("NoticePopupVersion", company.noticePopupVersion);
        v.put("NoticeVersion", ServerStore.maxVersion(store.noticeChanges(company)));
        // kinds this server keeps no history for: nothing to fetch, nothing to reset or trim
        for (String name : new String[] {"MessageReadVersion", "MessageDeleteVersion", "MessageReceiveDeleteVersion",
                "NoteVersion", "NoticeReadVersion", "FileDeleteVersion",
                "MessageMinVersion", "ChatMinVersion", "ResetVersion"}) {
            // These kinds are always reported as 0.
            v.put(name, 0);
        }
        return v;
    }

    // ---------------------------------------------------------------------------------------------

    private JSONObject answer(int protocol, JsonParser p) throws JSONException {
        // Count is read once for every protocol. deliverDue runs before each request, so a
        // reserved message whose date has passed goes out before the answer, even if its scheduled
        // task has not fired yet.
        long me = member.key;
        int count = p.getInt("Count");
        deliverDue();
        switch (protocol) {
            case 2000:
                // The version name is built from Type; for example, Type "Group" reads
                // "OrganizationGroupVersion". organization gives null for a Type with no table, so
                // nothing is sent back.
                return organization(p.getString("Type"), p.getLong("Organization" + p.getString("Type") + "Version"), count, p.getInt("Tag"));
            case 2100:
                return myList(p);
            case 2200: {
                // These are the members whose profile image changed since the client's version. A
                // member whose organization row has Profile true goes under Update, and any other
                // goes under Delete.
                Page<Member> page = ServerStore.page(store.profileImages(company), p.getLong("MemberProfileImageVersion"), count);
                JSONArray update = new JSONArray();
                JSONArray delete = new JSONArray();
                for (Member m : page.rows) {
                    (company.members.rows.get(m.key).data.optBoolean("Profile") ? update : delete).put(m.key);
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Update", update,
                        "Delete", delete, "Tag", p.getInt("Tag"));
            }
            case 2201: {
                // The policy is copied through a string round trip, so Tag, the two list versions
                // and the member's DnD settings never change the stored company policy.
                JSONObject policy = new JSONObject(company.policy.toString());
                policy.put("Tag", p.getInt("Tag"));
                // the link and custom button lists' versions are those of their rows
                policy.put("LinkVersion", company.links.version());
                policy.put("CustomButtonVersion", company.buttons.version());
                ownDoNotDisturb(policy);
                return policy;
            }
            // organization and people: own profile and photo removal, presence, do-not-disturb
            case 2210:
                // These four handlers return null because they answer through pushes to the
                // sender's devices or the whole company.
                photoRemoved();
                return null;
            case 2211:
                profileChanged(p);
                return null;
            case 8201:
                presenceChanged(p);
                return null;
            case 8400:
                doNotDisturbChanged(p);
                return null;
            case 2302: {
                // Live emoticon rows go as full data under InsertOrUpdate, and the keys of deleted
                // rows go in the array named Update.
                Page<Row> page = company.emoticons.since(p.getLong("EmoticonVersion"), count);
                JSONArray insert = new JSONArray();
                JSONArray delete = new JSONArray();
                for (Row row : page.rows) {
                    if (row.deleted) {
                        delete.put(row.key);
                    } else {
                        insert.put(row.data);
                    }
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion,
                        "InsertOrUpdate", insert, "Update", delete, "Tag", p.getInt("Tag"));
            }
            case 2900: {
                // Presence states of every live member, paged by member key. For example, with
                // keys 3, 5 and 9, CurrentKey 3 and Count 1, only member 5 is sent and the range
                // is {5, 9}.
                List<Long> keys = new ArrayList<>();
                for (Row row : company.members.rows.values()) {
                    if (!row.deleted) {
                        keys.add(row.key);
                    }
                }
                JSONArray states = new JSONArray();
                long[] range = keyPage(keys, p.getLong("CurrentKey"), count, key ->
                        states.put(obj("MemberKey", key, "State", company.accounts.get(key).state)));
                return obj("CurrentKey", range[0], "LastKey", range[1], "State", states);
            }
            case 3000: {
                // For rooms in the page that the member is still in, full rows are sent; for rooms
                // the member has left, only the room key goes under Delete.
                Page<Room> page = ServerStore.page(store.roomList(company, me), p.getLong("RoomListVersion"), count);
                JSONArray rows = new JSONArray();
                JSONArray delete = new JSONArray();
                for (Room room : page.rows) {
                    RoomMember mine = room.members.get(me);
                    if (mine.inMember) {
                        rows.put(obj("RoomKey", room.key, "RoomType", room.type, "IsGroup", room.group,
                                "RoomName", room.name, "Profile", room.profile, "Noti", mine.noti,
                                "CreateDate", room.createDate));
                    } else {
                        delete.put(room.key);
                    }
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion,
                        "InsertOrUpdate", rows, "Delete", delete);
            }
            case 3001: {
                Page<RoomMember[]> page = ServerStore.page(store.roomMembers(company, me), p.getLong("RoomMemberVersion"), count);
                JSONArray rows = new JSONArray();
                for (RoomMember[] pair : page.rows) {
                    // Only the first RoomMember of each pair is sent. roomOf finds its room by
                    // identity.
                    rows.put(roomMember(roomOf(pair[0]), pair[0]));
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "InsertOrUpdate", rows);
            }
            case 3003: {
                Page<Room> page = ServerStore.page(store.roomProfiles(company, me), p.getLong("RoomProfileImageVersion"), count);
                JSONArray update = new JSONArray();
                JSONArray delete = new JSONArray();
                // A room whose profile flag is set goes under Update, and any other under Delete.
                for (Room room : page.rows) {
                    (room.profile ? update : delete).put(room.key);
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Update", update,
                        "Delete", delete, "Tag", p.getInt("Tag"));
            }
            case 3004: {
                Page<JSONObject> page = ServerStore.page(store.chatPreviews(company, me), p.getLong("ChatPreviewVersion"), count);
                JSONArray rows = new JSONArray();
                for (JSONObject chat : page.rows) {
                    rows.put(chat);
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Update", rows,
                        "Tag", p.getInt("Tag"));
            }
            case 3005: {
                List<Long> keys = new ArrayList<>();
                // Unread counts only for rooms the member is still in, paged by room key like
                // 2900.
                for (Room room : store.roomsOf(company, me)) {
                    if (room.members.get(me).inMember) {
                        keys.add(room.key);
                    }
                }
                JSONArray rows = new JSONArray();
                long[] range = keyPage(keys, p.getLong("CurrentKey"), count, key ->
                        rows.put(obj("RoomKey", key, "Unread", store.unread(company.rooms.get(key), me))));
                return obj("CurrentKey", range[0], "LastKey", range[1], "Update", rows);
            }
            case 3201: {
                Page<Long> page = ServerStore.page(store.chatDeletes(company, me), p.getLong("ChatDeleteVersion"), count);
                // The page rows are room keys and are sent as they are.
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion,
                        "Delete", new JSONArray(page.rows));
            }
            case 3202:
                return roomChats(p);
            case 3204:
                return olderChatCount(p);
            case 3210:
                sendChat(p);
                return null;
            case 3212:
                readChats(p);
                return null;
            case 3213:
                deleteChat(p);
                return null;
            // All message-box protocols share message(), which switches on the protocol again.
            case 4004: case 4008: case 4009: case 4020: case 4022: case 4100: case 4102: case 4103: case 4105:
            case 4106: case 4108: case 4109: case 4112: case 4200: case 4201: case 4202: case 4203: case 4204:
            case 4300: case 4301:
                return message(protocol, p);
            case 7003:
            case 7005:
                // 7005 lists received files and 7003 sent ones; 7011 and 7009 split the same way
                // for search.
                return files(protocol == 7005, p);
            case 7009:
            case 7011:
                return searchFiles(protocol == 7011, p);
            case 7001:
            case 7002:
                return folderFiles(p);
            case 10030:
                return docPreview(p.getLong("FileKey"));
            case 6002:
                return obj("Unread", store.unreadNotices(company, me));
            case 6200:
                return obj("Title", company.noticePopup.optString("Title"), "Contents", company.noticePopup.optString("Contents"),
                        "NoticePopupVersion", company.noticePopupVersion, "Tag", p.getInt("Tag"));
            case 5001:
            case 5002:
            case 5100:
            case 5102:
            case 5103:
            case 5104:
                return note(protocol, p);
            case 6000:
            case 6003:
            case 6004:
            case 6101:
            case 6103:
            case 6104:
                return notice(protocol, p);
            case 9001:
                // this device logs out: no reason to show (type 0)
                device(p.getString("ClientUUID")).put("InUse", false);
                return obj("Type", 0);
            case 8100: {
                // Push settings land in the record of the ClientUUID the request names, which need
                // not be this connection's device.
                JSONObject device = device(p.getString("ClientUUID"));
                for (String name : new String[] {"Device", "Token", "ClientUUID"}) {
                    device.put(name, p.getString(name));
                }
                for (String name : new String[] {"Noti", "Chat", "Message", "Notice", "MessageRead", "Sound", "Vibrate", "NotiPopup"}) {
                    device.put(name, p.getBoolean(name));
                }
                device.put("NotiType", p.getInt("NotiType"));
                return obj("Result", true);
            }
            // More tab and settings
            case 2301:
            case 2320: {
                // the whole link / custom button list: the client asks from version 0 and replaces its own
                ServerStore.Table table = protocol == 2301 ? company.links : company.buttons;
                JSONArray rows = new JSONArray();
                for (Row row : table.rows.values()) {
                    if (!row.deleted) {
                        rows.put(row.data);
                    }
                }
                // CurrentVersion equals LastVersion, so the list arrives as one final page.
                return obj("CurrentVersion", table.version(), "LastVersion", table.version(), "Insert", rows);
            }
            case 10012: {
                // a video meeting with the named members, where the policy allows one
                if (!company.policy.optBoolean("VideoCall") || company.videoMeetingUrl.isEmpty()) {
                    return obj("Result", false, "Url", "");
                }
                // The Url is the base with the new key appended, and the meeting is recorded with
                // its invited member keys.
                long key = store.nextKey();
                company.videoMeetings.add(obj("Key", key, "RoomName", p.getString("RoomName"), "MemberKey", me,
                        "ReceiveMembers", new JSONArray(ServerStore.longs(p.getArray("ReceiveMembers")))));
                return obj("Result", true, "Url", company.videoMeetingUrl + key);
            }
            case 3100:
            case 3110:
                openRoom(protocol, p);
                return null;
            case 3101:
                addMembers(p);
                return null;
            case 3102:
                leaveRoom(p);
                return null;
            case 3103:
            case 3104:
            case 3105:
                changeRoom(protocol, p);
                return null;
            case 10011:
            case 10013:
                return meeting(protocol == 10011, p);
            case 8300: {
                // the member's devices: InUse = the asking device, online = logged in now
                JSONArray list = new JSONArray();
                for (JSONObject d : member.devices.values()) {
                    // Each record is copied, so the flags below never reach the stored record.
                    // InUse is true only for the asking device, and online is true when any live
                    // connection of the member has that ClientUUID.
                    JSONObject row = new JSONObject(d.toString());
                    row.put("InUse", clientUuid.equals(d.optString("ClientUUID")));
                    row.put("online", false);
                    for (ChatConnection connection : company.online.getOrDefault(me, new ArrayList<>())) {
                        row.put("online", row.getBoolean("online") || connection.clientUuid.equals(d.optString("ClientUUID")));
                    }
                    list.put(row);
                }
                return obj("List", list);
            }
            case 8301:
                // Answered only by the pushes logOutDevice sends.
                logOutDevice(company, member, p.getString("ClientUUID"));
                return null;
            case 1006:
                // the client's sync is done; it has no handler for a reply
                device(clientUuid).put("SyncDate", ServerStore.now());
                return null;
            default:
                return null;
        }
    }

    /** One of a member's devices logged out by another: it is dropped and its session ends (9002 type 6). */
    static void logOutDevice(Company company, Member member, String uuid) {
        // The record goes first. Then every live connection of the member, the logged-out one
        // included, hears 8301 with the UUID, and only the connection holding that UUID also gets
        // 9002 Type 6. The loop walks a copy of the online list.
        member.devices.remove(uuid);
        for (ChatConnection connection : new ArrayList<>(company.online.getOrDefault(member.key, new ArrayList<>()))) {
            connection.sendJson(8301, 0, obj("ClientUUID", uuid));
            if (connection.clientUuid.equals(uuid)) {
                connection.sendJson(9002, 0, obj("Type", 6));
            }
        }
    }

    private JSONObject organization(String type, long from, int count, int tag) throws JSONException {
        // When company.table finds no table for the type, the method gives null and onPacket then
        // sends no reply.
        ServerStore.Table table = company.table(type);
        if (table == null) {
            return null;
        }
        Page<Row> page = table.since(from, count);
        JSONArray delete = new JSONArray();
        JSONArray insert = new JSONArray();
        for (Row row : page.rows) {
            if (row.deleted) {
                delete.put(row.key);
            } else {
                insert.put(row.data);
            }
        }
        // The rows are nested under a name equal to Type; for example, Type "Member" gives
        // {"Member": {"Delete": [...], "InsertOrUpdate": [...]}}.
        return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Type", type, "Tag", tag,
                type, obj("Delete", delete, "InsertOrUpdate", insert));
    }

    /** 2100 in its three steps: the member's lists, then their groups, then their relations. */
    private JSONObject myList(JsonParser p) throws JSONException {
        String type = p.getString("Type");
        int tag = p.getInt("Tag");
        List<MyList> lists = store.myListsOf(company, member.key);
        // Step one sends all lists at once (CurrentVersion equals LastVersion), live lists under
        // Insert and deleted lists' keys under Delete.
        if ("MyList".equals(type)) {
            long version = store.myListVersion(company, member.key);
            JSONArray delete = new JSONArray();
            JSONArray insert = new JSONArray();
            for (MyList list : lists) {
                if (list.deleted) {
                    delete.put(list.key);
                } else {
                    insert.put(obj("MyListKey", list.key, "MyListName", list.name, "Position", list.position));
                }
            }
            return obj("Type", type, "Tag", tag, "CurrentVersion", version, "LastVersion", version,
                    "MyList", obj("Delete", delete, "Insert", insert));
        }
        // Any Type other than MyList, Group or Relation gives null, so nothing is sent back.
        if (!"Group".equals(type) && !"Relation".equals(type)) {
            return null;
        }
        List<Long> wanted = ServerStore.longs(p.getArray("MyListKey"));
        String keyName = type + "Key";
        // Rows are keyed by GroupKey or RelationKey in a TreeMap. A row in two asked lists appears
        // once (the later list's copy wins), and keys come in ascending order for keyPage.
        Map<Long, JSONObject> rows = new java.util.TreeMap<>();
        for (MyList list : lists) {
            if (!list.deleted && wanted.contains(list.key)) {
                for (JSONObject row : "Group".equals(type) ? list.groups : list.relations) {
                    rows.put(row.getLong(keyName), row);
                }
            }
        }
        JSONArray out = new JSONArray();
        long[] range = keyPage(new ArrayList<>(rows.keySet()), p.getLong("CurrentKey"), p.getInt("Count"),
                key -> out.put(rows.get(key)));
        return obj("Type", type, "Tag", tag, "CurrentKey", range[0], "LastKey", range[1], type, out);
    }

    /** 7005 received / 7003 sent files, paged as the messages are. */
    private JSONObject files(boolean received, JsonParser p) throws JSONException {
        long me = member.key;
        List<StoredFile> mine = new ArrayList<>();
        // Only top-level files count (parent 0), never long-chat text files. Received means the
        // member is a receiver but not the owner; sent means the member owns the file and it has
        // at least one receiver.
        for (StoredFile f : company.files) {
            if (f.longChat || f.parent != 0) {
                continue;
            }
            if (received ? f.receivers.contains(me) && f.owner != me : f.owner == me && !f.receivers.isEmpty()) {
                mine.add(f);
            }
        }
        JSONArray list = new JSONArray();
        // Paging is the shared newest-first window, anchored on FileKey.
        for (StoredFile f : window(mine, f -> f.key, p, "FileKey")) {
            JSONObject row = fileRow(f);
            if (!received) {
                row.put("ReceiveMembers", new JSONArray(f.receivers));
            }
            list.put(row);
        }
        return obj("Type", p.getString("Type"), "Direction", p.getString("Direction"), "List", list);
    }

    static JSONObject fileRow(StoredFile f) {
        // FilePath is always empty, and IsFile is the inverse of the folder flag.
        return obj("FileKey", f.key, "PFileKey", f.parent, "MemberKey", f.owner, "FileName", f.name, "FilePath", "",
                "FileSize", f.size, "Extension", f.extension, "SendDate", f.sendDate, "IsFile", !f.folder,
                "IsDocPreview", f.docPreview);
    }

    // ---------------------------------------------------------------------------------------------
    // files area: file box search, document preview

    /** Extensions of each file box type filter; ETC is every other file and folders, All is everything. */
    private static final Map<String, List<String>> FILTERS = new java.util.HashMap<>();
    static {
        // The extensions are lowercase; matches lowercases the file's extension before looking it
        // up.
        FILTERS.put("PPT", java.util.Arrays.asList("ppt", "pptx"));
        FILTERS.put("DOC", java.util.Arrays.asList("doc", "docx"));
        FILTERS.put("XLS", java.util.Arrays.asList("xls", "xlsx"));
        FILTERS.put("HWP", java.util.Arrays.asList("hwp"));
        FILTERS.put("PDF", java.util.Arrays.asList("pdf"));
        FILTERS.put("TXT", java.util.Arrays.asList("txt"));
        FILTERS.put("IMG", java.util.Arrays.asList("jpg", "jpeg", "png", "gif", "bmp"));
    }

    private static boolean matches(StoredFile f, String filter) {
        // A folder gets the empty extension, which no named list holds, so folders fail every
        // named filter but pass ETC.
        String ext = f.folder ? "" : f.extension.toLowerCase();
        if ("ETC".equals(filter)) {
            for (List<String> known : FILTERS.values()) {
                if (known.contains(ext)) {
                    return false;
                }
            }
            return true;
        }
        // A filter name not in the map, such as "All", lets everything through. For example, a
        // file with extension "PNG" becomes "png" and passes IMG.
        return !FILTERS.containsKey(filter) || FILTERS.get(filter).contains(ext);
    }

    /**
     * 7011 received / 7009 sent files whose name holds SearchText and whose type passes Filter, from
     * SendMembers / ReceiveMembers when given; "Last" the newest 20, "Low" the 20 older than FileKey.
     */
    private JSONObject searchFiles(boolean received, JsonParser p) throws JSONException {
        long me = member.key;
        // An empty member list means no restriction by person. For received files the owner must
        // be one of the given senders; for sent files any receiver must be one of the given
        // receivers.
        List<Long> people = ServerStore.longs(p.getArray(received ? "SendMembers" : "ReceiveMembers"));
        String text = p.getString("SearchText").toLowerCase();
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile f : company.files) {
            boolean mine = received ? f.receivers.contains(me) && f.owner != me : f.owner == me && !f.receivers.isEmpty();
            boolean person = people.isEmpty() || (received ? people.contains(f.owner) : !java.util.Collections.disjoint(people, f.receivers));
            if (mine && person && !f.longChat && f.parent == 0 && f.name.toLowerCase().contains(text)
                    && matches(f, p.getString("Filter"))) {
                found.add(f);
            }
        }
        // The sort puts newest keys first. Here "Low" is read from Type rather than Direction, and
        // it keeps only files below FileKey. A Count of 0 or less means 20.
        found.sort((a, b) -> Long.compare(b.key, a.key));
        boolean low = "Low".equals(p.getString("Type"));
        int count = p.getInt("Count") <= 0 ? 20 : p.getInt("Count");
        JSONArray list = new JSONArray();
        for (StoredFile f : found) {
            // Once the list is full, the loop keeps going but adds nothing.
            if (list.length() < count && (!low || f.key < p.getLong("FileKey"))) {
                JSONObject row = fileRow(f);
                if (!received) {
                    row.put("ReceiveMembers", new JSONArray(f.receivers));
                }
                list.put(row);
            }
        }
        return obj("Type", p.getString("Type"), "List", list);
    }

    /**
     * 7001 / 7002 (a reserved message's folder): the files and folders anywhere under a folder the member may see,
     * Count a page in key order after CurrentKey, as {FileKey, CurrentKey, LastKey, Insert}.
     */
    private JSONObject folderFiles(JsonParser p) throws JSONException {
        List<Long> folders = new ArrayList<>();
        Map<Long, StoredFile> under = new java.util.HashMap<>();
        // a folder stands in the list before the files under it
        for (StoredFile f : company.files) {
            // A single pass in company.files order. The asked folder must be the member's own or
            // received; after that, any item whose parent is a collected folder is taken without
            // its own check. A folder whose parent comes later in the list is missed.
            if (f.key == p.getLong("FileKey") && f.folder && (f.owner == member.key || f.receivers.contains(member.key))) {
                folders.add(f.key);
            } else if (folders.contains(f.parent)) {
                under.put(f.key, f);
                if (f.folder) {
                    folders.add(f.key);
                }
            }
        }
        JSONArray rows = new JSONArray();
        // The HashMap's keys are handed over unordered; keyPage sorts them.
        long[] range = keyPage(new ArrayList<>(under.keySet()), p.getLong("CurrentKey"), p.getInt("Count"),
                key -> rows.put(fileRow(under.get(key))));
        return obj("FileKey", p.getLong("FileKey"), "CurrentKey", range[0], "LastKey", range[1], "Insert", rows);
    }

    /** 10030: a preview key of a file the member may see, when the company allows previews and the file has one. */
    private JSONObject docPreview(long fileKey) throws JSONException {
        for (StoredFile f : company.files) {
            // Every condition must hold at once: the file has a preview, is not expired, the
            // company policy allows DocPreview, and the member owns or received the file.
            if (f.key == fileKey && f.docPreview && !f.expired && company.policy.optBoolean("DocPreview")
                    && (f.owner == member.key || f.receivers.contains(member.key))) {
                // Each successful call maps a fresh random key to the file in store.previews, so
                // repeated calls add more keys.
                String key = UUID.randomUUID().toString();
                store.previews.put(key, f);
                return obj("Result", true, "DocPreviewKey", key);
            }
        }
        return obj("Result", false, "DocPreviewKey", "");
    }

    /**
     * 3202: a room's chats the member may see; "Last" the newest page and Direction "Low" the
     * older one below ChatKey (both newest first), "High" the newer one above it (oldest first),
     * so the client can go on from the last chat of each page.
     */
    private JSONObject roomChats(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        // An unknown room, or a member never in it, gives an empty list rather than status 1.
        RoomMember mine = room == null ? null : room.members.get(member.key);
        JSONArray list = new JSONArray();
        if (mine != null) {
            // Chats before the member's firstChatKey are never shown, so a member added later
            // starts at the join chat.
            List<JSONObject> visible = new ArrayList<>(room.chats.tailMap(mine.firstChatKey, true).values());
            List<JSONObject> page = window(visible, chat -> chat.optLong("ChatKey"), p, "ChatKey");
            // window returns newest first even for High, so the list is reversed. For example,
            // with chats 1 to 10, ChatKey 4 and Count 3, window gives 7, 6, 5 and the reply lists
            // 5, 6, 7.
            if ("High".equals(p.getString("Direction"))) {
                java.util.Collections.reverse(page);
            }
            for (JSONObject chat : page) {
                list.put(chat);
            }
        }
        return obj("Direction", p.getString("Direction"), "RoomKey", p.getLong("RoomKey"), "List", list);
    }

    /**
     * 3204: how many of the room's chats the member may see stand before ChatKey (the oldest the
     * client holds; 0 for none, then all), so the client fetches them page by page from there.
     */
    private JSONObject olderChatCount(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        // A ChatKey of 0 or less counts everything visible. For example, with firstChatKey 10,
        // chats 10, 12, 15 and 20, and ChatKey 15, the range [10, 15) holds 2.
        long before = p.getLong("ChatKey") > 0 ? p.getLong("ChatKey") : Long.MAX_VALUE;
        int count = mine == null ? 0 : room.chats.subMap(mine.firstChatKey, true, before, false).size();
        return obj("RoomKey", p.getLong("RoomKey"), "ChatKey", p.getLong("ChatKey"), "Count", count);
    }

    /** 3210: a chat into a room the member is in; every member's connections get it (pushChat). */
    private void sendChat(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        // A sender who is not in the room gets 3210 with status 1 and nothing is stored.
        if (room == null || room.members.get(member.key) == null || !room.members.get(member.key).inMember) {
            sendJson(3210, 1, new JSONObject());
            return;
        }
        JSONObject file = null;
        StoredFile longText = null;
        for (StoredFile f : company.files) {
            // Only files the sender owns can be attached. Each current room member other than the
            // sender becomes a receiver, which gives them access to the file.
            if (f.owner == member.key && (f.key == p.getLong("FileKey") || f.key == p.getLong("LongChatFileKey"))) {
                for (RoomMember rm : room.members.values()) {
                    if (rm.inMember && rm.memberKey != member.key && !f.receivers.contains(rm.memberKey)) {
                        f.receivers.add(rm.memberKey);
                    }
                }
                // A long-chat file is linked to the chat through longChats; any other matching
                // file becomes the chat's file row. If several files match, the last one of each
                // kind wins.
                if (f.longChat) {
                    longText = f;
                } else {
                    file = fileRow(f);
                }
            }
        }
        JSONObject chat = store.addChat(room, member.key, p.getString("Contents"), p.getInt("LogType"),
                Math.max(0, p.getLong("EmoticonKey")), ServerStore.now() * 1000, file);
        if (longText != null) {
            room.longChats.put(chat.getLong("ChatKey"), longText.key);
        }
        pushChat(store, company, room, chat);
    }

    /** A new chat to the connections of the room's members: 3210 to the sender's, 3211 (a new chat, alerted) to the others'. */
    static void pushChat(ServerStore store, Company company, Room room, JSONObject chat) throws JSONException {
        for (RoomMember rm : room.members.values()) {
            if (!rm.inMember) {
                continue;
            }
            // Each current member gets a separate copy carrying their own Unread count. Members
            // who left get nothing.
            JSONObject push = new JSONObject(chat.toString());
            push.put("Unread", store.unread(room, rm.memberKey));
            for (ChatConnection connection : company.online.getOrDefault(rm.memberKey, new ArrayList<>())) {
                connection.sendJson(rm.memberKey == chat.getLong("MemberKey") ? 3210 : 3211, 0, push);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // rooms: create (3100 with its first chat, 3110 secret), members join (3101) and leave (3102),
    // notifications (3103), rename (3104), photo (3105), video meetings (10011 / 10013)

    /**
     * 3100 / 3110: the room of these members (a 1:1 room of the same type is reused), with the
     * 3100 request's first chat; every member's connections get the room as 3100 / 3110, the
     * sender's with its Tag. Refused (status 1) where the policy forbids rooms or secret rooms.
     */
    private void openRoom(int protocol, JsonParser p) throws JSONException {
        List<Long> keys = ServerStore.longs(p.getArray("Members"));
        // The sender is put first when the Members list leaves them out.
        if (!keys.contains(member.key)) {
            keys.add(0, member.key);
        }
        int type = p.getInt("RoomType");
        // RoomCreate defaults to allowed when the policy lacks it, while a secret room (type 2)
        // needs SecretChat to be present and true.
        if (!company.policy.optBoolean("RoomCreate", true) || (type == 2 && !company.policy.optBoolean("SecretChat"))) {
            sendJson(protocol, 1, new JSONObject());
            return;
        }
        Room room = null;
        for (Room r : company.rooms.values()) {
            // An existing room is reused only for exactly two members, when it is a non-group room
            // of the same type holding both keys. A member who left still counts as held, so that
            // member is put back in the room. The last match wins.
            if (keys.size() == 2 && !r.group && r.type == type && r.members.keySet().containsAll(keys)) {
                room = r;
            }
        }
        if (room == null) {
            room = new Room(store.nextKey());
            room.type = type;
            // A room of two members, or of the sender alone, is not a group.
            room.group = keys.size() > 2;
            room.name = "";
            room.createDate = ServerStore.now() * 1000;
            room.version = store.nextVersion();
            company.rooms.put(room.key, room);
        }
        for (long key : keys) {
            // Everyone listed is marked in the room with a new version. An existing RoomMember
            // keeps its key and firstChatKey.
            RoomMember rm = room.members.computeIfAbsent(key, k -> new RoomMember(store.nextKey(), k));
            rm.inMember = true;
            rm.version = store.nextVersion();
        }
        List<JSONObject> chats = new ArrayList<>();
        if (protocol == 3100) {
            // the first chat, with the sender's uploaded file or long text as a 3210 has it
            JsonParser chat = p.getObject("Chat");
            JSONObject file = null;
            StoredFile longText = null;
            for (StoredFile f : company.files) {
                if (f.owner == member.key && (f.key == chat.getLong("FileKey") || f.key == chat.getLong("LongChatFileKey"))) {
                    for (long key : keys) {
                        if (key != member.key && !f.receivers.contains(key)) {
                            f.receivers.add(key);
                        }
                    }
                    // Keeps the last long-chat file and the last other file found, as sendChat
                    // does.
                    longText = f.longChat ? f : longText;
                    file = f.longChat ? file : fileRow(f);
                }
            }
            JSONObject first = store.addChat(room, member.key, chat.getString("Contents"), chat.getInt("LogType"),
                    Math.max(0, chat.getLong("EmoticonKey")), ServerStore.now() * 1000, file);
            if (longText != null) {
                room.longChats.put(first.getLong("ChatKey"), longText.key);
            }
            chats.add(first);
        }
        for (RoomMember rm : room.members.values()) {
            if (rm.inMember) {
                // Only the sender's copy carries the request's Tag; the others get 0.
                push(rm.memberKey, protocol, roomEntered(room, rm.memberKey, rm.memberKey == member.key ? p.getInt("Tag") : 0, chats));
            }
        }
    }

    /** The room as 3100 / 3110 give it to one member: the sender's chats and every room member. */
    private JSONObject roomEntered(Room room, long to, int tag, List<JSONObject> chats) throws JSONException {
        JSONArray members = new JSONArray();
        // All RoomMembers are listed, including those who left, with InMember false.
        for (RoomMember rm : room.members.values()) {
            members.put(roomMember(room, rm));
        }
        // MemberKey is always this connection's member, the one who acted, whatever `to` is.
        return obj("Tag", tag, "MemberKey", member.key, "RoomKey", room.key, "RoomType", room.type,
                "IsGroup", room.group, "Noti", room.members.get(to).noti, "CreateDate", room.createDate,
                "Unread", store.unread(room, to), "RoomListVersion", roomListVersion(to),
                "Chat", new JSONArray(chats), "RoomMember", members);
    }

    /**
     * 3101: members join a group room the sender is in, up to the policy's RoomMemberLimit; the
     * join chat (LogType 10) goes to the members as 3101, the room itself to the ones who joined as 3100.
     */
    private void addMembers(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        List<Long> joining = new ArrayList<>();
        for (long key : ServerStore.longs(p.getArray("Members"))) {
            // Only known accounts that are not in the room, or have left it, are added. Everyone
            // else in Members is ignored.
            if (room != null && company.accounts.containsKey(key) && (!room.members.containsKey(key) || !room.members.get(key).inMember)) {
                joining.add(key);
            }
        }
        // A missing RoomMemberLimit means no limit. For example, with a limit of 5, 4 members in
        // the room and 2 joining, 6 is over 5, so the request is refused.
        int limit = company.policy.optInt("RoomMemberLimit", Integer.MAX_VALUE);
        if (mine == null || !mine.inMember || !room.group || joining.isEmpty() || inMembers(room).size() + joining.size() > limit) {
            sendJson(3101, 1, new JSONObject());
            return;
        }
        // The current members are captured before anyone joins, so the 3101 notice reaches the old
        // members and the joiners get 3100 instead.
        List<Long> before = inMembers(room);
        // The join chat is added first. Its key becomes each joiner's firstChatKey and read
        // position, so joiners see nothing older and start with it read. LogType is taken from the
        // request.
        JSONObject chat = store.addChat(room, member.key, "", p.getInt("LogType"), 0, ServerStore.now() * 1000, null);
        long chatKey = chat.getLong("ChatKey");
        JSONArray joined = new JSONArray();
        for (long key : joining) {
            RoomMember rm = room.members.computeIfAbsent(key, k -> new RoomMember(store.nextKey(), k));
            rm.inMember = true;
            rm.firstChatKey = chatKey;
            rm.lastReadChatKey = chatKey;
            rm.version = store.nextVersion();
            joined.put(obj("RoomMemberKey", rm.roomMemberKey, "MemberKey", key));
        }
        for (long key : before) {
            push(key, 3101, obj("MemberKey", member.key, "RoomKey", room.key, "ChatKey", chatKey,
                    "LogType", chat.getInt("LogType"), "SendDate", chat.getLong("SendDate"),
                    "RoomListVersion", roomListVersion(key), "Members", joined));
        }
        for (long key : joining) {
            push(key, 3100, roomEntered(room, key, 0, java.util.Collections.singletonList(chat)));
        }
    }

    /** 3102: the sender leaves; the leave chat (LogType 11) goes to everyone who was in the room. */
    private void leaveRoom(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        if (mine == null || !mine.inMember) {
            sendJson(3102, 1, new JSONObject());
            return;
        }
        // The member list is taken before the sender is marked out, so the leaver's own devices
        // also get 3102.
        List<Long> before = inMembers(room);
        JSONObject chat = store.addChat(room, member.key, "", p.getInt("LogType"), 0, ServerStore.now() * 1000, null);
        mine.inMember = false;
        // outChatKey records the leave chat.
        mine.outChatKey = chat.getLong("ChatKey");
        mine.version = store.nextVersion();
        for (long key : before) {
            push(key, 3102, obj("MemberKey", member.key, "RoomKey", room.key, "RoomListVersion", roomListVersion(key),
                    "ChatKey", mine.outChatKey, "LogType", chat.getInt("LogType"), "SendDate", chat.getLong("SendDate"),
                    "RoomMemberKey", mine.roomMemberKey));
        }
    }

    /**
     * 3103 the sender's notifications for the room (to the sender's devices), 3104 the room's name
     * and 3105 its photo reset (to every member).
     */
    private void changeRoom(int protocol, JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        if (mine == null || !mine.inMember) {
            sendJson(protocol, 1, new JSONObject());
            return;
        }
        if (protocol == 3103) {
            // The notification switch is per member, so only the sender's own devices hear 3103.
            mine.noti = p.getBoolean("Noti");
            mine.version = store.nextVersion();
            push(member.key, 3103, obj("RoomKey", room.key, "Noti", mine.noti, "RoomListVersion", roomListVersion(member.key)));
            return;
        }
        if (protocol == 3104) {
            room.name = p.getString("RoomName");
            room.version = store.nextVersion();
        } else {
            // Any protocol other than 3104 (here 3105) clears the room photo and gives it a new
            // profile version.
            room.profile = false;
            room.profileImage = null;
            room.profileVersion = store.nextVersion();
        }
        roomChanged(store, company, room, protocol);
    }

    /** A room's name (3104) or photo (3105, also after an upload on the file server) changed: every member hears it. */
    static void roomChanged(ServerStore store, Company company, Room room, int protocol) throws JSONException {
        for (long key : inMembers(room)) {
            // Each current member gets the name change with their own room list version. Any
            // protocol other than 3104 sends the new photo version.
            push(company, key, protocol, protocol == 3104
                    ? obj("RoomKey", room.key, "RoomName", room.name, "RoomListVersion",
                            ServerStore.maxVersion(store.roomList(company, key)))
                    : obj("RoomKey", room.key, "RoomProfileImageVersion", room.profileVersion));
        }
    }

    /**
     * 10011: a video meeting for a room's members, where the policy's VideoCall allows it for
     * at most VideoCallLimit of them; its call chat (LogType 30, Contents {RoomName}) is posted in
     * the room as a new chat. 10013: joining a meeting by its name. Both answer {Result, Url}.
     */
    private JSONObject meeting(boolean create, JsonParser p) throws JSONException {
        String name = p.getString("RoomName");
        if (create) {
            Room room = company.rooms.get(p.getLong("RoomKey"));
            // containsKey accepts a member who has left the room. A missing VideoCallLimit reads
            // as 0, so any room with a current member is refused.
            boolean allowed = company.policy.optBoolean("VideoCall") && room != null && room.members.containsKey(member.key)
                    && inMembers(room).size() <= company.policy.optInt("VideoCallLimit");
            if (!allowed || name.isEmpty()) {
                return obj("Result", false, "Url", "");
            }
            // The name is URL-encoded onto meetingBase; for example, "Team A" becomes "Team+A".
            // The call chat's contents are the JSON {"RoomName": name}. Creation then falls
            // through to the lookup below, which finds this URL.
            company.meetings.put(name, store.meetingBase + java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8));
            pushChat(store, company, room,
                    store.addChat(room, member.key, obj("RoomName", name).toString(), 30, 0, ServerStore.now() * 1000, null));
        }
        // A join for an unknown meeting registers it only when a call request message to this
        // member names it. Otherwise Result is false.
        if (!create && !company.meetings.containsKey(name) && calledTo(name)) {
            // a call request message names the meeting: it is opened when its first invitee joins
            company.meetings.put(name, store.meetingBase + java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8));
        }
        String url = company.meetings.get(name);
        return obj("Result", url != null, "Url", url == null ? "" : url);
    }

    /** Whether a call request message (types 5 to 7, Contents {RoomName}) to this member names the meeting. */
    private boolean calledTo(String name) {
        for (Message m : company.messages) {
            // Only message types 5 to 7 that this member received are checked.
            if (m.type >= 5 && m.type <= 7 && m.receivedBy(member.key)) {
                try {
                    // the client sends the name with its spaces as underscores
                    if (name.equals(new JSONObject(m.contents).optString("RoomName").replace(' ', '_'))) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not a call's contents
                }
            }
        }
        return false;
    }

    /**
     * These are the keys of current members in the room map's iteration order; those who left are
     * skipped.
     */
    private static List<Long> inMembers(Room room) {
        List<Long> keys = new ArrayList<>();
        for (RoomMember rm : room.members.values()) {
            if (rm.inMember) {
                keys.add(rm.memberKey);
            }
        }
        return keys;
    }

    private long roomListVersion(long memberKey) {
        return ServerStore.maxVersion(store.roomList(company, memberKey));
    }

    /**
     * A member's request from a device with no connection here (MessengerServer.request): answered
     * as his connection would, what would go back to that device dropped, the pushes to the
     * logged-in members sent.
     */
    static void requestElsewhere(ServerStore store, Company company, Member member, int protocol, JSONObject body)
            throws JSONException {
        // This connection never gets a channel context, so the sendJson override below drops
        // everything addressed to it, and the reply from answer is discarded. Pushes still go out
        // through the members' real connections. Its clientUuid and device stay empty.
        ChatConnection elsewhere = new ChatConnection(store);
        elsewhere.company = company;
        elsewhere.member = member;
        JsonParser p = new JsonParser();
        p.parseObject(body.toString());
        elsewhere.answer(protocol, p);
    }

    @Override
    void sendJson(int protocol, int status, JSONObject body) {
        // Sends are skipped on a connection with no context, which is how requestElsewhere's
        // replies are dropped.
        if (context != null) {
            super.sendJson(protocol, status, body);
        }
    }

    private void push(long memberKey, int protocol, JSONObject body) {
        push(company, memberKey, protocol, body);
    }

    /** Sends to every chat connection of a member. */
    static void push(Company company, long memberKey, int protocol, JSONObject body) {
        // An offline member gets nothing; every push goes with status 0.
        for (ChatConnection connection : company.online.getOrDefault(memberKey, new ArrayList<>())) {
            connection.sendJson(protocol, 0, body);
        }
    }

    // chat room: read position and chat deletion

    /** 3212: the member has read the room up to ChatKey; every member's connections hear it (3212). */
    private void readChats(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        // A reader who is not in the room is ignored with no reply.
        if (mine == null || !mine.inMember) {
            return;
        }
        pushRead(store, company, room, mine, p.getLong("ChatKey"));
    }

    /** A member's read position moves up to chatKey and every member's connections hear it (3212). */
    static void pushRead(ServerStore store, Company company, Room room, RoomMember mine, long chatKey) {
        // The read position never moves back. For example, at 50 a ChatKey of 40 keeps 50, but the
        // version still moves on and the push still goes out.
        mine.lastReadChatKey = Math.max(mine.lastReadChatKey, chatKey);
        mine.version = store.nextVersion();
        JSONObject read = obj("RoomKey", room.key, "ChatKey", mine.lastReadChatKey, "MemberKey", mine.memberKey,
                "RoomMemberKey", mine.roomMemberKey);
        // Every RoomMember's connections hear it, including those of members who left.
        for (RoomMember rm : room.members.values()) {
            for (ChatConnection connection : company.online.getOrDefault(rm.memberKey, new ArrayList<>())) {
                connection.sendJson(3212, 0, read);
            }
        }
    }

    /**
     * 3213: the sender deletes a chat of his; it stays as a deleted chat (LogType 0, no text or
     * file) and every member's connections get it with the new ChatDeleteVersion.
     */
    private void deleteChat(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        JSONObject chat = room == null ? null : room.chats.get(p.getLong("ChatKey"));
        // Only the author can delete a chat; anyone else gets 3213 with status 1.
        if (chat == null || chat.getLong("MemberKey") != member.key) {
            sendJson(3213, 1, new JSONObject());
            return;
        }
        boolean hadFile = chat.optBoolean("AttachFile");
        // The chat is cleared in place in room.chats, so later room syncs return the emptied chat.
        // deletedChats maps its key to the new version.
        chat.put("Contents", "").put("LogType", 0).put("AttachFile", false).put("EmoticonKey", 0).remove("Files");
        long version = store.nextVersion();
        room.deletedChats.put(chat.getLong("ChatKey"), version);
        for (RoomMember rm : room.members.values()) {
            // Each member, including those who left, gets a copy with their own Unread count and
            // with whether the chat had a file.
            JSONObject deleted = obj("RoomKey", room.key, "ChatKey", chat.getLong("ChatKey"),
                    "Unread", store.unread(room, rm.memberKey), "ChatDeleteVersion", version,
                    "ChatData", new JSONObject(chat.toString()), "AttachFile", hadFile);
            for (ChatConnection connection : company.online.getOrDefault(rm.memberKey, new ArrayList<>())) {
                connection.sendJson(3213, 0, deleted);
            }
        }
    }

    private Room roomOf(RoomMember rm) {
        for (Room room : company.rooms.values()) {
            // Matches by identity, so the result is the room holding this exact RoomMember object;
            // null if none does.
            if (room.members.get(rm.memberKey) == rm) {
                return room;
            }
        }
        return null;
    }

    private static JSONObject roomMember(Room room, RoomMember rm) {
        // LastChatKey carries the read position.
        return obj("RoomMemberKey", rm.roomMemberKey, "MemberKey", rm.memberKey, "RoomKey", room.key,
                "FirstChatKey", rm.firstChatKey, "LastChatKey", rm.lastReadChatKey, "OutChatKey", rm.outChatKey,
                "InMember", rm.inMember);
    }

    // ---------------------------------------------------------------------------------------------
    // organization and people

    /** The member's state as the clients read it: the device state, or the chosen presence connected or not. */
    static String presenceState(Member m, String deviceState) {
        // For example, presence "Online" with device state "PC" gives "PC", presence "Task" with
        // "Mobile" gives "Task_Connect", and presence "Task" with "Logout" gives
        // "Task_Disconnect".
        if ("Online".equals(m.presence)) {
            return deviceState;
        }
        return m.presence + ("Logout".equals(deviceState) ? "_Disconnect" : "_Connect");
    }

    private void toCompany(int protocol, JSONObject body) {
        toCompany(company, protocol, body);
    }

    /** Sends to every logged-in connection of the company (the sender's own included). */
    static void toCompany(Company company, int protocol, JSONObject body) {
        for (List<ChatConnection> connections : company.online.values()) {
            for (ChatConnection connection : connections) {
                connection.sendJson(protocol, 0, body);
            }
        }
    }

    /** 2211: the member's contact fields change; every logged-in member hears it as 2211. */
    private void profileChanged(JsonParser p) throws JSONException {
        // A copy of the member's row is edited and put back. OrganizationMemberVersion is read
        // after the put, so it reflects the table after the change.
        JSONObject row = new JSONObject(company.members.rows.get(member.key).data.toString());
        for (String name : new String[] {"Email", "MobilePhone", "StateMessage", "TelePhone"}) {
            row.put(name, p.getString(name));
        }
        company.members.put(member.key, row);
        toCompany(2211, obj("MemberKey", member.key, "Email", row.getString("Email"),
                "MobilePhone", row.getString("MobilePhone"), "StateMessage", row.getString("StateMessage"),
                "TelePhone", row.getString("TelePhone"), "OrganizationMemberVersion", company.members.version()));
    }

    /** 2210: the member's photo goes; every logged-in member hears it as 2210 and drops its copy. */
    private void photoRemoved() throws JSONException {
        member.profileImage = null;
        member.profileVersion = store.nextVersion();
        // The organization row's Profile flag is cleared as well, which 2200 reads to send the
        // member under Delete.
        JSONObject row = new JSONObject(company.members.rows.get(member.key).data.toString());
        row.put("Profile", false);
        company.members.put(member.key, row);
        toCompany(2210, obj("MemberKey", member.key,
                "MemberProfileImageVersion", ServerStore.maxVersion(store.profileImages(company))));
    }

    /** 8201: a presence (Online, Task, Conference...); the member's devices get 8201, the others 2901. */
    private void presenceChanged(JsonParser p) throws JSONException {
        member.presence = p.getString("State");
        // The Mobile or PC part comes from this connection's device, even when the member's other
        // devices differ.
        member.state = presenceState(member, "Android".equals(device) ? "Mobile" : "PC");
        JSONObject state = obj("MemberKey", member.key, "State", member.state);
        for (Map.Entry<Long, List<ChatConnection>> online : company.online.entrySet()) {
            for (ChatConnection connection : online.getValue()) {
                // The member's own connections, this one included, get 8201; everyone else gets
                // 2901 with the same body.
                connection.sendJson(online.getKey() == member.key ? 8201 : 2901, 0, state);
            }
        }
    }

    /** 8400: the member's do-not-disturb switches, kept for the next login's 2201 and sent to its devices. */
    private void doNotDisturbChanged(JsonParser p) throws JSONException {
        member.dnd = p.getBoolean("DnD");
        member.dndIm = p.getBoolean("DnDIM");
        for (ChatConnection connection : company.online.getOrDefault(member.key, new ArrayList<>())) {
            connection.sendJson(8400, 0, obj("DnD", member.dnd, "DnDIM", member.dndIm));
        }
    }

    private void ownDoNotDisturb(JSONObject policy) throws JSONException {
        // dnd stays null until the member first sends 8400; until then, the company policy's own
        // DnD values pass through.
        if (member.dnd != null) {
            policy.put("DnD", member.dnd);
            policy.put("DnDIM", member.dndIm);
        }
    }

    // my notes and notices

    /**
     * Notes, the member's own: 5001 list / 5002 search (paged as the messages are, plain text
     * contents), 5100 a new note / 5102 a changed one as a new note (the client then deletes
     * DeleteNoteKey by 5104), 5103 one note, 5104 deletion.
     */
    private JSONObject note(int protocol, JsonParser p) throws JSONException {
        List<ServerStore.Note> mine = new ArrayList<>();
        for (ServerStore.Note n : company.notes) {
            if (n.owner == member.key) {
                mine.add(n);
            }
        }
        // Both searches match against the title plus the stripped text, and an empty SearchText
        // matches every note.
        if (protocol == 5001 || protocol == 5002) {
            String search = p.getString("SearchText").toLowerCase();
            List<ServerStore.Note> found = new ArrayList<>();
            for (ServerStore.Note n : mine) {
                if ((n.title + " " + text(n)).toLowerCase().contains(search)) {
                    found.add(n);
                }
            }
            JSONArray list = new JSONArray();
            for (ServerStore.Note n : window(found, n -> n.key, p, "NoteKey")) {
                list.put(obj("NoteKey", n.key, "MemberKey", n.owner, "Title", n.title, "Contents", text(n),
                        "AttachFile", !n.fileKeys.isEmpty(), "UpdateDate", n.updateDate));
            }
            return obj("Direction", p.getString("Direction"), "List", list);
        }
        if (protocol == 5104) {
            JSONArray deleted = new JSONArray();
            JsonParser delete = p.getArray("Delete");
            for (int i = 0; i < delete.getArrayLength(); i++) {
                long key = delete.getObjectAt(i).getLong("NoteKey");
                for (ServerStore.Note n : mine) {
                    // A key is deleted only if the member owns the note. Each removed note gets
                    // its own new NoteVersion in the 5101 sent to the member's other devices.
                    if (n.key == key && company.notes.remove(n)) {
                        deleted.put(obj("NoteKey", key, "AttachFile", !n.fileKeys.isEmpty()));
                        toOtherDevices(5101, obj("NoteKey", key, "NoteVersion", store.nextVersion(), "AttachFile", !n.fileKeys.isEmpty()));
                    }
                }
            }
            return obj("Delete", deleted);
        }
        if (protocol == 5103) {
            for (ServerStore.Note n : mine) {
                if (n.key == p.getLong("NoteKey")) {
                    return noteRow(n).put("AttachFile", !n.fileKeys.isEmpty());
                }
            }
            // An unknown or foreign note key gives null, so no reply is sent.
            return null;
        }
        // For 5100 and 5102 a new note is always created; 5102 leaves the old one for the client's
        // 5104.
        ServerStore.Note n = new ServerStore.Note();
        n.key = store.nextKey();
        n.owner = member.key;
        n.title = p.getString("Title");
        n.contents = p.getString("Contents");
        n.compress = p.getBoolean("Compress");
        n.updateDate = ServerStore.now();
        for (long key : ServerStore.longs(p.getArray("FileKeys"))) {
            for (StoredFile f : company.files) {
                // Only files the member owns are attached; other keys are dropped.
                if (f.key == key && f.owner == member.key) {
                    n.fileKeys.add(key);
                }
            }
        }
        company.notes.add(n);
        JSONObject reply = noteRow(n).put("NoteVersion", store.nextVersion()).put("Tag", p.getInt("Tag"));
        if (n.fileKeys.isEmpty()) {
            // A note without files answers Files as JSON null rather than an empty array.
            reply.put("Files", JSONObject.NULL);
        }
        return protocol == 5102 ? reply.put("DeleteNoteKey", p.getLong("DeleteNoteKey")) : reply;
    }

    private JSONObject noteRow(ServerStore.Note n) {
        JSONArray files = new JSONArray();
        for (StoredFile f : company.files) {
            if (n.fileKeys.contains(f.key)) {
                files.put(fileRow(f));
            }
        }
        return obj("NoteKey", n.key, "MemberKey", n.owner, "Title", n.title, "Contents", n.contents,
                "UpdateDate", n.updateDate, "Compress", n.compress, "Files", files);
    }

    /** A note's text for the lists: inflated when compressed, without its tags. */
    private static String text(ServerStore.Note n) {
        String html = n.contents;
        // Compressed contents are MIME Base64 of deflate data. Malformed data gives an empty text
        // rather than an error.
        if (n.compress && !html.isEmpty()) {
            try {
                java.util.zip.Inflater inflater = new java.util.zip.Inflater();
                inflater.setInput(java.util.Base64.getMimeDecoder().decode(html));
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while (!inflater.finished() && !inflater.needsInput()) {
                    out.write(buffer, 0, inflater.inflate(buffer));
                }
                inflater.end();
                html = new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.util.zip.DataFormatException | IllegalArgumentException e) {
                html = "";
            }
        }
        // For example, "<p>Hi&nbsp;there</p>" gives "Hi there".
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    /**
     * Notices, read state per member: 6000 the notice table (posted and removed since NoticeVersion),
     * 6003 list / 6004 search (paged as the messages are), 6103 one notice (Delete when gone), 6101
     * marks one read (answered with a new NoticeReadVersion), 6104 marks every notice matching
     * SearchText read (answered with the member's unread count).
     */
    private JSONObject notice(int protocol, JsonParser p) throws JSONException {
        long me = member.key;
        if (protocol == 6000) {
            // the notice table sync: the notices posted and the keys removed after the client's NoticeVersion
            Page<Object> page = ServerStore.page(store.noticeChanges(company), p.getLong("NoticeVersion"), p.getInt("Count"));
            JSONArray delete = new JSONArray();
            JSONArray insert = new JSONArray();
            // In the page, a Long row is a removed notice key and anything else is a posted
            // notice.
            for (Object row : page.rows) {
                if (row instanceof Long) {
                    delete.put(row);
                } else {
                    insert.put(noticeRow((ServerStore.Notice) row));
                }
            }
            return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Delete", delete, "Insert", insert);
        }
        String search = p.getString("SearchText").toLowerCase();
        if (protocol == 6003 || protocol == 6004 || protocol == 6104) {
            List<ServerStore.Notice> found = new ArrayList<>();
            JSONArray read = new JSONArray();
            for (ServerStore.Notice n : company.notices) {
                if ((n.title + " " + n.contents).toLowerCase().contains(search)) {
                    found.add(n);
                    // 6104 marks every matching notice this member has not read, and the other
                    // devices hear the whole batch once through noticesRead.
                    if (protocol == 6104 && !n.readBy.contains(me)) {
                        n.readBy.add(me);
                        read.put(n.key);
                    }
                }
            }
            if (protocol == 6104) {
                noticesRead(read);
                return obj("MemberKey", me, "Unread", store.unreadNotices(company, me));
            }
            JSONArray list = new JSONArray();
            for (ServerStore.Notice n : window(found, n -> n.key, p, "NoticeKey")) {
                // List contents have their tags stripped, unlike 6103's full notice.
                list.put(obj("NoticeKey", n.key, "Title", n.title, "Contents", n.contents.replaceAll("<[^>]*>", ""),
                        "AttachFile", false, "Read", n.readBy.contains(me), "CreateDate", n.createDate));
            }
            return obj("Direction", p.getString("Direction"), "List", list);
        }
        for (ServerStore.Notice n : company.notices) {
            if (n.key == p.getLong("NoticeKey")) {
                if (protocol == 6103) {
                    return obj("NoticeKey", n.key, "MemberKey", me, "Title", n.title, "Contents", n.contents,
                            "CreateDate", n.createDate, "AttachFile", false, "Delete", false);
                }
                if (!n.readBy.contains(me)) {
                    n.readBy.add(me);
                    noticesRead(new JSONArray().put(n.key));
                }
                // 6101 answers with a new read version even when the notice was already read, but
                // tells the other devices only on a first read. An unknown key gives null.
                return obj("NoticeKey", n.key, "NoticeReadVersion", store.nextVersion());
            }
        }
        return protocol == 6103 ? obj("NoticeKey", p.getLong("NoticeKey"), "Delete", true) : null;
    }

    // messages: the boxes, the detail, read, delete, bookmark, recall, send and reserved sends

    private JSONObject message(int protocol, JsonParser p) throws JSONException {
        long me = member.key;
        // The MessageKey lookup runs for every message protocol, including those that never use
        // it.
        Message m = messageByKey(p.getLong("MessageKey"));
        switch (protocol) {
            case 4009:
            case 4022:
            case 4004:
            case 4020: {
                boolean received = protocol == 4009 || protocol == 4022;
                List<Message> mine = new ArrayList<>();
                for (Message x : company.messages) {
                    // Boxes skip reserved messages and those this member deleted. 4009 and 4004
                    // list the whole box, while 4022 and 4020 also apply the search in matches.
                    if (!x.reserved && !x.deletedBy.contains(me) && (received ? x.receivedBy(me) : x.sender == me)
                            && (protocol == 4009 || protocol == 4004 || matches(x, p, me, received))) {
                        mine.add(x);
                    }
                }
                JSONArray list = rows(messagePage(mine, p), me);
                JSONObject reply = obj("Type", p.getString("Type"), "Direction", p.getString("Direction"),
                        "Filter", p.getString("Filter"), "List", list, "LastKey", mine.isEmpty() ? 0 : mine.get(0).key);
                if (received) {
                    reply.put("Unread", unread(me));
                }
                // the replies whose handlers read the reserved count (all but 4009's)
                if (protocol != 4009) {
                    reply.put("MessageReserveCount", reservedOf(me).size());
                }
                return reply;
            }
            case 4008: {
                JSONArray list = rows(messagePage(reservedOf(me), p), me);
                return obj("Direction", p.getString("Direction"), "LastKey", 0, "List", list);
            }
            case 4105:
            case 4204:
                // The sender always sees the detail; a receiver sees it only once it is no longer
                // reserved.
                if (m == null || !(m.sender == me || m.receivedBy(me) && !m.reserved)) {
                    return null;
                }
                return detail(m, me, true);
            case 4106: {
                if (m == null) {
                    return null;
                }
                JSONObject reply = obj("MessageKey", m.key, "Tag", p.getInt("Tag"));
                String[] names = {"ReceiveMembers", "ReferMembers", "HiddenReferMembers"};
                List<List<Long>> lists = java.util.Arrays.asList(m.receivers, m.refer, m.hidden);
                // Read states are listed for each of the three recipient lists, with a ReadDate of
                // 0 for members who have not read.
                for (int i = 0; i < 3; i++) {
                    JSONArray states = new JSONArray();
                    for (long k : lists.get(i)) {
                        states.put(obj("MemberKey", k, "Read", m.read.containsKey(k), "ReadDate", m.read.getOrDefault(k, 0L)));
                    }
                    reply.put(names[i], states);
                }
                return reply;
            }
            case 4102:
                if (m != null && m.receivedBy(me)) {
                    read(m, me);
                }
                return null;
            case 4112: {
                for (Message x : company.messages) {
                    if (!x.reserved && x.receivedBy(me) && !x.deletedBy.contains(me) && matches(x, p, me, true)) {
                        read(x, me);
                    }
                }
                return obj("MemberKey", me, "Unread", unread(me));
            }
            case 4108:
            case 4109: {
                JSONArray deleted = new JSONArray();
                JsonParser keys = p.getArray("Delete");
                for (int i = 0; i < keys.getArrayLength(); i++) {
                    Message x = messageByKey(keys.getObjectAt(i).getLong("MessageKey"));
                    // 4108 deletes from the received box and 4109 from the sent box. The message
                    // only gains this member in deletedBy, so it stays for everyone else.
                    if (x != null && (protocol == 4108 ? x.receivedBy(me) : x.sender == me) && !x.deletedBy.contains(me)) {
                        x.deletedBy.add(me);
                        deleted.put(obj("MessageKey", x.key, "AttachFile", !x.files.isEmpty()));
                    }
                }
                JSONObject reply = obj("Delete", deleted, "Unread", unread(me));
                if (protocol == 4109) {
                    reply.remove("Unread");
                }
                // The result goes to all of the member's connections, this one included, instead
                // of as a reply.
                push(me, protocol, reply);
                return null;
            }
            case 4203:
                if (m == null || m.sender != me || !m.reserved) {
                    return null;
                }
                // A reserved message can be cancelled only by its sender.
                company.messages.remove(m);
                return obj("MessageKey", m.key, "MessageDeleteVersion", store.nextVersion());
            case 4103: {
                // recall: the message goes from the sender's box and from every receiver's
                if (m == null || m.sender != me) {
                    return null;
                }
                company.messages.remove(m);
                long version = store.nextVersion();
                // The message is already removed, so each other recipient's Unread count in 4104
                // excludes it.
                for (long k : recipients(m)) {
                    if (k != me) {
                        push(k, 4104, obj("MessageKey", m.key, "MessageReceiveDeleteVersion", version,
                                "AttachFile", !m.files.isEmpty(), "Unread", unread(k)));
                    }
                }
                return obj("MessageKey", m.key, "MessageDeleteVersion", version, "AttachFile", !m.files.isEmpty());
            }
            case 4300:
            case 4301: {
                if (m == null) {
                    return null;
                }
                // Removing before the optional add keeps at most one bookmark per member.
                m.bookmarks.remove(me);
                if (p.getBoolean("Check")) {
                    m.bookmarks.add(me);
                }
                push(me, protocol, obj("MessageKey", m.key, "Check", p.getBoolean("Check")));
                return null;
            }
            case 4200: {
                // SendDate may come in seconds or milliseconds; Result is true only when it is
                // later than now.
                long sendDate = seconds(p.getLong("SendDate"));
                long now = ServerStore.now();
                return obj("Result", sendDate > now, "CompanyKey", company.key, "MemberKey", me, "SendDate", sendDate,
                        "Tag", p.getInt("Tag"), "ReserveDate", now);
            }
            case 4100:
            case 4201: {
                Message x = store.addMessage(company, me, ServerStore.longs(p.getArray("ReceiveMembers")),
                        p.getString("Contents"), 0, p.getBoolean("Important"), ServerStore.now());
                x.compress = p.getBoolean("Compress");
                x.responseType = p.getInt("ResponseType");
                x.refer.addAll(ServerStore.longs(p.getArray("ReferMembers")));
                x.hidden.addAll(ServerStore.longs(p.getArray("HiddenReferMembers")));
                // Attached files are found by key alone, with no owner check.
                for (long fileKey : ServerStore.longs(p.getArray("FileKeys"))) {
                    for (StoredFile f : company.files) {
                        if (f.key == fileKey) {
                            x.files.add(f);
                        }
                    }
                }
                if (protocol == 4201) {
                    x.reserved = true;
                    x.sendDate = seconds(p.getLong("SendDate"));
                    // A reserved message is stored now and scheduled; deliverDue also sends it at
                    // any request after its date.
                    deliverAtItsDate(x);
                }
                JSONObject reply = detail(x, me, false);
                reply.put("Tag", p.getLong("Tag"));
                reply.put("MessageReserveKey", 0);
                reply.put("MessageReserveCount", reservedOf(me).size());
                // The sender's connections hear the new message before delivery, so for 4100 the
                // sender's devices get it ahead of the recipients.
                push(me, protocol, reply);
                if (protocol == 4100) {
                    deliver(x);
                }
                return null;
            }
            case 4202:
                // a reserved message sent now
                if (m == null || m.sender != me || !m.reserved) {
                    return null;
                }
                // Sending a reserved message now moves its date to the present before delivery.
                m.sendDate = ServerStore.now();
                deliver(m);
                return obj("MessageKey", m.key);
            default:
                return null;
        }
    }

    private Message messageByKey(long key) {
        for (Message m : company.messages) {
            if (m.key == key) {
                return m;
            }
        }
        return null;
    }

    private List<Message> reservedOf(long me) {
        List<Message> out = new ArrayList<>();
        for (Message m : company.messages) {
            if (m.reserved && m.sender == me) {
                out.add(m);
            }
        }
        return out;
    }

    private int unread(long me) {
        int unread = 0;
        for (Message m : company.messages) {
            // Counts received messages that are not reserved, not deleted by the member and not
            // yet read by them.
            unread += !m.reserved && m.receivedBy(me) && !m.deletedBy.contains(me) && !m.read.containsKey(me) ? 1 : 0;
        }
        return unread;
    }

    private static List<Long> recipients(Message m) {
        List<Long> out = new ArrayList<>();
        // Receivers, then refer, then hidden members, each key listed once in order of first
        // appearance.
        for (List<Long> list : java.util.Arrays.asList(m.receivers, m.refer, m.hidden)) {
            for (long k : list) {
                if (!out.contains(k)) {
                    out.add(k);
                }
            }
        }
        return out;
    }

    /** The filter, search text and member choice of a 4022 / 4020 / 4112 search. */
    private boolean matches(Message m, JsonParser p, long me, boolean received) {
        // Unread, Bookmark, File and Important narrow the list, and any other Filter adds no
        // condition.
        switch (p.getString("Filter")) {
            case "Unread": if (m.read.containsKey(me)) return false; break;
            case "Bookmark": if (!m.bookmarks.contains(me)) return false; break;
            case "File": if (m.files.isEmpty()) return false; break;
            case "Important": if (!m.important) return false; break;
            default: break;
        }
        String text = p.getString("SearchText");
        // The search runs on the inflated contents, ignoring case.
        if (text != null && !text.isEmpty() && !plain(m).toLowerCase().contains(text.toLowerCase())) {
            return false;
        }
        List<Long> members = ServerStore.longs(p.getArray(received ? "SendMembers" : "ReceiveMembers"));
        if (members.isEmpty()) {
            return true;
        }
        // For received messages the sender must be one of SendMembers; for sent messages any
        // listed member must be a recipient of any kind.
        if (received) {
            return members.contains(m.sender);
        }
        for (long k : members) {
            if (m.receivedBy(k)) {
                return true;
            }
        }
        return false;
    }

    /** Newest first: the newest page ("Last"), or the page below ("Low") or above ("High") the key. */
    private static List<Message> messagePage(List<Message> items, JsonParser p) {
        int count = p.getInt("Count") <= 0 ? 20 : p.getInt("Count");
        long anchor = p.getLong("MessageKey");
        // Low applies to Type "Low", or to Type "Direction" with Direction "Low" and a positive
        // key. A Type of "Last" takes the newest page.
        boolean low = "Low".equals(p.getString("Type")) || "Direction".equals(p.getString("Type")) && "Low".equals(p.getString("Direction")) && anchor > 0;
        boolean high = "Direction".equals(p.getString("Type")) && "High".equals(p.getString("Direction"));
        List<Message> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(b.key, a.key));
        List<Message> out = new ArrayList<>();
        for (Message m : sorted) {
            if ((!low || m.key < anchor) && (!high || m.key > anchor)) {
                out.add(m);
            }
        }
        // High keeps the count keys nearest above the anchor, still newest first. For example,
        // with keys 10 to 1, anchor 4 and count 3, it gives 7, 6, 5.
        return high ? out.subList(Math.max(0, out.size() - count), out.size()) : out.subList(0, Math.min(count, out.size()));
    }

    private JSONArray rows(List<Message> messages, long me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Message m : messages) {
            list.put(obj("MessageKey", m.key, "Contents", plain(m), "AttachFile", !m.files.isEmpty(),
                    "Bookmark", m.bookmarks.contains(me), "Important", m.important, "SendDate", m.sendDate, "Type", m.type,
                    "SendMemberKey", m.sender, "Read", m.sender == me || m.read.containsKey(me),
                    "ResponseType", m.responseType, "ReceiveMembers", new JSONArray(m.receivers)));
        }
        return list;
    }

    /** A message as 4105 / 4204 (members as objects) or 4100 / 4101 / 4201 (member keys) give it; bcc only to the sender. */
    private static JSONObject detail(Message m, long forMember, boolean memberObjects) throws JSONException {
        JSONObject o = obj("MessageKey", m.key, "MemberKey", m.sender, "Contents", m.contents, "Compress", m.compress,
                "SendDate", m.sendDate, "AttachFile", !m.files.isEmpty(), "Type", m.type, "Important", m.important,
                "ResponseType", m.responseType, "Delete", false, "Tag", 0);
        List<Long> hidden = new ArrayList<>();
        for (long k : m.hidden) {
            // The sender sees every hidden recipient, a hidden recipient sees only themselves, and
            // everyone else sees none.
            if (m.sender == forMember || k == forMember) {
                hidden.add(k);
            }
        }
        String[] names = {"ReceiveMembers", "ReferMembers", "HiddenReferMembers"};
        List<List<Long>> lists = java.util.Arrays.asList(m.receivers, m.refer, hidden);
        for (int i = 0; i < 3; i++) {
            JSONArray members = new JSONArray();
            for (long k : lists.get(i)) {
                members.put(memberObjects ? obj("MemberKey", k) : k);
            }
            o.put(names[i], members);
        }
        if (!m.files.isEmpty()) {
            JSONArray files = new JSONArray();
            for (StoredFile f : m.files) {
                files.put(fileRow(f));
            }
            o.put("Files", files);
        }
        return o;
    }

    /** The member reads the message: the reader's devices and the sender's get 4102. */
    private void read(Message m, long reader) throws JSONException {
        // A repeat read changes nothing and sends nothing.
        if (m.read.containsKey(reader)) {
            return;
        }
        m.read.put(reader, ServerStore.now());
        JSONObject read = obj("MessageKey", m.key, "MemberKey", reader, "ReadDate", m.read.get(reader),
                "MessageReadVersion", store.nextVersion());
        // The sender hears of the read unless the reader is the sender; the reader's own devices
        // get the same body with their Unread count added.
        if (m.sender != reader) {
            push(m.sender, 4102, read);
        }
        read.put("Unread", unread(reader));
        push(reader, 4102, read);
    }

    /**
     * A message goes out: each recipient's devices get it as 4101, its files become theirs; a
     * reserved one leaves the sender's reserved box (4203 to his devices).
     */
    private void deliver(Message m) throws JSONException {
        if (m.reserved) {
            // A reserved message first leaves the sender's reserved box on their devices, then is
            // marked sent.
            push(m.sender, 4203, obj("MessageKey", m.key, "MessageDeleteVersion", store.nextVersion()));
        }
        m.reserved = false;
        for (long k : recipients(m)) {
            for (StoredFile f : company.files) {
                // Each recipient other than a file's owner gains access to the attached files and
                // to everything under attached folders.
                if (within(f, m.files) && !f.receivers.contains(k) && k != f.owner) {
                    f.receivers.add(k);
                }
            }
            // Each recipient gets their own detail, with hidden members filtered for them and
            // their own Unread count.
            JSONObject push = detail(m, k, false);
            push.put("Unread", unread(k));
            push(k, 4101, push);
        }
    }

    /** A file of the list, or one anywhere under a folder of it. */
    private boolean within(StoredFile f, List<StoredFile> files) {
        // Climbs from the file through its parents until it finds a listed file or reaches the top
        // (parent 0) or a parent that is not in company.files.
        for (StoredFile at = f; at != null; ) {
            if (files.contains(at)) {
                return true;
            }
            StoredFile child = at;
            at = null;
            for (StoredFile p : company.files) {
                if (child.parent != 0 && p.key == child.parent) {
                    at = p;
                }
            }
        }
        return false;
    }

    /** Reserved messages whose date has come are sent. */
    private void deliverDue() throws JSONException {
        // Iterates a copy of the company's message list.
        for (Message m : new ArrayList<>(company.messages)) {
            if (m.reserved && m.sendDate <= ServerStore.now()) {
                deliver(m);
            }
        }
    }

    /** The reserved message goes out when its date comes (or at the next request, whichever is first). */
    private void deliverAtItsDate(Message m) {
        // Runs on the channel's executor with a one-second margin. For example, a date 30 seconds
        // ahead fires after 31 seconds, and a date already past fires after 1. The task takes the
        // store lock like onPacket.
        context.executor().schedule(() -> {
            synchronized (store) {
                try {
                    deliverDue();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, Math.max(0, m.sendDate - ServerStore.now()) + 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Seconds, whether the client gave seconds or milliseconds. */
    private static long seconds(long date) {
        // Values above 100000000000 are taken as milliseconds; for example, 200000000000 becomes
        // 200000000.
        return date > 100000000000L ? date / 1000 : date;
    }

    /** The contents as the lists show them: inflated when the client sent them compressed (Base64 of deflate). */
    private static String plain(Message m) {
        if (!m.compress) {
            return m.contents;
        }
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getMimeDecoder().decode(m.contents));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops once all input is used. Any failure, such as malformed Base64 or data
            // that is not deflate, returns the raw contents.
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            inflater.end();
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return m.contents;
        }
    }

    // ---------------------------------------------------------------------------------------------

    interface KeyConsumer {
        /**
         * Lets a paging callback throw JSONException while building rows.
         */
        void accept(long key) throws JSONException;
    }

    interface KeyOf<T> {
        /**
         * Gives the key that window sorts items by and compares with the anchor.
         */
        long key(T item);
    }

    /**
     * Key paging (2900, 3005, 2100 steps 2-3): keys after current in order, at most count. Returns
     * {CurrentKey, LastKey}; they are equal on the last page.
     */
    static long[] keyPage(List<Long> keys, long current, int count, KeyConsumer out) throws JSONException {
        // Sorts a copy of the keys. For example, with keys 9, 3 and 5, current 3 and count 1, key
        // 5 is taken and the result is {5, 9}. A next call from 5 takes 9 and gives {9, 9}. A
        // count of 0 or less means 100, and an empty list gives {0, 0}.
        keys = new ArrayList<>(keys);
        keys.sort(Long::compare);
        long last = keys.isEmpty() ? 0 : keys.get(keys.size() - 1);
        long reached = last;
        int taken = 0;
        for (long key : keys) {
            if (key <= current) {
                continue;
            }
            if (taken == (count <= 0 ? 100 : count)) {
                break;
            }
            out.accept(key);
            reached = key;
            taken++;
        }
        // When nothing lies after current, both values are the last key, which marks the end.
        return new long[] {taken == 0 ? last : reached, last};
    }

    /** Newest first; "Last" is the newest page, Direction "Low" the older and "High" the newer page beside the key. */
    static <T> List<T> window(List<T> items, KeyOf<T> keyOf, JsonParser p, String anchorName) {
        // Newest first; a Count of 0 or less means 20.
        int count = p.getInt("Count") <= 0 ? 20 : p.getInt("Count");
        List<T> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(keyOf.key(b), keyOf.key(a)));
        String direction = p.getString("Direction");
        long anchor = p.getLong(anchorName);
        List<T> out = new ArrayList<>();
        // High walks from the oldest item upwards, taking keys above the anchor and inserting each
        // at the front, so it returns the count nearest above the anchor, newest first.
        if ("Direction".equals(p.getString("Type")) && "High".equals(direction)) {
            for (int i = sorted.size() - 1; i >= 0 && out.size() < count; i--) {
                if (keyOf.key(sorted.get(i)) > anchor) {
                    out.add(0, sorted.get(i));
                }
            }
            return out;
        }
        // Low keeps keys below the anchor. Any other Type or Direction gives the newest page.
        boolean low = "Direction".equals(p.getString("Type")) && "Low".equals(direction);
        for (T item : sorted) {
            if (out.size() < count && (!low || keyOf.key(item) < anchor)) {
                out.add(item);
            }
        }
        return out;
    }

    // live pushes to the member's other devices

    /** Sends to the member's connections other than this one (his other devices). */
    private void toOtherDevices(int protocol, JSONObject body) {
        for (ChatConnection connection : company.online.getOrDefault(member.key, new ArrayList<>())) {
            // Compared by identity, so only this very connection is skipped.
            if (connection != this) {
                connection.sendJson(protocol, 0, body);
            }
        }
    }

    /** A notice as the notice table (6000) gives it. */
    static JSONObject noticeRow(ServerStore.Notice n) {
        return obj("NoticeKey", n.key, "Title", n.title, "Contents", n.contents, "AttachFile", false, "CreateDate", n.createDate);
    }

    /** Notices read on this device: the member's other devices hear their keys with the new read version (6001). */
    private void noticesRead(JSONArray keys) {
        // Nothing is sent for an empty batch; a non-empty one shares one new read version.
        if (keys.length() > 0) {
            long version = store.nextVersion();
            toOtherDevices(6001, obj("CurrentVersion", version, "LastVersion", version, "Update", keys));
        }
    }

    /** An object from name/value pairs. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            // Names and values alternate, so every name must be a String. A null value leaves the
            // name out, and a JSONException becomes an IllegalStateException.
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
