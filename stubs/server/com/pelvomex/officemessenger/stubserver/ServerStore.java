package com.pelvomex.officemessenger.stubserver;

import app.common.JsonParser;
import app.crypto.HashUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's data (companies, members, organisation, rooms, chats, messages, files,
 * notices), loaded from the JSON data file and changed in memory by what clients send. Every
 * change takes the next value of one counter as its version, so each sync kind's version is the
 * largest version among its rows. Callers synchronize on the store.
 */
final class ServerStore {

    /** One row of a versioned table: its JSON, the version of its last change, deleted or not. */
    static final class Row {
        final long key;
        JSONObject data;
        long version;
        boolean deleted;

        Row(long key, JSONObject data, long version) {
            this.key = key;
            this.data = data;
            this.version = version;
        }
    }

    /** A page of a versioned sync: the rows after the client's version, at most Count of them. */
    static final class Page<T> {
        final List<T> rows = new ArrayList<>();
        long currentVersion;
        long lastVersion;
    }

    /** Versioned table; rows are never removed, a deletion is kept as a marked row. */
    final class Table {
        final Map<Long, Row> rows = new LinkedHashMap<>();

        Row put(long key, JSONObject data) {
            Row row = rows.get(key);
            if (row == null) {
                row = new Row(key, data, nextVersion());
                rows.put(key, row);
            } else {
                row.data = data;
                row.deleted = false;
                row.version = nextVersion();
            }
            return row;
        }

        long version() {
            long max = 0;
            for (Row row : rows.values()) {
                max = Math.max(max, row.version);
            }
            return max;
        }

        Page<Row> since(long from, int count) {
            List<Versioned<Row>> list = new ArrayList<>();
            for (Row row : rows.values()) {
                list.add(new Versioned<>(row.version, row));
            }
            return page(list, from, count);
        }
    }

    static final class Versioned<T> {
        final long version;
        final T value;

        Versioned(long version, T value) {
            this.version = version;
            this.value = value;
        }
    }

    static final class Member {
        final long key;
        final String id;
        String password;
        /** Consecutive wrong passwords at the HTTP login (reported as PasswordLockCount). */
        int failedLogins;
        /** The HTTP login refuses with ResetPassword until /api/member/changepassword sets a new one. */
        boolean resetPassword;
        String state = "Logout";
        /** The presence chosen with 8201 (Online, Task, Conference, Outside, Leave, Home). */
        String presence = "Online";
        /** The do-not-disturb switches set with 8400; null until set (the company policy's then). */
        Boolean dnd;
        Boolean dndIm;
        long profileVersion;
        /** The photo uploaded over the file server (3000-3003), served by 3010. */
        byte[] profileImage;
        /** ClientUUID to the device's last login and push registration. */
        final Map<String, JSONObject> devices = new LinkedHashMap<>();

        Member(long key, String id, String password) {
            this.key = key;
            this.id = id;
            this.password = password;
        }
    }

    static final class RoomMember {
        final long roomMemberKey;
        final long memberKey;
        long firstChatKey;
        long lastReadChatKey;
        long outChatKey;
        boolean inMember = true;
        boolean noti = true;
        long version;

        RoomMember(long roomMemberKey, long memberKey) {
            this.roomMemberKey = roomMemberKey;
            this.memberKey = memberKey;
        }
    }

    static final class Room {
        final long key;
        int type;
        boolean group;
        String name;
        boolean profile;
        long createDate;
        long version;
        long profileVersion;
        /** The photo uploaded over the file server (6000-6003), served by 6010. */
        byte[] profileImage;
        final Map<Long, RoomMember> members = new LinkedHashMap<>();
        final TreeMap<Long, JSONObject> chats = new TreeMap<>();
        /** Long chat key to the key of its full text on the file server. */
        final Map<Long, Long> longChats = new LinkedHashMap<>();
        /** Deleted chat key to the version of its deletion. */
        final Map<Long, Long> deletedChats = new LinkedHashMap<>();

        Room(long key) {
            this.key = key;
        }
    }

    static final class Message {
        long key;
        long sender;
        final List<Long> receivers = new ArrayList<>();
        String contents;
        int type;
        boolean important;
        int responseType;
        long sendDate;
        /** Reader to read date (seconds). */
        final Map<Long, Long> read = new LinkedHashMap<>();
        final List<Long> bookmarks = new ArrayList<>();
        // messages: cc, bcc, files, compressed contents, who deleted it, a reserved send
        final List<Long> refer = new ArrayList<>();
        final List<Long> hidden = new ArrayList<>();
        final List<StoredFile> files = new ArrayList<>();
        boolean compress;
        final List<Long> deletedBy = new ArrayList<>();
        /** A reserved message waits unsent until sendDate. */
        boolean reserved;
        /** An approval request's page (Contents), Password flag and, once decided, Decision and Cause. */
        JSONObject approval;

        /** To, cc or bcc. */
        boolean receivedBy(long member) {
            return receivers.contains(member) || refer.contains(member) || hidden.contains(member);
        }
    }

    static final class StoredFile {
        long key;
        long owner;
        String name;
        String extension;
        long size;
        long sendDate;
        final List<Long> receivers = new ArrayList<>();
        byte[] bytes;
        /** The full text of a long chat (LogType 2), not a file of the file lists. */
        boolean longChat;
        // files area: a folder holds the files whose parent it is; an expired file's bytes are gone
        long parent;
        boolean folder;
        boolean expired;
        boolean docPreview;
    }

    static final class Notice {
        long key;
        String title;
        String contents;
        long createDate;
        /** The version of its posting, for the notice table sync (6000). */
        long version;
        final List<Long> readBy = new ArrayList<>();
    }

    /** A member's own note (my notes): Contents as the client sent them, deflated and Base64 when compress. */
    static final class Note {
        long key;
        long owner;
        String title;
        String contents;
        boolean compress;
        long updateDate;
        final List<Long> fileKeys = new ArrayList<>();
    }

    static final class MyList {
        long key;
        long owner;
        String name;
        int position;
        boolean deleted;
        long version;
        final List<JSONObject> groups = new ArrayList<>();
        final List<JSONObject> relations = new ArrayList<>();
    }

    final class Company {
        long key;
        String code;
        JSONObject policy = new JSONObject();
        /** Clients below MinVersion must update (login refused); below LatestVersion they are told to. */
        String minVersion = "";
        String latestVersion = "";
        String downloadUrl = "";
        /** The pop-up shown after login (6200); version 0 = none. */
        JSONObject noticePopup = new JSONObject();
        long noticePopupVersion;
        final Table groups = new Table();
        final Table ranks = new Table();
        final Table roles = new Table();
        final Table relations = new Table();
        final Table members = new Table();
        final Table emoticons = new Table();
        final Map<Long, Member> accounts = new LinkedHashMap<>();
        final Map<Long, Room> rooms = new TreeMap<>();
        final List<Message> messages = new ArrayList<>();
        final List<StoredFile> files = new ArrayList<>();
        final List<Notice> notices = new ArrayList<>();
        /** Removed notices' keys at the version of their removal (the notice table sync's deletions). */
        final List<Versioned<Object>> removedNotices = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();
        final List<MyList> myLists = new ArrayList<>();
        /** Video meetings (10011) by name to their address. */
        final Map<String, String> meetings = new HashMap<>();
        /** Logged-in chat connections by member key, for pushes to the other members. */
        final Map<Long, List<ChatConnection>> online = new HashMap<>();
        // More tab and settings: the links (2301), custom buttons (2320) and their icons by button Index
        final Table links = new Table();
        final Table buttons = new Table();
        final Map<Long, byte[]> buttonIcons = new HashMap<>();
        /** Video meetings made (10012): their address is VideoMeetingURL followed by the meeting's key. */
        String videoMeetingUrl = "";
        final List<JSONObject> videoMeetings = new ArrayList<>();

        Table table(String type) {
            switch (type) {
                case "Group": return groups;
                case "Member": return members;
                case "Rank": return ranks;
                case "Role": return roles;
                case "Relation": return relations;
                default: return null;
            }
        }

        Member memberById(String id) {
            for (Member member : accounts.values()) {
                if (member.id.equals(id)) {
                    return member;
                }
            }
            return null;
        }
    }

    /** Session UUID (from the chat login) to company and member key. */
    static final class Session {
        final String uuid;
        final long companyKey;
        final long memberKey;

        Session(String uuid, long companyKey, long memberKey) {
            this.uuid = uuid;
            this.companyKey = companyKey;
            this.memberKey = memberKey;
        }
    }

    final Map<Long, Company> companies = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Document preview keys (10030) to their file, for the viewer page. */
    final Map<String, StoredFile> previews = new HashMap<>();
    /** Where the video meetings' addresses start (the HTTP server's /meeting/). */
    String meetingBase = "";
    /** The privacy policy page by language code (the data's PrivacyPolicy), served over HTTP. */
    final Map<String, String> privacyPolicies = new HashMap<>();
    /** Chat-server requests received, by protocol. */
    final Map<Integer, Integer> requests = new HashMap<>();
    private long versionCounter = 0;
    private long keyCounter = 0;

    long nextVersion() {
        return ++versionCounter;
    }

    /** Keys the server hands out (chats, room members, files...) come from one counter too. */
    long nextKey() {
        return ++keyCounter;
    }

    private void seeKey(long key) {
        keyCounter = Math.max(keyCounter, key);
    }

    /** Seconds the stand-in's clock runs ahead (MessengerServer.passTime); 0 at each start. */
    static long clockAhead;

    static long now() {
        return System.currentTimeMillis() / 1000 + clockAhead;
    }

    static String hash(String password) {
        return HashUtil.sha256Hex(password);
    }

    // ---------------------------------------------------------------------------------------------
    // loading

    static ServerStore load(String json) throws JSONException {
        ServerStore store = new ServerStore();
        JSONObject root = new JSONObject(json);
        JSONArray companies = root.getJSONArray("Companies");
        for (int i = 0; i < companies.length(); i++) {
            store.loadCompany(companies.getJSONObject(i));
        }
        JSONObject privacy = root.optJSONObject("PrivacyPolicy");
        for (Iterator<String> langs = privacy == null ? null : privacy.keys(); langs != null && langs.hasNext(); ) {
            String lang = langs.next();
            store.privacyPolicies.put(lang, privacy.getString(lang));
        }
        return store;
    }

    private void loadCompany(JSONObject in) throws JSONException {
        Company c = new Company();
        c.key = in.getLong("CompanyKey");
        c.code = in.getString("CompanyCode");
        if (in.has("Policy")) {
            c.policy = in.getJSONObject("Policy");
        }
        c.minVersion = in.optString("MinVersion", "");
        c.latestVersion = in.optString("LatestVersion", "");
        c.downloadUrl = in.optString("DownloadURL", "");
        if (in.has("NoticePopup")) {
            c.noticePopup = in.getJSONObject("NoticePopup");
            c.noticePopupVersion = nextVersion();
        }
        // keys given in the file come first, so generated keys never collide with them
        seeKeys(in);
        loadRows(c.groups, in.optJSONArray("Groups"), "GroupKey");
        loadRows(c.ranks, in.optJSONArray("Ranks"), "RankKey");
        loadRows(c.roles, in.optJSONArray("Roles"), "RoleKey");
        loadRows(c.emoticons, in.optJSONArray("Emoticons"), "Category");
        loadRows(c.links, in.optJSONArray("Links"), "LinkKey");
        c.videoMeetingUrl = in.optString("VideoMeetingURL", "");
        JSONArray buttons = in.optJSONArray("CustomButtons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject b = new JSONObject(buttons.getJSONObject(i).toString());
            Object icon = b.remove("Icon");
            if (icon != null) {
                c.buttonIcons.put(b.getLong("Index"), java.util.Base64.getDecoder().decode((String) icon));
            }
            c.buttons.put(b.getLong("Index"), b);
        }
        JSONArray members = in.optJSONArray("Members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = new JSONObject(members.getJSONObject(i).toString());
            Member member = new Member(m.getLong("MemberKey"), m.getString("MemberID"), m.getString("Password"));
            member.resetPassword = m.optBoolean("ResetPassword", false);
            JSONArray devices = (JSONArray) m.remove("Devices");
            for (int d = 0; devices != null && d < devices.length(); d++) {
                member.devices.put(devices.getJSONObject(d).getString("ClientUUID"), devices.getJSONObject(d));
            }
            // a photo the member already has (base64 of its image file)
            if (m.has("ProfileImage")) {
                member.profileImage = java.util.Base64.getDecoder().decode(m.getString("ProfileImage"));
                m.put("Profile", true);
            }
            m.remove("Password");
            m.remove("ResetPassword");
            m.remove("ProfileImage");
            for (String name : new String[] {"MemberName", "Email", "MobilePhone", "StateMessage", "TelePhone"}) {
                m.put(name, m.optString(name, ""));
            }
            m.put("MemberNameLang", m.optJSONObject("MemberNameLang") != null ? m.getJSONObject("MemberNameLang") : new JSONObject());
            m.put("InOffice", m.optBoolean("InOffice", true));
            m.put("Bot", m.optBoolean("Bot", false));
            m.put("Profile", m.optBoolean("Profile", false));
            c.members.put(member.key, m);
            if (m.getBoolean("Profile")) {
                member.profileVersion = nextVersion();
            }
            c.accounts.put(member.key, member);
        }
        JSONArray relations = in.optJSONArray("Relations");
        for (int i = 0; relations != null && i < relations.length(); i++) {
            JSONObject r = relations.getJSONObject(i);
            if (r.optLong("RelationKey", 0) <= 0) {
                r.put("RelationKey", nextKey());
            }
            r.put("RankKey", r.optLong("RankKey", 0));
            r.put("RoleKey", r.optLong("RoleKey", 0));
            r.put("Position", r.optInt("Position", i));
            c.relations.put(r.getLong("RelationKey"), r);
        }
        JSONArray rooms = in.optJSONArray("Rooms");
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            loadRoom(c, rooms.getJSONObject(i));
        }
        JSONArray messages = in.optJSONArray("Messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            Message message = addMessage(c, m.getLong("MemberKey"), longs(m.optJSONArray("ReceiveMembers")),
                    m.optString("Contents", ""), m.optInt("Type", 0), m.optBoolean("Important", false), m.optLong("SendDate", now()));
            message.refer.addAll(longs(m.optJSONArray("ReferMembers")));
            message.hidden.addAll(longs(m.optJSONArray("HiddenReferMembers")));
            message.bookmarks.addAll(longs(m.optJSONArray("Bookmarks")));
            message.approval = m.optJSONObject("Approval");
            message.reserved = m.optBoolean("Reserved", false);
            for (long reader : longs(m.optJSONArray("Read"))) {
                message.read.put(reader, message.sendDate);
            }
            for (int f = 0; m.has("Files") && f < m.getJSONArray("Files").length(); f++) {
                message.files.add(addFile(c, message.sender, message.receivers, m.getJSONArray("Files").getJSONObject(f), 0));
            }
        }
        JSONArray notices = in.optJSONArray("Notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            Notice notice = new Notice();
            notice.key = nextKey();
            notice.title = n.optString("Title", "");
            notice.contents = n.optString("Contents", "");
            notice.createDate = n.optLong("CreateDate", now());
            notice.version = nextVersion();
            c.notices.add(notice);
        }
        JSONArray notes = in.optJSONArray("Notes");
        for (int i = 0; notes != null && i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            Note note = new Note();
            note.key = n.optLong("NoteKey", 0) > 0 ? n.getLong("NoteKey") : nextKey();
            note.owner = n.getLong("MemberKey");
            note.title = n.optString("Title", "");
            note.contents = n.optString("Contents", "");
            note.updateDate = n.optLong("UpdateDate", now());
            JSONArray files = n.optJSONArray("Files");
            for (int f = 0; files != null && f < files.length(); f++) {
                // an attachment of the member's, on the file server: its name and text
                StoredFile file = new StoredFile();
                file.key = nextKey();
                file.owner = note.owner;
                file.name = files.getJSONObject(f).getString("FileName");
                file.extension = file.name.substring(file.name.lastIndexOf('.') + 1);
                file.bytes = files.getJSONObject(f).optString("Text", "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                file.size = file.bytes.length;
                file.sendDate = note.updateDate;
                c.files.add(file);
                note.fileKeys.add(file.key);
            }
            c.notes.add(note);
        }
        JSONArray myLists = in.optJSONArray("MyLists");
        for (int i = 0; myLists != null && i < myLists.length(); i++) {
            JSONObject l = myLists.getJSONObject(i);
            MyList list = new MyList();
            list.key = l.optLong("MyListKey", 0) > 0 ? l.getLong("MyListKey") : nextKey();
            list.owner = l.getLong("MemberKey");
            list.name = l.optString("MyListName", "");
            list.position = l.optInt("Position", i);
            list.version = nextVersion();
            JSONArray groups = l.optJSONArray("Groups");
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                group.put("MyListKey", list.key);
                group.put("GroupNameLang", group.optJSONObject("GroupNameLang") != null ? group.getJSONObject("GroupNameLang") : new JSONObject());
                list.groups.add(group);
            }
            JSONArray rels = l.optJSONArray("Relations");
            for (int r = 0; rels != null && r < rels.length(); r++) {
                JSONObject rel = rels.getJSONObject(r);
                if (rel.optLong("RelationKey", 0) <= 0) {
                    rel.put("RelationKey", nextKey());
                }
                rel.put("MyListKey", list.key);
                list.relations.add(rel);
            }
            c.myLists.add(list);
        }
        companies.put(c.key, c);
    }

    private void seeKeys(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                seeKeys(((JSONArray) value).get(i));
            }
        } else if (value instanceof JSONObject) {
            Iterator<String> names = ((JSONObject) value).keys();
            while (names.hasNext()) {
                String name = names.next();
                Object item = ((JSONObject) value).get(name);
                if (name.endsWith("Key") && item instanceof Number) {
                    seeKey(((Number) item).longValue());
                }
                seeKeys(item);
            }
        }
    }

    private void loadRows(Table table, JSONArray rows, String keyName) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            table.put(row.getLong(keyName), row);
        }
    }

    private void loadRoom(Company c, JSONObject in) throws JSONException {
        Room room = new Room(in.optLong("RoomKey", 0) > 0 ? in.getLong("RoomKey") : nextKey());
        room.type = in.optInt("RoomType", 1);
        room.name = in.optString("RoomName", "");
        // rooms' CreateDate and chats' SendDate go out in milliseconds: the client passes them to its views as they
        // come (message and notice dates are seconds, which it scales)
        room.createDate = in.optLong("CreateDate", now() * 1000);
        room.version = nextVersion();
        List<Long> members = longs(in.optJSONArray("Members"));
        room.group = in.optBoolean("IsGroup", members.size() > 2);
        for (long memberKey : members) {
            RoomMember rm = new RoomMember(nextKey(), memberKey);
            rm.version = nextVersion();
            room.members.put(memberKey, rm);
        }
        c.rooms.put(room.key, room);
        JSONArray chats = in.optJSONArray("Chats");
        for (int i = 0; chats != null && i < chats.length(); i++) {
            JSONObject chat = chats.getJSONObject(i);
            List<Long> others = new ArrayList<>(members);
            others.remove(Long.valueOf(chat.getLong("MemberKey")));
            JSONObject file = chat.has("File") ? ChatConnection.fileRow(addFile(c, chat.getLong("MemberKey"), others, chat.getJSONObject("File"), 0)) : null;
            addChat(room, chat.getLong("MemberKey"), chat.optString("Contents", ""), chat.optInt("LogType", file == null ? 1 : 20),
                    chat.optLong("EmoticonKey", 0), chat.optLong("SendDate", room.createDate), file);
        }
    }

    static List<Long> longs(JSONArray array) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optLong(i));
        }
        return out;
    }

    static List<Long> longs(JsonParser array) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < array.getArrayLength(); i++) {
            out.add(array.getLongAt(i));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // changes

    /** A new chat; the sender's read point moves to it. SendDate never goes back within a room. */
    JSONObject addChat(Room room, long memberKey, String contents, int logType, long emoticonKey, long sendDate, JSONObject file) {
        long key = nextKey();
        if (!room.chats.isEmpty()) {
            sendDate = Math.max(sendDate, room.chats.lastEntry().getValue().optLong("SendDate"));
        }
        JSONObject chat = new JSONObject();
        try {
            chat.put("ChatKey", key);
            chat.put("RoomKey", room.key);
            chat.put("MemberKey", memberKey);
            chat.put("Contents", contents);
            chat.put("EmoticonKey", emoticonKey);
            chat.put("LogType", logType);
            chat.put("AttachFile", file != null);
            chat.put("SendDate", sendDate);
            chat.put("RoomType", room.type);
            if (file != null) {
                chat.put("Files", new JSONArray().put(file));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        room.chats.put(key, chat);
        RoomMember sender = room.members.get(memberKey);
        if (sender != null) {
            sender.lastReadChatKey = key;
        }
        return chat;
    }

    /**
     * Files area: a file a chat or message of the data file carries, {FileName, Contents (its text), Expired,
     * DocPreview}, or a folder {FileName, Files: [...]}; sent by owner to receivers, kept with its bytes.
     */
    StoredFile addFile(Company c, long owner, List<Long> receivers, JSONObject in, long parent) throws JSONException {
        StoredFile f = new StoredFile();
        f.key = nextKey();
        f.owner = owner;
        f.receivers.addAll(receivers);
        f.name = in.getString("FileName");
        f.folder = in.has("Files");
        f.extension = f.folder || f.name.lastIndexOf('.') < 0 ? "" : f.name.substring(f.name.lastIndexOf('.') + 1);
        f.bytes = in.optString("Contents", "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        f.size = f.bytes.length;
        f.sendDate = in.optLong("SendDate", now());
        f.parent = parent;
        f.expired = in.optBoolean("Expired", false);
        f.docPreview = in.optBoolean("DocPreview", false);
        c.files.add(f);
        for (int i = 0; f.folder && i < in.getJSONArray("Files").length(); i++) {
            f.size += addFile(c, owner, receivers, in.getJSONArray("Files").getJSONObject(i), f.key).size;
        }
        return f;
    }

    Message addMessage(Company c, long sender, List<Long> receivers, String contents, int type, boolean important, long sendDate) {
        Message m = new Message();
        m.key = nextKey();
        m.sender = sender;
        m.receivers.addAll(receivers);
        m.contents = contents;
        m.type = type;
        m.important = important;
        m.sendDate = sendDate;
        c.messages.add(m);
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // queries

    /** Rows after from in version order, at most count (more when the next ones share a version). */
    static <T> Page<T> page(List<Versioned<T>> all, long from, int count) {
        Page<T> page = new Page<>();
        List<Versioned<T>> after = new ArrayList<>();
        for (Versioned<T> v : all) {
            page.lastVersion = Math.max(page.lastVersion, v.version);
            if (v.version > from) {
                after.add(v);
            }
        }
        after.sort((a, b) -> Long.compare(a.version, b.version));
        page.currentVersion = page.lastVersion;
        if (count <= 0) {
            count = 100;
        }
        for (int i = 0; i < after.size(); i++) {
            if (i >= count && after.get(i).version != after.get(i - 1).version) {
                page.currentVersion = after.get(i - 1).version;
                break;
            }
            page.rows.add(after.get(i).value);
        }
        return page;
    }

    static long maxVersion(List<? extends Versioned<?>> all) {
        long max = 0;
        for (Versioned<?> v : all) {
            max = Math.max(max, v.version);
        }
        return max;
    }

    /** Rooms the member has a place in (left ones too: they sync as deletions). */
    List<Room> roomsOf(Company c, long memberKey) {
        List<Room> out = new ArrayList<>();
        for (Room room : c.rooms.values()) {
            if (room.members.containsKey(memberKey)) {
                out.add(room);
            }
        }
        return out;
    }

    /** Room list rows as the member sees them: the room's own and the member's settings' version. */
    List<Versioned<Room>> roomList(Company c, long memberKey) {
        List<Versioned<Room>> out = new ArrayList<>();
        for (Room room : roomsOf(c, memberKey)) {
            out.add(new Versioned<>(Math.max(room.version, room.members.get(memberKey).version), room));
        }
        return out;
    }

    /** Every room member of the member's rooms; a member who joins later sees the old rows again. */
    List<Versioned<RoomMember[]>> roomMembers(Company c, long memberKey) {
        List<Versioned<RoomMember[]>> out = new ArrayList<>();
        for (Room room : roomsOf(c, memberKey)) {
            RoomMember me = room.members.get(memberKey);
            if (!me.inMember) {
                continue;
            }
            for (RoomMember rm : room.members.values()) {
                out.add(new Versioned<>(Math.max(rm.version, me.version), new RoomMember[] {rm, me}));
            }
        }
        return out;
    }

    List<Versioned<Room>> roomProfiles(Company c, long memberKey) {
        List<Versioned<Room>> out = new ArrayList<>();
        for (Room room : roomsOf(c, memberKey)) {
            if (room.profileVersion > 0 && room.members.get(memberKey).inMember) {
                out.add(new Versioned<>(Math.max(room.profileVersion, room.members.get(memberKey).version), room));
            }
        }
        return out;
    }

    /** The last chat of each of the member's rooms, versioned by its SendDate (as the client keeps it). */
    List<Versioned<JSONObject>> chatPreviews(Company c, long memberKey) {
        List<Versioned<JSONObject>> out = new ArrayList<>();
        for (Room room : roomsOf(c, memberKey)) {
            RoomMember me = room.members.get(memberKey);
            if (!me.inMember || room.chats.isEmpty() || room.chats.lastKey() < me.firstChatKey) {
                continue;
            }
            JSONObject last = room.chats.lastEntry().getValue();
            out.add(new Versioned<>(last.optLong("SendDate"), last));
        }
        return out;
    }

    List<Versioned<Long>> chatDeletes(Company c, long memberKey) {
        List<Versioned<Long>> out = new ArrayList<>();
        for (Room room : roomsOf(c, memberKey)) {
            for (Map.Entry<Long, Long> e : room.deletedChats.entrySet()) {
                out.add(new Versioned<>(e.getValue(), e.getKey()));
            }
        }
        return out;
    }

    List<Versioned<Member>> profileImages(Company c) {
        List<Versioned<Member>> out = new ArrayList<>();
        for (Member m : c.accounts.values()) {
            if (m.profileVersion > 0) {
                out.add(new Versioned<>(m.profileVersion, m));
            }
        }
        return out;
    }

    List<MyList> myListsOf(Company c, long memberKey) {
        List<MyList> out = new ArrayList<>();
        for (MyList list : c.myLists) {
            if (list.owner == memberKey) {
                out.add(list);
            }
        }
        return out;
    }

    long myListVersion(Company c, long memberKey) {
        long max = 0;
        for (MyList list : myListsOf(c, memberKey)) {
            max = Math.max(max, list.version);
        }
        return max;
    }

    int unread(Room room, long memberKey) {
        RoomMember me = room.members.get(memberKey);
        int count = 0;
        for (JSONObject chat : room.chats.tailMap(Math.max(me.lastReadChatKey, me.firstChatKey - 1), false).values()) {
            if (chat.optLong("MemberKey") != memberKey) {
                count++;
            }
        }
        return count;
    }

    /** The notice table's changes (6000): each notice at its version, each removed one's key at its removal's. */
    List<Versioned<Object>> noticeChanges(Company c) {
        List<Versioned<Object>> all = new ArrayList<>(c.removedNotices);
        for (Notice notice : c.notices) {
            all.add(new Versioned<>(notice.version, notice));
        }
        return all;
    }

    int unreadNotices(Company c, long memberKey) {
        int count = 0;
        for (Notice notice : c.notices) {
            if (!notice.readBy.contains(memberKey)) {
                count++;
            }
        }
        return count;
    }
}
