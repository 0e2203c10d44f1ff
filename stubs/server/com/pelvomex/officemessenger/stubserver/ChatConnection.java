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
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat-server side of one client: the 1002 login (answered with 1003 and the 1004 version list),
 * then every request of the client's login sync chain, each answered from the store.
 */
final class ChatConnection extends ServerConnection {
    private Company company;
    private Member member;
    private Session session;
    private String clientUuid = "";
    private String device = "";

    ChatConnection(ServerStore store) {
        super(store);
    }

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
            JSONObject reply = answer(protocol, p);
            if (reply != null) {
                sendJson(protocol, 0, reply);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        synchronized (store) {
            if (member != null) {
                List<ChatConnection> mine = company.online.get(member.key);
                if (mine != null) {
                    mine.remove(this);
                    if (mine.isEmpty()) {
                        member.state = "Logout";
                    }
                }
                store.sessions.remove(session.uuid);
            }
        }
        super.channelInactive(ctx);
    }

    // ---------------------------------------------------------------------------------------------

    private void login(JsonParser p) throws JSONException {
        Company c = null;
        for (Company candidate : store.companies.values()) {
            if (candidate.code.equals(p.getString("CompanyCode"))) {
                c = candidate;
            }
        }
        Member m = c == null ? null : c.memberById(p.getString("MemberID"));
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
        company = c;
        member = m;
        device = p.getString("Device");
        session = new Session(UUID.randomUUID().toString(), c.key, m.key);
        store.sessions.put(session.uuid, session);
        c.online.computeIfAbsent(m.key, k -> new ArrayList<>()).add(this);
        member.state = "Android".equals(p.getString("Device")) ? "Mobile" : "PC";
        clientUuid = p.getString("ClientUUID");
        JSONObject device = device(clientUuid);
        for (String name : new String[] {"Device", "ClientVersion", "LanguageCode", "DeviceName", "DeviceModel",
                "DeviceVersion", "ClientUUID"}) {
            device.put(name, p.getString(name));
        }
        device.put("UpdateDate", ServerStore.now());

        sendJson(1003, 0, obj("CompanyKey", c.key, "MemberKey", m.key, "UUID", session.uuid,
                "Heartbeat", HEARTBEAT_SECONDS));
        sendJson(1004, 0, versions());
    }

    private JSONObject device(String clientUuid) {
        return member.devices.computeIfAbsent(clientUuid, k -> new JSONObject());
    }

    /** The 1004 version list: for each sync kind, the newest version this member can fetch. */
    JSONObject versions() throws JSONException {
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
        // kinds this server keeps no history for: nothing to fetch, nothing to reset or trim
        for (String name : new String[] {"MessageReadVersion", "MessageDeleteVersion", "MessageReceiveDeleteVersion",
                "NoteVersion", "NoticeVersion", "NoticeReadVersion", "FileDeleteVersion",
                "MessageMinVersion", "ChatMinVersion", "ResetVersion"}) {
            v.put(name, 0);
        }
        return v;
    }

    // ---------------------------------------------------------------------------------------------

    private JSONObject answer(int protocol, JsonParser p) throws JSONException {
        long me = member.key;
        int count = p.getInt("Count");
        switch (protocol) {
            case 2000:
                return organization(p.getString("Type"), p.getLong("Organization" + p.getString("Type") + "Version"), count, p.getInt("Tag"));
            case 2100:
                return myList(p);
            case 2200: {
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
                JSONObject policy = new JSONObject(company.policy.toString());
                policy.put("Tag", p.getInt("Tag"));
                return policy;
            }
            case 2302: {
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
                    rows.put(roomMember(roomOf(pair[0]), pair[0]));
                }
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "InsertOrUpdate", rows);
            }
            case 3003: {
                Page<Room> page = ServerStore.page(store.roomProfiles(company, me), p.getLong("RoomProfileImageVersion"), count);
                JSONArray update = new JSONArray();
                JSONArray delete = new JSONArray();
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
                return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion,
                        "Delete", new JSONArray(page.rows));
            }
            case 3202:
                return roomChats(p);
            case 3210:
                sendChat(p);
                return null;
            case 4004:
            case 4009:
                return messages(protocol == 4009, p);
            case 7003:
            case 7005:
                return files(protocol == 7005, p);
            case 6002:
                return obj("Unread", store.unreadNotices(company, me));
            case 6200:
                return obj("Title", company.noticePopup.optString("Title"), "Contents", company.noticePopup.optString("Contents"),
                        "NoticePopupVersion", company.noticePopupVersion, "Tag", p.getInt("Tag"));
            case 9001:
                // this device logs out: no reason to show (type 0)
                device(p.getString("ClientUUID")).put("InUse", false);
                return obj("Type", 0);
            case 8100: {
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
            case 1006:
                // the client's sync is done; it has no handler for a reply
                device(clientUuid).put("SyncDate", ServerStore.now());
                return null;
            default:
                return null;
        }
    }

    private JSONObject organization(String type, long from, int count, int tag) throws JSONException {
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
        return obj("CurrentVersion", page.currentVersion, "LastVersion", page.lastVersion, "Type", type, "Tag", tag,
                type, obj("Delete", delete, "InsertOrUpdate", insert));
    }

    /** 2100 in its three steps: the member's lists, then their groups, then their relations. */
    private JSONObject myList(JsonParser p) throws JSONException {
        String type = p.getString("Type");
        int tag = p.getInt("Tag");
        List<MyList> lists = store.myListsOf(company, member.key);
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
        if (!"Group".equals(type) && !"Relation".equals(type)) {
            return null;
        }
        List<Long> wanted = ServerStore.longs(p.getArray("MyListKey"));
        String keyName = type + "Key";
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

    /** 4009 received / 4004 sent messages, newest first: the last page or one page beside a key. */
    private JSONObject messages(boolean received, JsonParser p) throws JSONException {
        long me = member.key;
        List<Message> mine = new ArrayList<>();
        for (Message m : company.messages) {
            if (received ? m.receivers.contains(me) : m.sender == me) {
                mine.add(m);
            }
        }
        JSONArray list = new JSONArray();
        for (Message m : window(mine, m -> m.key, p, "MessageKey")) {
            JSONObject row = obj("MessageKey", m.key, "Contents", m.contents, "AttachFile", false,
                    "Bookmark", m.bookmarks.contains(me), "Important", m.important, "SendDate", m.sendDate, "Type", m.type);
            if (received) {
                row.put("SendMemberKey", m.sender);
                row.put("Read", m.read.contains(me));
                row.put("ResponseType", m.responseType);
            } else {
                row.put("ReceiveMembers", new JSONArray(m.receivers));
            }
            list.put(row);
        }
        JSONObject reply = obj("Type", p.getString("Type"), "Direction", p.getString("Direction"),
                "Filter", p.getString("Filter"), "List", list);
        if (received) {
            int unread = 0;
            for (Message m : mine) {
                unread += m.read.contains(me) ? 0 : 1;
            }
            reply.put("Unread", unread);
        } else {
            reply.put("MessageReserveCount", 0);
        }
        return reply;
    }

    /** 7005 received / 7003 sent files, paged as the messages are. */
    private JSONObject files(boolean received, JsonParser p) throws JSONException {
        long me = member.key;
        List<StoredFile> mine = new ArrayList<>();
        for (StoredFile f : company.files) {
            if (f.longChat) {
                continue;
            }
            if (received ? f.receivers.contains(me) && f.owner != me : f.owner == me && !f.receivers.isEmpty()) {
                mine.add(f);
            }
        }
        JSONArray list = new JSONArray();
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
        return obj("FileKey", f.key, "PFileKey", 0, "MemberKey", f.owner, "FileName", f.name, "FilePath", "",
                "FileSize", f.size, "Extension", f.extension, "SendDate", f.sendDate, "IsFile", true, "IsDocPreview", false);
    }

    /**
     * 3202: a room's chats the member may see; "Last" the newest page and Direction "Low" the
     * older one below ChatKey (both newest first), "High" the newer one above it (oldest first),
     * so the client can go on from the last chat of each page.
     */
    private JSONObject roomChats(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        RoomMember mine = room == null ? null : room.members.get(member.key);
        JSONArray list = new JSONArray();
        if (mine != null) {
            List<JSONObject> visible = new ArrayList<>(room.chats.tailMap(mine.firstChatKey, true).values());
            List<JSONObject> page = window(visible, chat -> chat.optLong("ChatKey"), p, "ChatKey");
            if ("High".equals(p.getString("Direction"))) {
                java.util.Collections.reverse(page);
            }
            for (JSONObject chat : page) {
                list.put(chat);
            }
        }
        return obj("Direction", p.getString("Direction"), "RoomKey", p.getLong("RoomKey"), "List", list);
    }

    /** 3210: a chat into a room the member is in; every member's connections get it (pushChat). */
    private void sendChat(JsonParser p) throws JSONException {
        Room room = company.rooms.get(p.getLong("RoomKey"));
        if (room == null || room.members.get(member.key) == null || !room.members.get(member.key).inMember) {
            sendJson(3210, 1, new JSONObject());
            return;
        }
        JSONObject file = null;
        StoredFile longText = null;
        for (StoredFile f : company.files) {
            if (f.owner == member.key && (f.key == p.getLong("FileKey") || f.key == p.getLong("LongChatFileKey"))) {
                for (RoomMember rm : room.members.values()) {
                    if (rm.inMember && rm.memberKey != member.key && !f.receivers.contains(rm.memberKey)) {
                        f.receivers.add(rm.memberKey);
                    }
                }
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
        if (!keys.contains(member.key)) {
            keys.add(0, member.key);
        }
        int type = p.getInt("RoomType");
        if (!company.policy.optBoolean("RoomCreate", true) || (type == 2 && !company.policy.optBoolean("SecretChat"))) {
            sendJson(protocol, 1, new JSONObject());
            return;
        }
        Room room = null;
        for (Room r : company.rooms.values()) {
            if (keys.size() == 2 && !r.group && r.type == type && r.members.keySet().containsAll(keys)) {
                room = r;
            }
        }
        if (room == null) {
            room = new Room(store.nextKey());
            room.type = type;
            room.group = keys.size() > 2;
            room.name = "";
            room.createDate = ServerStore.now() * 1000;
            room.version = store.nextVersion();
            company.rooms.put(room.key, room);
        }
        for (long key : keys) {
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
                push(rm.memberKey, protocol, roomEntered(room, rm.memberKey, rm.memberKey == member.key ? p.getInt("Tag") : 0, chats));
            }
        }
    }

    /** The room as 3100 / 3110 give it to one member: the sender's chats and every room member. */
    private JSONObject roomEntered(Room room, long to, int tag, List<JSONObject> chats) throws JSONException {
        JSONArray members = new JSONArray();
        for (RoomMember rm : room.members.values()) {
            members.put(roomMember(room, rm));
        }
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
            if (room != null && company.accounts.containsKey(key) && (!room.members.containsKey(key) || !room.members.get(key).inMember)) {
                joining.add(key);
            }
        }
        int limit = company.policy.optInt("RoomMemberLimit", Integer.MAX_VALUE);
        if (mine == null || !mine.inMember || !room.group || joining.isEmpty() || inMembers(room).size() + joining.size() > limit) {
            sendJson(3101, 1, new JSONObject());
            return;
        }
        List<Long> before = inMembers(room);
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
        List<Long> before = inMembers(room);
        JSONObject chat = store.addChat(room, member.key, "", p.getInt("LogType"), 0, ServerStore.now() * 1000, null);
        mine.inMember = false;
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
            mine.noti = p.getBoolean("Noti");
            mine.version = store.nextVersion();
            push(member.key, 3103, obj("RoomKey", room.key, "Noti", mine.noti, "RoomListVersion", roomListVersion(member.key)));
            return;
        }
        if (protocol == 3104) {
            room.name = p.getString("RoomName");
            room.version = store.nextVersion();
        } else {
            room.profile = false;
            room.profileImage = null;
            room.profileVersion = store.nextVersion();
        }
        roomChanged(store, company, room, protocol);
    }

    /** A room's name (3104) or photo (3105, also after an upload on the file server) changed: every member hears it. */
    static void roomChanged(ServerStore store, Company company, Room room, int protocol) throws JSONException {
        for (long key : inMembers(room)) {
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
            boolean allowed = company.policy.optBoolean("VideoCall") && room != null && room.members.containsKey(member.key)
                    && inMembers(room).size() <= company.policy.optInt("VideoCallLimit");
            if (!allowed || name.isEmpty()) {
                return obj("Result", false, "Url", "");
            }
            company.meetings.put(name, store.meetingBase + java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8));
            pushChat(store, company, room,
                    store.addChat(room, member.key, obj("RoomName", name).toString(), 30, 0, ServerStore.now() * 1000, null));
        }
        String url = company.meetings.get(name);
        return obj("Result", url != null, "Url", url == null ? "" : url);
    }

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
        ChatConnection elsewhere = new ChatConnection(store);
        elsewhere.company = company;
        elsewhere.member = member;
        JsonParser p = new JsonParser();
        p.parseObject(body.toString());
        elsewhere.answer(protocol, p);
    }

    @Override
    void sendJson(int protocol, int status, JSONObject body) {
        if (context != null) {
            super.sendJson(protocol, status, body);
        }
    }

    private void push(long memberKey, int protocol, JSONObject body) {
        push(company, memberKey, protocol, body);
    }

    /** Sends to every chat connection of a member. */
    static void push(Company company, long memberKey, int protocol, JSONObject body) {
        for (ChatConnection connection : company.online.getOrDefault(memberKey, new ArrayList<>())) {
            connection.sendJson(protocol, 0, body);
        }
    }

    private Room roomOf(RoomMember rm) {
        for (Room room : company.rooms.values()) {
            if (room.members.get(rm.memberKey) == rm) {
                return room;
            }
        }
        return null;
    }

    private static JSONObject roomMember(Room room, RoomMember rm) {
        return obj("RoomMemberKey", rm.roomMemberKey, "MemberKey", rm.memberKey, "RoomKey", room.key,
                "FirstChatKey", rm.firstChatKey, "LastChatKey", rm.lastReadChatKey, "OutChatKey", rm.outChatKey,
                "InMember", rm.inMember);
    }

    // ---------------------------------------------------------------------------------------------

    interface KeyConsumer {
        void accept(long key) throws JSONException;
    }

    interface KeyOf<T> {
        long key(T item);
    }

    /**
     * Key paging (2900, 3005, 2100 steps 2-3): keys after current in order, at most count. Returns
     * {CurrentKey, LastKey}; they are equal on the last page.
     */
    static long[] keyPage(List<Long> keys, long current, int count, KeyConsumer out) throws JSONException {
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
        return new long[] {taken == 0 ? last : reached, last};
    }

    /** Newest first; "Last" is the newest page, Direction "Low" the older and "High" the newer page beside the key. */
    static <T> List<T> window(List<T> items, KeyOf<T> keyOf, JsonParser p, String anchorName) {
        int count = p.getInt("Count") <= 0 ? 20 : p.getInt("Count");
        List<T> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(keyOf.key(b), keyOf.key(a)));
        String direction = p.getString("Direction");
        long anchor = p.getLong(anchorName);
        List<T> out = new ArrayList<>();
        if ("Direction".equals(p.getString("Type")) && "High".equals(direction)) {
            for (int i = sorted.size() - 1; i >= 0 && out.size() < count; i--) {
                if (keyOf.key(sorted.get(i)) > anchor) {
                    out.add(0, sorted.get(i));
                }
            }
            return out;
        }
        boolean low = "Direction".equals(p.getString("Type")) && "Low".equals(direction);
        for (T item : sorted) {
            if (out.size() < count && (!low || keyOf.key(item) < anchor)) {
                out.add(item);
            }
        }
        return out;
    }

    /** An object from name/value pairs. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
