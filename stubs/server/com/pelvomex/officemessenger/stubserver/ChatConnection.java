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
            case 5001:
            case 5002:
            case 5100:
            case 5102:
            case 5103:
            case 5104:
                return note(protocol, p);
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
                    if (n.key == key && company.notes.remove(n)) {
                        deleted.put(obj("NoteKey", key, "AttachFile", !n.fileKeys.isEmpty()));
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
            return null;
        }
        ServerStore.Note n = new ServerStore.Note();
        n.key = store.nextKey();
        n.owner = member.key;
        n.title = p.getString("Title");
        n.contents = p.getString("Contents");
        n.compress = p.getBoolean("Compress");
        n.updateDate = ServerStore.now();
        for (long key : ServerStore.longs(p.getArray("FileKeys"))) {
            for (StoredFile f : company.files) {
                if (f.key == key && f.owner == member.key) {
                    n.fileKeys.add(key);
                }
            }
        }
        company.notes.add(n);
        JSONObject reply = noteRow(n).put("NoteVersion", store.nextVersion()).put("Tag", p.getInt("Tag"));
        if (n.fileKeys.isEmpty()) {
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
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    /**
     * Notices, read state per member: 6003 list / 6004 search (paged as the messages are), 6103
     * one notice (Delete when gone), 6101 marks one read (answered with a new NoticeReadVersion),
     * 6104 marks every notice matching SearchText read (answered with the member's unread count).
     */
    private JSONObject notice(int protocol, JsonParser p) throws JSONException {
        long me = member.key;
        String search = p.getString("SearchText").toLowerCase();
        if (protocol == 6003 || protocol == 6004 || protocol == 6104) {
            List<ServerStore.Notice> found = new ArrayList<>();
            for (ServerStore.Notice n : company.notices) {
                if ((n.title + " " + n.contents).toLowerCase().contains(search)) {
                    found.add(n);
                    if (protocol == 6104 && !n.readBy.contains(me)) {
                        n.readBy.add(me);
                    }
                }
            }
            if (protocol == 6104) {
                return obj("MemberKey", me, "Unread", store.unreadNotices(company, me));
            }
            JSONArray list = new JSONArray();
            for (ServerStore.Notice n : window(found, n -> n.key, p, "NoticeKey")) {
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
                }
                return obj("NoticeKey", n.key, "NoticeReadVersion", store.nextVersion());
            }
        }
        return protocol == 6103 ? obj("NoticeKey", p.getLong("NoticeKey"), "Delete", true) : null;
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
