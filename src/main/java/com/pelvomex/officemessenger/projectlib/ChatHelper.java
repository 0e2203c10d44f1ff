package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvomex.officemessenger.constants.FontSizeLevel;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.AttachmentOption;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.FolderRef;
import com.pelvomex.officemessenger.projectlib.member.ItemInfo;
import com.pelvomex.officemessenger.projectlib.member.LinkData;
import com.pelvomex.officemessenger.projectlib.member.ListItemOption;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.NamedCount;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.member.OrganizationRankData;
import com.pelvomex.officemessenger.projectlib.member.RankEntry;
import com.pelvomex.officemessenger.projectlib.member.RoomMemberInfo;
import com.pelvomex.officemessenger.projectlib.member.SyncCursor;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.model.message.SyncState;
import com.pelvomex.officemessenger.projectlib.model.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationGroup;
import com.pelvomex.officemessenger.projectlib.model.organization.OrganizationViewRelation;
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary;
import com.pelvomex.officemessenger.ui.main.contacts.ContactItem;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonSet;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.AndroidUtils;
import app.common.DateFormats;
import app.common.DatabaseHelper;
import app.common.JsonParser;
import app.common.LogHelper;

/**
 * The signed-in user's local database: rooms, room members, chats, messages and their read
 * states, notes, notices, files, the organisation (groups, members, ranks, roles,
 * relations), my lists, links, emoticons, the version of every synced kind, and the local
 * settings (lock PIN, notification switches, name display option...).
 *
 * One database file per user ({@link #init}); every member is static except
 * {@link #isNotificationOn}, which is read through {@link #getInstance}. Sync code fills the store
 * with the model objects it builds (their fields carry the server values as the sync pieces
 * describe); each row keeps its lookup columns plus the object itself as JSON in "data".
 * Every method returns false / an empty result instead of throwing when the database fails.
 */
public class ChatHelper {
    private static final int DB_VERSION = 1;

    // kinds of file rows (FileData.type as the sync code sets it)
    private static final String FILE_CHAT = "Chat";
    private static final String FILE_MESSAGE = "Message";
    private static final String FILE_RESERVE = "Reserve";
    private static final String FILE_NOTE = "Note";
    private static final String FILE_NOTICE = "Notice";

    // message boxes
    private static final int BOX_MESSAGE = 0;
    private static final int BOX_RESERVE = 1;

    // link kinds
    private static final int LINK_LINK = 1;
    private static final int LINK_BUTTON = 2;

    // version keys
    private static final String V_RESET = "ResetVersion";
    private static final String V_MESSAGE_MIN = "MessageMinVersion";
    private static final String V_CHAT_MIN = "ChatMinVersion";
    private static final String V_GROUP = "OrganizationGroupVersion";
    private static final String V_MEMBER = "OrganizationMemberVersion";
    private static final String V_RANK = "OrganizationRankVersion";
    private static final String V_ROLE = "OrganizationRoleVersion";
    private static final String V_RELATION = "OrganizationRelationVersion";
    private static final String V_MY_LIST = "MyListVersion";
    private static final String V_MEMBER_PROFILE_IMAGE = "MemberProfileImageVersion";
    private static final String V_ROOM_LIST = "RoomListVersion";
    private static final String V_ROOM_MEMBER = "RoomMemberVersion";
    private static final String V_ROOM_PROFILE_IMAGE = "RoomProfileImageVersion";
    private static final String V_CHAT = "ChatVersion";
    private static final String V_CHAT_DELETE = "ChatDeleteVersion";
    private static final String V_CHAT_PREVIEW = "ChatPreviewVersion";
    private static final String V_MESSAGE_READ = "MessageReadVersion";
    private static final String V_MESSAGE_DELETE = "MessageDeleteVersion";
    private static final String V_MESSAGE_RECEIVE_DELETE = "MessageReceiveDeleteVersion";
    private static final String V_NOTE = "NoteVersion";
    private static final String V_NOTICE = "NoticeVersion";
    private static final String V_NOTICE_READ = "NoticeReadVersion";
    private static final String V_NOTICE_POPUP = "NoticePopupVersion";
    private static final String V_FILE_DELETE = "FileDeleteVersion";
    private static final String V_EMOTICON = "EmoticonVersion";
    private static final String V_LINK = "LinkVersion";
    private static final String V_CUSTOM_BUTTON = "CustomButtonVersion";
    private static final String V_CUSTOM_ALARM = "CustomMessageAlarmVersion";

    // setting keys
    private static final String S_LOCK_PASSWORD = "LockPassword";
    private static final String S_LOGIN_TOKEN = "LoginToken";
    private static final String S_AUTH_TOKEN = "AuthToken";
    private static final String S_USER_NAME = "UserName";
    private static final String S_SERVER_ADDRESS = "ServerAddress";
    private static final String S_DRAFT = "DraftMessage";
    private static final String S_FONT_SIZE = "ChatFontSize";
    private static final String S_MEMBER_VIEW_TYPE = "MemberViewType";
    private static final String S_TOTAL_COUNT = "TotalCount";

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS settings (name TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS versions (name TEXT PRIMARY KEY, value INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS rooms (room_key INTEGER PRIMARY KEY, room_type INTEGER DEFAULT 1,"
                    + " is_group INTEGER DEFAULT 0, room_name TEXT DEFAULT '', noti INTEGER DEFAULT 1,"
                    + " profile INTEGER DEFAULT 0, create_date INTEGER DEFAULT 0, unread INTEGER DEFAULT 0,"
                    + " synced INTEGER DEFAULT 0, last_read INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS room_members (room_key INTEGER, member_key INTEGER, data TEXT,"
                    + " PRIMARY KEY (room_key, member_key))",
            "CREATE TABLE IF NOT EXISTS chats (chat_key INTEGER PRIMARY KEY, room_key INTEGER, member_key INTEGER,"
                    + " contents TEXT, send_date INTEGER, data TEXT)",
            "CREATE INDEX IF NOT EXISTS chats_room ON chats (room_key, chat_key)",
            "CREATE TABLE IF NOT EXISTS files (kind TEXT, owner_key INTEGER, file_key INTEGER, room_key INTEGER,"
                    + " extension TEXT, data TEXT, PRIMARY KEY (kind, owner_key, file_key))",
            "CREATE TABLE IF NOT EXISTS messages (box INTEGER, message_key INTEGER, sender_key INTEGER,"
                    + " send_date INTEGER, data TEXT, PRIMARY KEY (box, message_key))",
            "CREATE TABLE IF NOT EXISTS message_reads (message_key INTEGER, member_key INTEGER, read_date INTEGER,"
                    + " PRIMARY KEY (message_key, member_key))",
            "CREATE TABLE IF NOT EXISTS notes (note_key INTEGER PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS notices (notice_key INTEGER PRIMARY KEY, is_read INTEGER DEFAULT 0, data TEXT)",
            "CREATE TABLE IF NOT EXISTS org_groups (group_key INTEGER PRIMARY KEY, parent_key INTEGER,"
                    + " expanded INTEGER DEFAULT 0, data TEXT)",
            "CREATE TABLE IF NOT EXISTS org_members (member_key INTEGER PRIMARY KEY, member_name TEXT, data TEXT)",
            "CREATE TABLE IF NOT EXISTS org_ranks (rank_key INTEGER PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS org_roles (role_key INTEGER PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS org_relations (relation_key INTEGER PRIMARY KEY, group_key INTEGER,"
                    + " member_key INTEGER, position INTEGER, data TEXT)",
            "CREATE TABLE IF NOT EXISTS my_lists (list_key INTEGER PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS my_list_groups (list_key INTEGER, group_key INTEGER, parent_key INTEGER,"
                    + " data TEXT, PRIMARY KEY (list_key, group_key))",
            "CREATE TABLE IF NOT EXISTS my_list_relations (list_key INTEGER, relation_key INTEGER, group_key INTEGER,"
                    + " member_key INTEGER, position INTEGER, data TEXT, PRIMARY KEY (list_key, relation_key))",
            "CREATE TABLE IF NOT EXISTS links (kind INTEGER, link_key INTEGER, position INTEGER, data TEXT,"
                    + " PRIMARY KEY (kind, link_key))",
            "CREATE TABLE IF NOT EXISTS message_types (type_key INTEGER PRIMARY KEY, data TEXT)",
            "CREATE TABLE IF NOT EXISTS emoticons (group_id INTEGER PRIMARY KEY, position INTEGER, enabled INTEGER,"
                    + " data TEXT)",
    };

    /** Tables emptied by a server reset (everything synced; local settings stay). */
    private static final String[] DATA_TABLES = {
            "versions", "rooms", "room_members", "chats", "files", "messages", "message_reads", "notes",
            "notices", "org_groups", "org_members", "org_ranks", "org_roles", "org_relations",
            "my_lists", "my_list_groups", "my_list_relations", "links", "message_types", "emoticons",
    };

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JsonParser.class, new JsonParserAdapter())
            .create();

    private static final Object lock = new Object();
    private static ChatHelper instance = null;

    private final Store store;

    private ChatHelper(Store store) {
        this.store = store;
    }

    /** The open helper; the schema is created here. */
    private static class Store extends DatabaseHelper {
        Store(Context context, String databaseName, String password) {
            super(context, DB_VERSION, databaseName, password);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    /** Writes app.common.JsonParser (translations, cipher names) as its JSON text. */
    private static class JsonParserAdapter extends TypeAdapter<JsonParser> {
        @Override
        public void write(JsonWriter out, JsonParser value) throws IOException {
            if (value == null || value.getJsonObject() == null) {
                out.nullValue();
            } else {
                out.value(value.toJsonString());
            }
        }

        @Override
        public JsonParser read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            JsonParser parser = new JsonParser();
            parser.parseObject(in.nextString());
            return parser;
        }
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Opens the database of the user given by the company key and member key. Called on each
     * connect after {@link #reset}.
     */
    public static void init(Context context, long userId, long callId) {
        synchronized (lock) {
            if (instance != null) {
                instance.store.closeDatabase();
            }
            // The database name and its (unused by the stand-in) password come from the user keys.
            String name = "chat_" + userId + "_" + callId + ".db";
            instance = new ChatHelper(new Store(context, name, userId + ":" + callId));
        }
    }

    /** Closes the current user's database; the next call opens it again. */
    public static void reset() {
        synchronized (lock) {
            if (instance != null) {
                instance.store.closeDatabase();
                instance = null;
            }
        }
    }

    public static ChatHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                init(OMMan.getAppContext(), SessionState.getCompanyKey(), SessionState.getMemberKey());
            }
            return instance;
        }
    }

    private static SQLiteDatabase db() {
        return getInstance().store.getDatabase();
    }

    // ------------------------------------------------------------------ SQL helpers

    private static void exec(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    private static String[] strings(Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return values;
    }

    private static long queryLong(long defaultValue, String sql, Object... args) {
        try (Cursor cursor = db().rawQuery(sql, strings(args))) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return defaultValue;
    }

    private static ArrayList<Long> queryLongs(String sql, Object... args) {
        ArrayList<Long> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, strings(args))) {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return list;
    }

    /** Reads the JSON "data" column (the first column) of every row as T. */
    private static <T> ArrayList<T> queryData(Class<T> type, String sql, Object... args) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, strings(args))) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), type));
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return list;
    }

    private static <T> T queryOne(Class<T> type, String sql, Object... args) {
        ArrayList<T> list = queryData(type, sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private interface Work {
        void run(SQLiteDatabase db);
    }

    /** Runs the work in one transaction; false when anything failed (nothing is kept then). */
    private static boolean transaction(Work work) {
        SQLiteDatabase db;
        try {
            db = db();
        } catch (Exception e) {
            LogHelper.logError(e);
            return false;
        }
        db.beginTransaction();
        try {
            work.run(db);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogHelper.logError(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static String json(Object value) {
        return gson.toJson(value);
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    // ------------------------------------------------------------------ settings and versions

    private static String getSetting(String name, String defaultValue) {
        try (Cursor cursor = db().rawQuery("SELECT value FROM settings WHERE name = ?", new String[]{name})) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return defaultValue;
    }

    private static void putSetting(String name, Object value) {
        try {
            exec("INSERT OR REPLACE INTO settings (name, value) VALUES (?, ?)", name,
                    value == null ? null : String.valueOf(value));
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    private static boolean getSettingBoolean(String name, boolean defaultValue) {
        return Boolean.parseBoolean(getSetting(name, String.valueOf(defaultValue)));
    }

    private static int getSettingInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getSetting(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static long getVersion(String name) {
        return queryLong(0L, "SELECT value FROM versions WHERE name = ?", name);
    }

    private static void setVersion(String name, long value) {
        try {
            exec("INSERT OR REPLACE INTO versions (name, value) VALUES (?, ?)", name, value);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public static String getLockPassword() {
        return getSetting(S_LOCK_PASSWORD, "");
    }

    /** An empty PIN turns the lock off. */
    public static void setLockPassword(String password) {
        putSetting(S_LOCK_PASSWORD, password == null ? "" : password);
    }

    public static void setLoginToken(String token) {
        putSetting(S_LOGIN_TOKEN, token);
    }

    /** Forgets what the last sign-in left behind: tokens, user name, server address and the lock PIN. */
    public static void clearLoginData() {
        try {
            exec("DELETE FROM settings WHERE name IN (?, ?, ?, ?, ?)", S_LOGIN_TOKEN, S_AUTH_TOKEN, S_USER_NAME,
                    S_SERVER_ADDRESS, S_LOCK_PASSWORD);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    public static void setCompanyCode(String companyCode) {
        putSetting(S_USER_NAME, companyCode);
    }

    public static void setMemberId(String memberId) {
        putSetting(S_SERVER_ADDRESS, memberId);
    }

    public static void setPassword(String password) {
        putSetting(S_AUTH_TOKEN, password);
    }

    public static void setDraftMessage(String draft) {
        putSetting(S_DRAFT, draft);
    }

    /** Notification switches: NotiState, NotiChat, NotiMessage, NotiNotice, NotiRead, NotiSound, NotiVibrate. */
    public static void saveBoolean(String name, boolean value) {
        putSetting(name, value);
    }

    /** NotiAlertType. */
    public static void saveInt(String name, int value) {
        putSetting(name, value);
    }

    /** The notifications master switch ("NotiState"), on until turned off. */
    public boolean isNotificationOn() {
        return getSettingBoolean("NotiState", true);
    }

    /**
     * The notification settings built from the saved switches; a switch never saved reads as on,
     * the alert type as 0. NotiState is the master switch (sound slot), then chat, message,
     * notice, read, sound and vibrate as NotiInfoAct stores them.
     */
    public static NotificationSettings getNotificationSettings() {
        NotificationSettings settings = new NotificationSettings();
        settings.setSound(getSettingBoolean("NotiState", true));
        settings.setVibration(getSettingBoolean("NotiChat", true));
        settings.setPopup(getSettingBoolean("NotiMessage", true));
        settings.setLed(getSettingBoolean("NotiNotice", true));
        settings.setBanner(getSettingBoolean("NotiRead", true));
        settings.setPreview(getSettingBoolean("NotiSound", true));
        settings.setAlert(getSettingBoolean("NotiVibrate", true));
        settings.setMode(getSettingInt("NotiAlertType", 0));
        return settings;
    }

    public static void setChatFontSize(FontSizeLevel level) {
        putSetting(S_FONT_SIZE, level.getValue());
    }

    /** The chat font size level value; normal until one is picked. */
    public static int getFontSizeLevel() {
        return getSettingInt(S_FONT_SIZE, FontSizeLevel.NOMAL.getValue());
    }

    /** Name display option 0..3 (organisation / rank / role parts shown after names). */
    public static int getMemberViewType() {
        return getSettingInt(S_MEMBER_VIEW_TYPE, 0);
    }

    public static void setMemberViewType(int type) {
        putSetting(S_MEMBER_VIEW_TYPE, type);
    }

    /** The organisation scope picked in the drawer (0 = whole company); it caps the my-list count. */
    public static void saveTotalCount(int count) {
        putSetting(S_TOTAL_COUNT, count);
    }

    public static int getGroupLimit() {
        return getSettingInt(S_TOTAL_COUNT, 0);
    }

    /** Used as a cache signature, so it only has to change between calls. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getResetVersion() {
        return getVersion(V_RESET);
    }

    public static void setResetVersion(long version) {
        setVersion(V_RESET, version);
    }

    public static long getMessageMinVersion() {
        return getVersion(V_MESSAGE_MIN);
    }

    public static void setMessageMinVersion(long version) {
        setVersion(V_MESSAGE_MIN, version);
    }

    public static long getChatMinVersion() {
        return getVersion(V_CHAT_MIN);
    }

    public static void setChatMinVersion(long version) {
        setVersion(V_CHAT_MIN, version);
    }

    public static long getOrganizationGroupVersion() {
        return getVersion(V_GROUP);
    }

    public static void setGroupVersion(long version) {
        setVersion(V_GROUP, version);
    }

    public static long getOrganizationMemberVersion() {
        return getVersion(V_MEMBER);
    }

    public static void setMemberVersion(long version) {
        setVersion(V_MEMBER, version);
    }

    public static long getOrganizationRankVersion() {
        return getVersion(V_RANK);
    }

    public static void setRankVersion(long version) {
        setVersion(V_RANK, version);
    }

    public static long getOrganizationRoleVersion() {
        return getVersion(V_ROLE);
    }

    public static void setRoleVersion(long version) {
        setVersion(V_ROLE, version);
    }

    public static long getOrganizationRelationVersion() {
        return getVersion(V_RELATION);
    }

    public static void setRelationVersion(long version) {
        setVersion(V_RELATION, version);
    }

    public static long getMyListVersion() {
        return getVersion(V_MY_LIST);
    }

    public static void setMyListVersion(long version) {
        setVersion(V_MY_LIST, version);
    }

    public static long getMemberProfileImageVersion() {
        return getVersion(V_MEMBER_PROFILE_IMAGE);
    }

    public static void setProfileImageVersion(long version) {
        setVersion(V_MEMBER_PROFILE_IMAGE, version);
    }

    public static long getRoomListVersion() {
        return getVersion(V_ROOM_LIST);
    }

    public static void saveRoomListVersion(long version) {
        setVersion(V_ROOM_LIST, version);
    }

    public static long getRoomMemberVersion() {
        return getVersion(V_ROOM_MEMBER);
    }

    public static void saveRoomMemberVersion(long version) {
        setVersion(V_ROOM_MEMBER, version);
    }

    public static long getRoomProfileImageVersion() {
        return getVersion(V_ROOM_PROFILE_IMAGE);
    }

    public static void setRoomProfileImageVersion(long version) {
        setVersion(V_ROOM_PROFILE_IMAGE, version);
    }

    /** The send date of the newest chat stored by sync. */
    public static long getChatVersion() {
        return getVersion(V_CHAT);
    }

    public static void saveChatVersion(long version) {
        setVersion(V_CHAT, version);
    }

    public static long getChatDeleteVersion() {
        return getVersion(V_CHAT_DELETE);
    }

    public static void setChatDeleteVersion(long version) {
        setVersion(V_CHAT_DELETE, version);
    }

    public static long getChatPreviewVersion() {
        return getVersion(V_CHAT_PREVIEW);
    }

    /** The newest message key stored. */
    public static long getMessageVersion() {
        return queryLong(0L, "SELECT MAX(message_key) FROM messages WHERE box = ?", BOX_MESSAGE);
    }

    public static long getMessageReadVersion() {
        return getVersion(V_MESSAGE_READ);
    }

    public static void setMessageReadVersion(long version) {
        setVersion(V_MESSAGE_READ, version);
    }

    public static long getMessageDeleteVersion() {
        return getVersion(V_MESSAGE_DELETE);
    }

    public static void saveMessageDeleteVersion(long version) {
        setVersion(V_MESSAGE_DELETE, version);
    }

    public static long getMessageReceiveDeleteVersion() {
        return getVersion(V_MESSAGE_RECEIVE_DELETE);
    }

    public static void setMessageReceiveDeleteVersion(long version) {
        setVersion(V_MESSAGE_RECEIVE_DELETE, version);
    }

    public static long getNoteVersion() {
        return getVersion(V_NOTE);
    }

    public static void setNoteVersion(long version) {
        setVersion(V_NOTE, version);
    }

    public static long getNoticeVersion() {
        return getVersion(V_NOTICE);
    }

    public static void setNoticeVersion(long version) {
        setVersion(V_NOTICE, version);
    }

    public static long getNoticeReadVersion() {
        return getVersion(V_NOTICE_READ);
    }

    public static void setNoticeReadVersion(long version) {
        setVersion(V_NOTICE_READ, version);
    }

    public static long getNoticePopupVersion() {
        return getVersion(V_NOTICE_POPUP);
    }

    public static void setNoticePopupVersion(long version) {
        setVersion(V_NOTICE_POPUP, version);
    }

    /** The newest file key stored. */
    public static long getFileVersion() {
        return queryLong(0L, "SELECT MAX(file_key) FROM files");
    }

    public static void setFileDeleteVersion(long version) {
        setVersion(V_FILE_DELETE, version);
    }

    public static long getEmoticonVersion() {
        return getVersion(V_EMOTICON);
    }

    public static void setEmoticonVersion(long version) {
        setVersion(V_EMOTICON, version);
    }

    public static long getLinkVersion() {
        return getVersion(V_LINK);
    }

    public static void setLinkVersion(long version) {
        setVersion(V_LINK, version);
    }

    public static long getCustomButtonVersion() {
        return getVersion(V_CUSTOM_BUTTON);
    }

    public static void saveCustomButtonVersion(long version) {
        setVersion(V_CUSTOM_BUTTON, version);
    }

    public static long getCustomMessageAlarmVersion() {
        return getVersion(V_CUSTOM_ALARM);
    }

    public static void saveCustomMessageAlarmVersion(long version) {
        setVersion(V_CUSTOM_ALARM, version);
    }

    // ------------------------------------------------------------------ clearing

    /** A server reset: every synced row and every version goes; local settings stay. */
    public static void clearAllDatabases() {
        transaction(db -> {
            for (String table : DATA_TABLES) {
                db.execSQL("DELETE FROM " + table);
            }
        });
    }

    /** Everything, settings included (after a password change). */
    public static void clearAll() {
        transaction(db -> {
            for (String table : DATA_TABLES) {
                db.execSQL("DELETE FROM " + table);
            }
            db.execSQL("DELETE FROM settings");
        });
    }

    /** Drops messages (and their files and read states) below the server's minimum message version. */
    public static void clearMessages(long minVersion) {
        transaction(db -> {
            db.execSQL("DELETE FROM files WHERE kind IN (?, ?) AND owner_key < ?",
                    new Object[]{FILE_MESSAGE, FILE_RESERVE, minVersion});
            db.execSQL("DELETE FROM message_reads WHERE message_key < ?", new Object[]{minVersion});
            db.execSQL("DELETE FROM messages WHERE message_key < ?", new Object[]{minVersion});
        });
    }

    /** Drops chats (and their files) below the server's minimum chat version. */
    public static void clearChats(long minVersion) {
        transaction(db -> {
            db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key < ?", new Object[]{FILE_CHAT, minVersion});
            db.execSQL("DELETE FROM chats WHERE chat_key < ?", new Object[]{minVersion});
        });
    }

    // ------------------------------------------------------------------ rooms

    private static final String ROOM_COLUMNS = "room_key, room_type, is_group, room_name, noti, profile,"
            + " create_date, unread, synced";

    private static ChatMessage readRoom(Cursor cursor) {
        ChatMessage room = new ChatMessage();
        room.setKey(cursor.getLong(0));
        MessageSecurity type = MessageSecurity.Companion.fromCode(cursor.getInt(1));
        room.setType(type == null ? MessageSecurity.NORMAL : type);
        room.setVisible(cursor.getInt(2) != 0);
        room.setName(cursor.getString(3));
        room.setText(cursor.getString(3));
        room.setEnabled(cursor.getInt(4) != 0);
        room.setFlagged(cursor.getInt(5) != 0);
        room.setDate(cursor.getLong(6));
        room.setTotal(cursor.getInt(7));
        room.setDone(cursor.getInt(8) != 0);
        return room;
    }

    /**
     * The room: key, security type, visible = group room, name, enabled = notifications on,
     * flagged = has a profile image, date = created, total = unread count, done = its chats are
     * synced. An empty room (nothing set, not done) when the room is not stored yet, as the room
     * sync reads the stored done flag of every room it is sent, new ones included.
     */
    public static ChatMessage getRoom(long roomKey) {
        try (Cursor cursor = db().rawQuery("SELECT " + ROOM_COLUMNS + " FROM rooms WHERE room_key = ?",
                strings(roomKey))) {
            if (cursor.moveToFirst()) {
                return readRoom(cursor);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return new ChatMessage();
    }

    public static boolean isRoomAvailable(long roomKey) {
        return queryLong(0L, "SELECT COUNT(*) FROM rooms WHERE room_key = ?", roomKey) > 0;
    }

    public static boolean isRoomListLoaded() {
        return queryLong(0L, "SELECT COUNT(*) FROM rooms") > 0;
    }

    /**
     * Room-list rows, newest activity first: as getRoom, but date is the room's last chat date
     * (the creation date while it has none) and text its last chat text. Only rooms whose name
     * contains search, at most limit rows.
     */
    public static ArrayList<ChatMessage> getRoomList(int limit, String search) {
        ArrayList<ChatMessage> rooms = new ArrayList<>();
        String lastChat = " FROM chats c WHERE c.room_key = rooms.room_key ORDER BY c.chat_key DESC LIMIT 1)";
        try (Cursor cursor = db().rawQuery("SELECT room_key, room_type, is_group, room_name, noti, profile,"
                        + " COALESCE((SELECT c.send_date" + lastChat + ", create_date), unread, synced,"
                        + " (SELECT c.contents" + lastChat + " FROM rooms WHERE room_name LIKE ?"
                        + " ORDER BY 7 DESC LIMIT ?",
                strings("%" + search + "%", limit))) {
            while (cursor.moveToNext()) {
                ChatMessage room = readRoom(cursor);
                room.setText(cursor.isNull(9) ? "" : cursor.getString(9));
                rooms.add(room);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return rooms;
    }

    private static void upsertRoom(SQLiteDatabase db, ChatRoomState state) {
        // ChatRoomState carries the room as the sync code fills it: member count = room type,
        // pinned = group room, enabled = notifications, favorite = profile image,
        // last message key = creation date, deleted = chats synced.
        db.execSQL("INSERT OR IGNORE INTO rooms (room_key) VALUES (?)", new Object[]{state.getRoomKey()});
        db.execSQL("UPDATE rooms SET room_type = ?, is_group = ?, room_name = ?, noti = ?, profile = ?,"
                        + " create_date = ?, unread = ?, synced = ? WHERE room_key = ?",
                new Object[]{state.getMemberCount(), flag(state.isPinned()), state.getRoomName(),
                        flag(state.isEnabled()), flag(state.isFavorite()), state.getLastMessageKey(),
                        state.getUnreadCount(), flag(state.isDeleted()), state.getRoomKey()});
    }

    private static void upsertRoomMember(SQLiteDatabase db, MessageVersionData member) {
        // min version = member key, max version = room key (as the sync code fills it)
        db.execSQL("INSERT OR REPLACE INTO room_members (room_key, member_key, data) VALUES (?, ?, ?)",
                new Object[]{member.getMaxVersion(), member.getMinVersion(), json(member)});
    }

    private static void insertChat(SQLiteDatabase db, Attachment chat) {
        // id = chat key, owner = room, parent = sender, name = contents, size = emoticon key,
        // type = log type, pinned = has a file, date = send date
        db.execSQL("INSERT OR REPLACE INTO chats (chat_key, room_key, member_key, contents, send_date, data)"
                        + " VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{chat.getId(), chat.getOwnerKey(), chat.getParentKey(), chat.getName(), chat.getDate(),
                        json(chat)});
        if (chat.getFileData() != null) {
            insertFile(db, FILE_CHAT, chat.getId(), chat.getFileData());
        }
    }

    private static void insertFile(SQLiteDatabase db, String kind, long ownerKey, FileData file) {
        db.execSQL("INSERT OR REPLACE INTO files (kind, owner_key, file_key, room_key, extension, data)"
                        + " VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{kind, ownerKey, file.getFileKey(), file.getRoomKey(), file.getExtension(), json(file)});
    }

    /** A new room with its members, its chats and their files. */
    public static boolean insertRoom(ChatRoomState room, ArrayList<MessageVersionData> members,
                                     ArrayList<Attachment> chats, ArrayList<FileData> files) {
        return transaction(db -> {
            upsertRoom(db, room);
            for (MessageVersionData member : members) {
                upsertRoomMember(db, member);
            }
            for (Attachment chat : chats) {
                insertChat(db, chat);
            }
            for (FileData file : files) {
                insertFile(db, FILE_CHAT, file.getKey(), file);
            }
        });
    }

    public static boolean upsertRooms(ArrayList<ChatRoomState> rooms) {
        return transaction(db -> {
            for (ChatRoomState room : rooms) {
                upsertRoom(db, room);
            }
        });
    }

    /** Removes rooms with their members, chats and chat files. */
    public static boolean deleteRooms(ArrayList<Long> roomKeys) {
        return transaction(db -> {
            for (Long roomKey : roomKeys) {
                deleteRoom(db, roomKey);
            }
        });
    }

    private static void deleteRoom(SQLiteDatabase db, long roomKey) {
        Object[] args = {roomKey};
        db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key IN (SELECT chat_key FROM chats WHERE room_key = ?)",
                new Object[]{FILE_CHAT, roomKey});
        db.execSQL("DELETE FROM chats WHERE room_key = ?", args);
        db.execSQL("DELETE FROM room_members WHERE room_key = ?", args);
        db.execSQL("DELETE FROM rooms WHERE room_key = ?", args);
    }

    /** The signed-in user left the room. */
    public static boolean leaveRoom(long roomKey) {
        return transaction(db -> deleteRoom(db, roomKey));
    }

    public static boolean updateRoomName(long roomKey, String roomName) {
        return transaction(db -> db.execSQL("UPDATE rooms SET room_name = ? WHERE room_key = ?",
                new Object[]{roomName, roomKey}));
    }

    public static boolean updateRoomNoti(long roomKey, boolean noti) {
        return transaction(db -> db.execSQL("UPDATE rooms SET noti = ? WHERE room_key = ?",
                new Object[]{flag(noti), roomKey}));
    }

    /** One entry per room: key, title = room name, enabled = notifications on. */
    public static ArrayList<ListItemOption> getRoomNotiList() {
        ArrayList<ListItemOption> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT room_key, room_name, noti FROM rooms ORDER BY create_date DESC",
                null)) {
            while (cursor.moveToNext()) {
                ListItemOption item = new ListItemOption();
                item.setKey(cursor.getLong(0));
                item.setName(cursor.getString(1));
                item.setTitle(cursor.getString(1));
                item.setEnabled(cursor.getInt(2) != 0);
                list.add(item);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return list;
    }

    private static void updateUnread(SQLiteDatabase db, ChatRoomState state) {
        db.execSQL("UPDATE rooms SET unread = ? WHERE room_key = ?",
                new Object[]{state.getUnreadCount(), state.getRoomKey()});
    }

    /** Stores the room's unread count (room key and unread count of the state). */
    public static void saveRoomState(ChatRoomState state) {
        transaction(db -> updateUnread(db, state));
    }

    /** Unread sync: every listed room's unread count, in one transaction. */
    public static boolean updateRoomUnreadCounts(ArrayList<ChatRoomState> states) {
        return transaction(db -> {
            for (ChatRoomState state : states) {
                updateUnread(db, state);
            }
        });
    }

    public static void setRoomUnread(long roomKey, int unread) {
        try {
            exec("UPDATE rooms SET unread = ? WHERE room_key = ?", unread, roomKey);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /**
     * Sets the room's "whole chat history synced" flag (ChatMessage.isDone): set once the room's
     * history is downloaded or nothing older is left on the server.
     */
    public static void setUnreadSync(long roomKey, boolean done) {
        try {
            exec("UPDATE rooms SET synced = ? WHERE room_key = ?", flag(done), roomKey);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /** On each connect every room's history counts as not synced until it is fetched again. */
    public static void resetRoomSync() {
        try {
            exec("UPDATE rooms SET synced = ?", 0);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /** All chats of the room were read: unread count 0, read up to the newest chat when asked. */
    public static void markRoomRead(long roomKey, boolean read) {
        try {
            exec("UPDATE rooms SET unread = 0 WHERE room_key = ?", roomKey);
            if (read) {
                exec("UPDATE rooms SET last_read = ? WHERE room_key = ?", getFirstKey(roomKey), roomKey);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /** Remembers the newest chat the user has seen in the room. */
    public static void updateLastRead(long roomKey, long lastReadKey) {
        try {
            exec("UPDATE rooms SET last_read = ? WHERE room_key = ?", lastReadKey, roomKey);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    /** Room profile images: updated rooms have one, deleted rooms have none. */
    public static boolean updateRoomProfileImages(ArrayList<Long> updateList, ArrayList<Long> deleteList) {
        return transaction(db -> {
            for (Long roomKey : updateList) {
                db.execSQL("UPDATE rooms SET profile = 1 WHERE room_key = ?", new Object[]{roomKey});
            }
            for (Long roomKey : deleteList) {
                db.execSQL("UPDATE rooms SET profile = 0 WHERE room_key = ?", new Object[]{roomKey});
            }
        });
    }

    /** The room got a new profile image; false when the room is not stored. */
    public static boolean updateRoomProfileImage(long roomKey) {
        if (!isRoomAvailable(roomKey)) {
            return false;
        }
        return transaction(db -> db.execSQL("UPDATE rooms SET profile = 1 WHERE room_key = ?",
                new Object[]{roomKey}));
    }

    /**
     * The room of the given security type (code) that the signed-in user shares with exactly this
     * one member (1:1 room); 0 when there is none.
     */
    public static long findRoomKey(int roomType, long memberKey) {
        return queryLong(0L, "SELECT r.room_key FROM rooms r WHERE r.room_type = ? AND r.is_group = 0"
                        + " AND EXISTS (SELECT 1 FROM room_members m WHERE m.room_key = r.room_key AND m.member_key = ?)"
                        + " AND (SELECT COUNT(*) FROM room_members m WHERE m.room_key = r.room_key AND m.member_key <> ?) = 1"
                        + " ORDER BY r.create_date DESC LIMIT 1",
                roomType, memberKey, SessionState.getMemberKey());
    }

    // ------------------------------------------------------------------ room members

    /**
     * The room's members as stored by sync: min version = member key, max version = room key,
     * read version / delete version = first and last chat key the member can read, receive
     * version = chat key at leaving, synced = still in the room.
     */
    public static ArrayList<MessageVersionData> getRoomMembers(long roomKey) {
        return queryData(MessageVersionData.class, "SELECT data FROM room_members WHERE room_key = ? ORDER BY member_key",
                roomKey);
    }

    /** Every member key of the room, those who left included. */
    public static ArrayList<Long> getMemberKeys(long roomKey) {
        return queryLongs("SELECT member_key FROM room_members WHERE room_key = ? ORDER BY member_key", roomKey);
    }

    /** The member keys of a group room's current members. */
    public static ArrayList<Long> getGroupMemberKeys(long roomKey) {
        ArrayList<Long> keys = new ArrayList<>();
        for (MessageVersionData member : getRoomMembers(roomKey)) {
            if (member.isSynced()) {
                keys.add(member.getMinVersion());
            }
        }
        return keys;
    }

    public static boolean upsertRoomMembers(ArrayList<MessageVersionData> members) {
        return transaction(db -> {
            for (MessageVersionData member : members) {
                upsertRoomMember(db, member);
            }
        });
    }

    /**
     * A member's read position moved (min version = member key, max version = room key,
     * delete version = newest chat read). Only the read position changes on a stored member.
     */
    public static void saveRoomMember(MessageVersionData update) {
        transaction(db -> {
            MessageVersionData member = null;
            try (Cursor cursor = db.rawQuery("SELECT data FROM room_members WHERE room_key = ? AND member_key = ?",
                    strings(update.getMaxVersion(), update.getMinVersion()))) {
                if (cursor.moveToFirst()) {
                    member = gson.fromJson(cursor.getString(0), MessageVersionData.class);
                }
            }
            if (member == null) {
                member = update;
            } else {
                member.setDeleteVersion(update.getDeleteVersion());
                member.setCurrentVersion(update.getCurrentVersion());
            }
            upsertRoomMember(db, member);
        });
    }

    /** Members joined the room (the join log chat itself is stored by the caller through insertChats). */
    public static boolean applyMemberJoin(Attachment joinLog, ArrayList<MessageVersionData> members) {
        return transaction(db -> {
            for (MessageVersionData member : members) {
                upsertRoomMember(db, member);
            }
        });
    }

    /**
     * A member left: their stored entry is replaced by the given one (synced = still in the room);
     * the leave log chat is stored by the caller through insertChats.
     */
    public static boolean applyMemberLeave(Attachment leaveLog, MessageVersionData member) {
        return transaction(db -> upsertRoomMember(db, member));
    }

    /**
     * How many members other than the given one are to read the chat: in the room, and there
     * since before it (ChatAct compares it with how many have read it).
     */
    public static int countReadMembers(long roomKey, long chatKey, long memberKey) {
        int count = 0;
        for (MessageVersionData member : getRoomMembers(roomKey)) {
            if (member.getMinVersion() == memberKey) continue;
            if (member.isSynced() && member.getReadVersion() <= chatKey) {
                count++;
            }
        }
        return count;
    }

    /** Member keys found by a stored member's name (mentions). */
    public static ArrayList<Long> findMemberKeysByName(String name) {
        return queryLongs("SELECT member_key FROM org_members WHERE member_name = ?", name);
    }

    // ------------------------------------------------------------------ chats

    private static ChatView toChatView(Attachment chat) {
        ChatView view = new ChatView();
        view.setChatKey(chat.getId());
        view.setRoomKey(chat.getOwnerKey());
        view.setMemberKey(chat.getParentKey());
        view.setContents(chat.getName());
        view.setEmoticonKey(chat.getSize());
        view.setLogType(chat.getType());
        view.setSendDate(chat.getDate());
        if (chat.isPinned()) {
            view.setFileView(findFileView(chat.getId()));
        }
        return view;
    }

    private static ArrayList<ChatView> toChatViews(ArrayList<Attachment> chats) {
        ArrayList<ChatView> views = new ArrayList<>();
        for (Attachment chat : chats) {
            views.add(toChatView(chat));
        }
        return views;
    }

    /** Stores chats (and the file each one carries). */
    public static boolean insertChats(ArrayList<Attachment> chats) {
        return transaction(db -> {
            for (Attachment chat : chats) {
                insertChat(db, chat);
            }
        });
    }

    /**
     * A chat received while the room is open, with its file when it has one (pinned). The file
     * index is the place of the file in the chat's push and does not change what is stored.
     */
    public static void insertMessage(Attachment chat, int fileIndex, FileData file) {
        if (file != null && chat.isPinned()) {
            chat.setFileData(file);
        }
        transaction(db -> insertChat(db, chat));
    }

    public static boolean chatExists(long chatKey) {
        return queryLong(0L, "SELECT COUNT(*) FROM chats WHERE chat_key = ?", chatKey) > 0;
    }

    /** Deletes chats (and their files) by chat key. */
    public static boolean deleteKeys(ArrayList<Long> chatKeys) {
        return transaction(db -> {
            for (Long chatKey : chatKeys) {
                db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key = ?", new Object[]{FILE_CHAT, chatKey});
                db.execSQL("DELETE FROM chats WHERE chat_key = ?", new Object[]{chatKey});
            }
        });
    }

    /** The room's latest chats, at most count of them, oldest first, as the room's rows (layoutRows). */
    public static ArrayList<ChatView> getMessages(long roomKey, long count) {
        return layoutRows(roomKey, queryData(Attachment.class,
                "SELECT data FROM (SELECT data, chat_key FROM chats WHERE room_key = ? ORDER BY chat_key DESC LIMIT ?)"
                        + " ORDER BY chat_key", roomKey, count));
    }

    /** Up to limit chats older than the given key, oldest first, as the room's rows (layoutRows). */
    public static ArrayList<ChatView> getMessagesBefore(long roomKey, long beforeChatKey, long limit) {
        ArrayList<Attachment> chats = queryData(Attachment.class,
                "SELECT data FROM (SELECT data, chat_key FROM chats WHERE room_key = ? AND chat_key < ?"
                        + " ORDER BY chat_key DESC LIMIT ?) ORDER BY chat_key",
                roomKey, beforeChatKey, limit);
        return layoutRows(roomKey, chats);
    }

    /**
     * Chats as ChatAdapter's rows: a date row (type 0) opens each day and the last-read row (1)
     * stands before the first chat after the member's read position. A chat's type: a deleted chat
     * (LogType 0) keeps ChatView's -1 (the deleted-chat row); 2 a member
     * joined (LogType 10), 3 one left (11); else sent / received 5 / 6 text, 7 / 8 long text
     * (LogType 2), 9 / 10 file, 11 / 12 image, 13 / 14 video, 17 / 18 a video call, 19 / 20 an office
     * call, 21 / 22 a remote meeting (LogType 30, 31, 32, the call kinds the room's notification
     * names). A run of one member's chats shows the sender on its first chat and the time on the
     * last chat of each minute.
     */
    private static ArrayList<ChatView> layoutRows(long roomKey, ArrayList<Attachment> chats) {
        long lastRead = queryLong(0L, "SELECT last_read FROM rooms WHERE room_key = ?", roomKey);
        DateFormats formats = DateFormats.getInstance();
        ArrayList<ChatView> rows = new ArrayList<>();
        ChatView previous = null;
        for (Attachment chat : chats) {
            ChatView view = toChatView(chat);
            boolean mine = view.getMemberKey() == SessionState.getMemberKey();
            int kind = view.getFileView() == null ? 0 : AndroidUtils.getFileTypeCode(view.getFileView().getExtension());
            int sent = view.getLogType() == 2 ? 7 : view.getLogType() >= 30 && view.getLogType() <= 32
                    ? 17 + 2 * (view.getLogType() - 30) : view.getFileView() == null ? 5 : kind == 7 ? 11 : kind == 8 ? 13 : 9;
            if (view.getLogType() != 0) {
                view.setType(view.getLogType() == 10 ? 2 : view.getLogType() == 11 ? 3 : mine ? sent : sent + 1);
            }
            boolean newDay = previous == null || !formats.getDotDateWeekdayFormat().format(previous.getSendDate())
                    .equals(formats.getDotDateWeekdayFormat().format(view.getSendDate()));
            if (newDay) {
                ChatView date = new ChatView();
                date.setType(0);
                date.setChangeDate(true);
                date.setSendDate(view.getSendDate());
                rows.add(date);
            }
            if (previous != null && previous.getChatKey() <= lastRead && view.getChatKey() > lastRead && !mine) {
                ChatView mark = new ChatView();
                mark.setType(1);
                mark.setSendDate(view.getSendDate());
                rows.add(mark);
            }
            boolean run = previous != null && rows.get(rows.size() - 1) == previous && previous.getType() > 3
                    && previous.getMemberKey() == view.getMemberKey();
            boolean sameMinute = previous != null && formats.getAmPmTimeFormat().format(previous.getSendDate())
                    .equals(formats.getAmPmTimeFormat().format(view.getSendDate()));
            view.setShowMemberProfile(!run);
            view.setChangeTime(run && !sameMinute);
            if (run && sameMinute) {
                previous.setShowTime(false);
            }
            rows.add(view);
            previous = view;
        }
        return rows;
    }

    /** Chats newer than the newest one the user has seen in the room. */
    public static ArrayList<ChatView> getNewChats(long roomKey) {
        return toChatViews(queryData(Attachment.class, "SELECT data FROM chats WHERE room_key = ?"
                + " AND chat_key > (SELECT last_read FROM rooms WHERE room_key = ?) ORDER BY chat_key", roomKey, roomKey));
    }

    /** The newest stored chat's key: the first of the room's history, which ChatAct asks the server to go on from ("High"). */
    public static long getFirstKey(long roomKey) {
        return queryLong(0L, "SELECT MAX(chat_key) FROM chats WHERE room_key = ?", roomKey);
    }

    /** The oldest stored chat's key: the last one back, below which ChatAct pages older chats ("Low"). */
    public static long getLastKey(long roomKey) {
        return queryLong(0L, "SELECT MIN(chat_key) FROM chats WHERE room_key = ?", roomKey);
    }

    /** Keys of the room's chats whose text contains the keyword, oldest first. */
    public static ArrayList<Long> searchChatKeys(long roomKey, String keyword) {
        return queryLongs("SELECT chat_key FROM chats WHERE room_key = ? AND instr(lower(contents), lower(?)) > 0"
                + " ORDER BY chat_key", roomKey, keyword);
    }

    /** How many of the room's latest chats to show so the page (50 chats) that ends with the given chat is shown. */
    public static long findPagedStart(long roomKey, long chatKey) {
        return queryLong(0L, "SELECT COUNT(*) FROM chats WHERE room_key = ? AND chat_key >= (SELECT MIN(chat_key) FROM"
                + " (SELECT chat_key FROM chats WHERE room_key = ? AND chat_key <= ? ORDER BY chat_key DESC LIMIT 50))",
                roomKey, roomKey, chatKey);
    }

    // ------------------------------------------------------------------ files

    private static FileView toFileView(FileData file) {
        if (file == null) {
            return null;
        }
        JsonObject tree = gson.toJsonTree(file).getAsJsonObject();
        JsonElement parent = tree.remove("pFileKey");
        if (parent != null) {
            tree.add("parentFileKey", parent);
        }
        return gson.fromJson(tree, FileView.class);
    }

    private static ArrayList<FileData> getFiles(String kind, long ownerKey) {
        return queryData(FileData.class, "SELECT data FROM files WHERE kind = ? AND owner_key = ? ORDER BY file_key",
                kind, ownerKey);
    }

    /** Files listed by file sync (file box); rows keep the kind ("Chat", "Message", "Note"...) they carry. */
    public static boolean insertFiles(ArrayList<FileData> files) {
        return transaction(db -> {
            for (FileData file : files) {
                insertFile(db, file.getType(), file.getKey(), file);
            }
        });
    }

    /** The file of a chat (null when the chat has none stored). */
    public static FileView findFileView(long chatKey) {
        return toFileView(queryOne(FileData.class, "SELECT data FROM files WHERE kind = ? AND owner_key = ?",
                FILE_CHAT, chatKey));
    }

    public static FileData getFileDataByKey(long fileKey) {
        return queryOne(FileData.class, "SELECT data FROM files WHERE file_key = ?", fileKey);
    }

    /** File keys of the room's image files, oldest first, newer than the file delete version. */
    public static ArrayList<Long> GetChatImageList(long roomKey, long fileDeleteVersion) {
        ArrayList<Long> keys = new ArrayList<>();
        for (FileData file : queryData(FileData.class,
                "SELECT f.data FROM files f JOIN chats c ON c.chat_key = f.owner_key WHERE f.kind = ? AND c.room_key = ?"
                        + " AND f.file_key > ? ORDER BY f.owner_key", FILE_CHAT, roomKey, fileDeleteVersion)) {
            if (AndroidUtils.getFileTypeCode(file.getExtension()) == 7) {
                keys.add(file.getFileKey());
            }
        }
        return keys;
    }

    /** All files sent in the room's chats, newest first. */
    public static ArrayList<FileData> GetRoomFileList(long roomKey) {
        return queryData(FileData.class, "SELECT f.data FROM files f JOIN chats c ON c.chat_key = f.owner_key"
                + " WHERE f.kind = ? AND c.room_key = ? ORDER BY f.owner_key DESC", FILE_CHAT, roomKey);
    }

    /** A notice's files. */
    public static ArrayList<FileData> getFileDataList(long noticeKey) {
        return getFiles(FILE_NOTICE, noticeKey);
    }

    // ------------------------------------------------------------------ messages

    /**
     * The Folder carries the message as sync fills it: key = message key, parent key = sender,
     * text = contents, pinned = has files, date = send date, member / reader / admin keys =
     * receivers / cc / bcc, locked = compressed, count = push type code, hidden = important.
     */
    private static void insertFolderMessage(SQLiteDatabase db, int box, Folder message, ArrayList<FileData> files) {
        db.execSQL("INSERT OR REPLACE INTO messages (box, message_key, sender_key, send_date, data) VALUES (?, ?, ?, ?, ?)",
                new Object[]{box, message.getKey(), message.getParentKey(), message.getDate(), json(message)});
        String kind = box == BOX_RESERVE ? FILE_RESERVE : FILE_MESSAGE;
        for (FileData file : files) {
            insertFile(db, kind, message.getKey(), file);
        }
    }

    private static MessageView toMessageView(Folder message, boolean reserve) {
        if (message == null) {
            return null;
        }
        MessageView view = new MessageView();
        view.setMessageKey(message.getKey());
        view.setMemberKey(message.getParentKey());
        view.setContents(message.getText());
        view.setAttachFile(message.isPinned());
        // stored as the server sends it, in seconds; the views take milliseconds
        view.setSendDate(message.getDate() * 1000L);
        view.addReceiveMemberList(message.getMemberKeys());
        // To / Cc / Bcc with each one's read state (SyncState: member key, read, read date)
        for (int list = 0; list < 3; list++) {
            ArrayList<Long> keys = list == 0 ? message.getMemberKeys() : list == 1 ? message.getReaderKeys() : message.getAdminKeys();
            for (long memberKey : keys == null ? new ArrayList<Long>() : keys) {
                SyncState state = new SyncState();
                state.setLastSyncTime(memberKey);
                long readDate = queryLong(-1L, "SELECT read_date FROM message_reads WHERE message_key = ? AND member_key = ?",
                        message.getKey(), memberKey);
                state.setSyncing(readDate >= 0);
                state.setNextSyncTime(Math.max(readDate, 0) * 1000L);
                if (list == 0) view.addReceiveMember(state); else if (list == 1) view.addReferMember(state); else view.addHiddenMember(state);
            }
        }
        view.setCompress(message.isLocked());
        view.setImportant(message.isHidden());
        view.setReserve(reserve);
        PushType type = PushType.Companion.fromCode(message.getCount());
        view.setType(type == null ? PushType.MESSAGE : type);
        view.setRead(message.getParentKey() == SessionState.getMemberKey()
                || queryLong(0L, "SELECT COUNT(*) FROM message_reads WHERE message_key = ? AND member_key = ?",
                message.getKey(), SessionState.getMemberKey()) > 0);
        return view;
    }

    /** Messages listed by message sync (Folder as in insertMessage), without their files. */
    public static void saveFolders(ArrayList<Folder> messages) {
        transaction(db -> {
            for (Folder message : messages) {
                insertFolderMessage(db, BOX_MESSAGE, message, new ArrayList<>());
            }
        });
    }

    /** A sent or received message with its files. */
    public static boolean insertMessage(Folder message, ArrayList<FileData> files) {
        return transaction(db -> insertFolderMessage(db, BOX_MESSAGE, message, files));
    }

    /** A reserved (scheduled) message with its files. */
    public static boolean saveMessage(Folder message, ArrayList<FileData> files) {
        return transaction(db -> insertFolderMessage(db, BOX_RESERVE, message, files));
    }

    public static MessageView getMessage(long messageKey) {
        return toMessageView(queryOne(Folder.class, "SELECT data FROM messages WHERE box = ? AND message_key = ?",
                BOX_MESSAGE, messageKey), false);
    }

    /** The message when the signed-in user sent it. */
    public static MessageView getSendMessage(long messageKey) {
        return toMessageView(queryOne(Folder.class, "SELECT data FROM messages WHERE box = ? AND message_key = ?"
                + " AND sender_key = ?", BOX_MESSAGE, messageKey, SessionState.getMemberKey()), false);
    }

    /** The message when someone else sent it. */
    public static MessageView getReceiveMessage(long messageKey) {
        return toMessageView(queryOne(Folder.class, "SELECT data FROM messages WHERE box = ? AND message_key = ?"
                + " AND sender_key <> ?", BOX_MESSAGE, messageKey, SessionState.getMemberKey()), false);
    }

    public static MessageView getReserveMessage(long messageKey) {
        return toMessageView(queryOne(Folder.class, "SELECT data FROM messages WHERE box = ? AND message_key = ?",
                BOX_RESERVE, messageKey), true);
    }

    public static ArrayList<FileData> getFileList(long messageKey) {
        return getFiles(FILE_MESSAGE, messageKey);
    }

    public static ArrayList<FileData> getReserveFileList(long messageKey) {
        return getFiles(FILE_RESERVE, messageKey);
    }

    private static void deleteMessage(SQLiteDatabase db, int box, long messageKey) {
        db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key = ?",
                new Object[]{box == BOX_RESERVE ? FILE_RESERVE : FILE_MESSAGE, messageKey});
        if (box == BOX_MESSAGE) {
            db.execSQL("DELETE FROM message_reads WHERE message_key = ?", new Object[]{messageKey});
        }
        db.execSQL("DELETE FROM messages WHERE box = ? AND message_key = ?", new Object[]{box, messageKey});
    }

    /** Deletes a message with its files and read states. */
    public static boolean deleteMessage(long messageKey) {
        return transaction(db -> deleteMessage(db, BOX_MESSAGE, messageKey));
    }

    public static boolean deleteMessages(ArrayList<Long> messageKeys) {
        return transaction(db -> {
            for (Long messageKey : messageKeys) {
                deleteMessage(db, BOX_MESSAGE, messageKey);
            }
        });
    }

    public static boolean deleteReserveMessage(long messageKey) {
        return transaction(db -> deleteMessage(db, BOX_RESERVE, messageKey));
    }

    private static void insertMessageRead(SQLiteDatabase db, FolderRef read) {
        db.execSQL("INSERT OR REPLACE INTO message_reads (message_key, member_key, read_date) VALUES (?, ?, ?)",
                new Object[]{read.getKey(), read.getParentKey(), read.getSortOrder()});
    }

    /** A receiver read a message (key = message, parent key = reader, sort order = read date). */
    public static boolean updateMessageRead(FolderRef read) {
        return transaction(db -> insertMessageRead(db, read));
    }

    /** Read-state sync: every listed read, as {@link #updateMessageRead}, in one transaction. */
    public static boolean updateReadStatus(ArrayList<FolderRef> reads) {
        return transaction(db -> {
            for (FolderRef read : reads) {
                insertMessageRead(db, read);
            }
        });
    }

    /** The custom message alarm types (key = push type, name, count = position); an empty list clears them. */
    public static boolean saveMessageTypes(ArrayList<AttachmentOption> types) {
        return transaction(db -> {
            db.execSQL("DELETE FROM message_types");
            for (AttachmentOption type : types) {
                db.execSQL("INSERT OR REPLACE INTO message_types (type_key, data) VALUES (?, ?)",
                        new Object[]{type.getKey(), json(type)});
            }
        });
    }

    /** The message type with this key; null when unknown. */
    public static AttachmentOption getAttachmentOption(long typeKey) {
        return queryOne(AttachmentOption.class, "SELECT data FROM message_types WHERE type_key = ?", typeKey);
    }

    // ------------------------------------------------------------------ notes

    /**
     * The ItemInfo carries the note as sync fills it: key, name = title, description = contents,
     * selected = has files, count = update date, read-only = compressed.
     */
    private static void insertNote(SQLiteDatabase db, ItemInfo note) {
        db.execSQL("INSERT OR REPLACE INTO notes (note_key, data) VALUES (?, ?)", new Object[]{note.getKey(), json(note)});
    }

    private static void deleteNote(SQLiteDatabase db, long noteKey) {
        db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key = ?", new Object[]{FILE_NOTE, noteKey});
        db.execSQL("DELETE FROM notes WHERE note_key = ?", new Object[]{noteKey});
    }

    /** A note with its files (its old files are replaced). */
    public static boolean saveNoteWithFiles(ItemInfo note, ArrayList<FileData> files) {
        return transaction(db -> {
            deleteNote(db, note.getKey());
            insertNote(db, note);
            for (FileData file : files) {
                insertFile(db, FILE_NOTE, note.getKey(), file);
            }
        });
    }

    /** Note sync: the deleted keys go, the listed notes are stored. */
    public static boolean updateNotes(ArrayList<Long> deletedKeys, ArrayList<ItemInfo> notes) {
        return transaction(db -> {
            for (Long noteKey : deletedKeys) {
                deleteNote(db, noteKey);
            }
            for (ItemInfo note : notes) {
                insertNote(db, note);
            }
        });
    }

    public static boolean deleteNote(long noteKey) {
        return transaction(db -> deleteNote(db, noteKey));
    }

    /**
     * The note as a mail item: id, subject, content (HTML, inflated when stored compressed), date
     * (UpdateDate in milliseconds), flagged = has files.
     */
    public static MailItem getNote(long noteKey) {
        ItemInfo note = queryOne(ItemInfo.class, "SELECT data FROM notes WHERE note_key = ?", noteKey);
        if (note == null) {
            return null;
        }
        MailItem item = new MailItem();
        item.setId(note.getKey());
        item.setSubject(note.getName());
        item.setContent(note.isReadOnly() ? ProjectUtil.decompressString(note.getDescription()) : note.getDescription());
        item.setDate(note.getCount() * 1000L);
        item.setFlagged(note.isSelected());
        return item;
    }

    public static ArrayList<FileData> getNoteFiles(long noteKey) {
        return getFiles(FILE_NOTE, noteKey);
    }

    // ------------------------------------------------------------------ notices

    /**
     * The ListItemOption carries the notice as sync fills it: key, name = title, title = contents,
     * enabled = has files, order = creation date.
     */
    private static void insertNotice(SQLiteDatabase db, ListItemOption notice) {
        db.execSQL("INSERT OR IGNORE INTO notices (notice_key, is_read) VALUES (?, 0)", new Object[]{notice.getKey()});
        db.execSQL("UPDATE notices SET data = ? WHERE notice_key = ?", new Object[]{json(notice), notice.getKey()});
    }

    public static boolean addNotice(ListItemOption notice) {
        return transaction(db -> insertNotice(db, notice));
    }

    public static boolean hasNotice(long noticeKey) {
        return queryLong(0L, "SELECT COUNT(*) FROM notices WHERE notice_key = ?", noticeKey) > 0;
    }

    /** Notice sync: the deleted keys go, the listed notices are stored. */
    public static boolean updateNotices(ArrayList<Long> deletedKeys, ArrayList<ListItemOption> notices) {
        return transaction(db -> {
            for (Long noticeKey : deletedKeys) {
                db.execSQL("DELETE FROM files WHERE kind = ? AND owner_key = ?", new Object[]{FILE_NOTICE, noticeKey});
                db.execSQL("DELETE FROM notices WHERE notice_key = ?", new Object[]{noticeKey});
            }
            for (ListItemOption notice : notices) {
                insertNotice(db, notice);
            }
        });
    }

    public static boolean deleteNotice(long noticeKey) {
        return updateNotices(new ArrayList<>(java.util.Collections.singletonList(noticeKey)), new ArrayList<>());
    }

    /** The listed notices were read. */
    public static boolean applyVersionUpdate(ArrayList<Long> readNoticeKeys) {
        return transaction(db -> {
            for (Long noticeKey : readNoticeKeys) {
                db.execSQL("UPDATE notices SET is_read = 1 WHERE notice_key = ?", new Object[]{noticeKey});
            }
        });
    }

    /** The notice as a summary (date in milliseconds); null when not stored. */
    public static MailSummary findMailSummary(long noticeKey) {
        try (Cursor cursor = db().rawQuery("SELECT data, is_read FROM notices WHERE notice_key = ?", strings(noticeKey))) {
            if (cursor.moveToFirst()) {
                ListItemOption notice = gson.fromJson(cursor.getString(0), ListItemOption.class);
                MailSummary summary = new MailSummary();
                summary.setId(notice.getKey());
                summary.setSubject(notice.getName());
                summary.setContent(notice.getTitle());
                summary.setFlagged(notice.isEnabled());
                summary.setDate(notice.getOrder() * 1000L);
                summary.setRead(cursor.getInt(1) != 0);
                return summary;
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        return null;
    }

    // ------------------------------------------------------------------ links and emoticons

    private static boolean saveLinks(int kind, ArrayList<LinkData> links) {
        return transaction(db -> {
            db.execSQL("DELETE FROM links WHERE kind = ?", new Object[]{kind});
            for (LinkData link : links) {
                db.execSQL("INSERT OR REPLACE INTO links (kind, link_key, position, data) VALUES (?, ?, ?, ?)",
                        new Object[]{kind, link.getLinkKey(), link.getPosition(), json(link)});
            }
        });
    }

    private static ArrayList<LinkData> getLinks(int kind) {
        return queryData(LinkData.class, "SELECT data FROM links WHERE kind = ? ORDER BY position, link_key", kind);
    }

    /** The custom buttons of the Etc tab (an empty list clears them). */
    public static boolean saveBookmarks(ArrayList<LinkData> buttons) {
        return saveLinks(LINK_BUTTON, buttons);
    }

    /** The link list of the Etc tab (an empty list clears it). */
    public static boolean saveLinks(ArrayList<LinkData> links) {
        return saveLinks(LINK_LINK, links);
    }

    public static ArrayList<LinkData> getLinkList() {
        return getLinks(LINK_LINK);
    }

    public static ArrayList<LinkData> getButtonLinks() {
        return getLinks(LINK_BUTTON);
    }

    /** Removes one emoticon set, a key of the emoticon sync's "Update" list. */
    public static void deleteEmoticonSet(long groupId) {
        exec("DELETE FROM emoticons WHERE group_id = ?", groupId);
    }

    /** Replaces the emoticon sets. */
    public static boolean applyEmoticonList(ArrayList<EmoticonSet> sets) {
        return transaction(db -> {
            for (EmoticonSet set : sets) {
                db.execSQL("INSERT OR REPLACE INTO emoticons (group_id, position, enabled, data) VALUES (?, ?, ?, ?)",
                        new Object[]{set.getGroupId(), set.getPosition(), flag(set.getEnabled()), json(set)});
            }
        });
    }

    /** The emoticon sets in position order; only those in use when asked. */
    public static ArrayList<EmoticonSet> getEmoticonSets(boolean enabledOnly) {
        return queryData(EmoticonSet.class, "SELECT data FROM emoticons WHERE enabled >= ? ORDER BY position",
                enabledOnly ? 1 : 0);
    }

    // ------------------------------------------------------------------ organisation

    /**
     * Groups as sync fills them (OrganizationMemberData): version = group key, sequence = parent
     * group key, status = position, display name, cipher = translated names, title = search terms.
     */
    public static boolean updateGroups(ArrayList<OrganizationMemberData> groups) {
        return transaction(db -> {
            for (OrganizationMemberData group : groups) {
                db.execSQL("INSERT OR IGNORE INTO org_groups (group_key) VALUES (?)", new Object[]{group.getVersion()});
                db.execSQL("UPDATE org_groups SET parent_key = ?, data = ? WHERE group_key = ?",
                        new Object[]{group.getSequence(), json(group), group.getVersion()});
            }
        });
    }

    public static boolean updateMembers(ArrayList<OrganizationMemberData2> members) {
        return transaction(db -> {
            for (OrganizationMemberData2 member : members) {
                db.execSQL("INSERT OR REPLACE INTO org_members (member_key, member_name, data) VALUES (?, ?, ?)",
                        new Object[]{member.getMemberKey(), member.getMemberName(), json(member)});
            }
        });
    }

    public static boolean updateRanks(ArrayList<OrganizationRankData> ranks) {
        return transaction(db -> {
            for (OrganizationRankData rank : ranks) {
                db.execSQL("INSERT OR REPLACE INTO org_ranks (rank_key, data) VALUES (?, ?)",
                        new Object[]{rank.rankKey, json(rank)});
            }
        });
    }

    public static boolean updateRoles(ArrayList<RankEntry> roles) {
        return transaction(db -> {
            for (RankEntry role : roles) {
                db.execSQL("INSERT OR REPLACE INTO org_roles (role_key, data) VALUES (?, ?)",
                        new Object[]{role.rankKey, json(role)});
            }
        });
    }

    /**
     * Relations as sync fills them (SyncCursor): begin key = relation key, end key = group key,
     * sequence = member key, last key = rank key, next key = role key, count = position.
     */
    public static boolean updateRelations(ArrayList<SyncCursor> relations) {
        return transaction(db -> {
            for (SyncCursor relation : relations) {
                db.execSQL("INSERT OR REPLACE INTO org_relations (relation_key, group_key, member_key, position, data)"
                                + " VALUES (?, ?, ?, ?, ?)",
                        new Object[]{relation.getBeginKey(), relation.getEndKey(), relation.sequence, relation.count,
                                json(relation)});
            }
        });
    }

    private static boolean deleteByKeys(String table, String column, ArrayList<Long> keys) {
        return transaction(db -> {
            for (Long key : keys) {
                db.execSQL("DELETE FROM " + table + " WHERE " + column + " = ?", new Object[]{key});
            }
        });
    }

    public static boolean deleteGroupKeys(ArrayList<Long> groupKeys) {
        return deleteByKeys("org_groups", "group_key", groupKeys);
    }

    public static boolean deleteMemberKeys(ArrayList<Long> memberKeys) {
        return deleteByKeys("org_members", "member_key", memberKeys);
    }

    public static boolean deleteRankKeys(ArrayList<Long> rankKeys) {
        return deleteByKeys("org_ranks", "rank_key", rankKeys);
    }

    public static boolean deleteRoleKeys(ArrayList<Long> roleKeys) {
        return deleteByKeys("org_roles", "role_key", roleKeys);
    }

    /** The deleted relations. */
    public static boolean applyPendingKeys(ArrayList<Long> relationKeys) {
        return deleteByKeys("org_relations", "relation_key", relationKeys);
    }

    /** One member's contact fields changed. */
    public static boolean updateMemberInfo(long memberKey, String email, String mobilePhone, String stateMessage,
                                           String telePhone) {
        OrganizationMemberData2 member = getMemberInfo(memberKey);
        if (member == null) {
            return false;
        }
        member.setEmail(email);
        member.setMobilePhone(mobilePhone);
        member.setStateMessage(stateMessage);
        member.setTelePhone(telePhone);
        ArrayList<OrganizationMemberData2> list = new ArrayList<>();
        list.add(member);
        return updateMembers(list);
    }

    /** Members' profile images: the updated ones have one, the deleted ones none. */
    public static boolean updateProfileImages(ArrayList<Long> updateList, ArrayList<Long> deleteList) {
        return transaction(db -> {
            setProfile(db, updateList, true);
            setProfile(db, deleteList, false);
        });
    }

    private static void setProfile(SQLiteDatabase db, ArrayList<Long> memberKeys, boolean profile) {
        for (Long memberKey : memberKeys) {
            OrganizationMemberData2 member = null;
            try (Cursor cursor = db.rawQuery("SELECT data FROM org_members WHERE member_key = ?", strings(memberKey))) {
                if (cursor.moveToFirst()) {
                    member = gson.fromJson(cursor.getString(0), OrganizationMemberData2.class);
                }
            }
            if (member != null) {
                member.setProfile(profile);
                db.execSQL("UPDATE org_members SET data = ? WHERE member_key = ?", new Object[]{json(member), memberKey});
            }
        }
    }

    public static OrganizationMemberData2 getMemberInfo(long memberKey) {
        return queryOne(OrganizationMemberData2.class, "SELECT data FROM org_members WHERE member_key = ?", memberKey);
    }

    public static ArrayList<OrganizationMemberData2> getMembers() {
        return queryData(OrganizationMemberData2.class, "SELECT data FROM org_members ORDER BY member_key");
    }

    public static HashMap<Long, OrganizationMemberData2> getMemberInfoMap() {
        HashMap<Long, OrganizationMemberData2> map = new HashMap<>();
        for (OrganizationMemberData2 member : getMembers()) {
            map.put(member.getMemberKey(), member);
        }
        return map;
    }

    /**
     * One entry per relation (member in a group) of every member not listed (member keys as
     * text): member key, group key, rank key as create time, role key as update time.
     */
    public static ArrayList<ContactItem> getMemberItems(ArrayList<String> hiddenMemberKeys) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (SyncCursor relation : queryData(SyncCursor.class, "SELECT data FROM org_relations ORDER BY group_key, position")) {
            if (hiddenMemberKeys != null && hiddenMemberKeys.contains(String.valueOf(relation.sequence))) continue;
            ContactItem item = new ContactItem();
            item.setMemberKey(relation.sequence);
            item.setGroupId(relation.getEndKey());
            item.setCreateTime(relation.getLastKey());
            item.setUpdateTime(relation.getNextKey());
            items.add(item);
        }
        return items;
    }

    /** Rank key → rank. */
    public static HashMap<Long, OrganizationRankData> getOrgInfoMap() {
        HashMap<Long, OrganizationRankData> map = new HashMap<>();
        for (OrganizationRankData rank : queryData(OrganizationRankData.class, "SELECT data FROM org_ranks")) {
            map.put(rank.rankKey, rank);
        }
        return map;
    }

    /** Role key → role. */
    public static HashMap<Long, RankEntry> getNicknameMap() {
        HashMap<Long, RankEntry> map = new HashMap<>();
        for (RankEntry role : queryData(RankEntry.class, "SELECT data FROM org_roles")) {
            map.put(role.rankKey, role);
        }
        return map;
    }

    /** Member key → the member's first relation (by position). */
    public static HashMap<Long, SyncCursor> getProfileMap() {
        HashMap<Long, SyncCursor> map = new HashMap<>();
        for (SyncCursor relation : queryData(SyncCursor.class, "SELECT data FROM org_relations ORDER BY position DESC")) {
            map.put(relation.sequence, relation);
        }
        return map;
    }

    /** The relation (member in a group, with rank and role) with this relation key; null when unknown. */
    public static SyncCursor getRelation(long relationKey) {
        return queryOne(SyncCursor.class, "SELECT data FROM org_relations WHERE relation_key = ?", relationKey);
    }

    /** The member's relations (groups, with rank and role), by position. */
    public static ArrayList<SyncCursor> getMemberGroups(long memberKey) {
        return queryData(SyncCursor.class, "SELECT data FROM org_relations WHERE member_key = ? ORDER BY position",
                memberKey);
    }

    /** The company's top group: the one without a stored parent. */
    public static long getRootGroupKey() {
        return queryLong(0L, "SELECT group_key FROM org_groups WHERE parent_key NOT IN (SELECT group_key FROM org_groups)"
                + " ORDER BY group_key LIMIT 1");
    }

    private static ArrayList<OrganizationMemberData> getCompanyGroups() {
        return queryData(OrganizationMemberData.class, "SELECT data FROM org_groups ORDER BY parent_key");
    }

    private static HashMap<Long, OrganizationMemberData> groupMap(ArrayList<OrganizationMemberData> groups) {
        HashMap<Long, OrganizationMemberData> map = new HashMap<>();
        for (OrganizationMemberData group : groups) {
            map.put(group.getVersion(), group);
        }
        return map;
    }

    /** Parent group key → its child groups by position, with the saved expanded state. */
    private static HashMap<Long, ArrayList<OrganizationGroup>> childMap(ArrayList<OrganizationMemberData> groups) {
        HashMap<Long, Boolean> expanded = new HashMap<>();
        try (Cursor cursor = db().rawQuery("SELECT group_key, expanded FROM org_groups", null)) {
            while (cursor.moveToNext()) {
                expanded.put(cursor.getLong(0), cursor.getInt(1) != 0);
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
        ArrayList<OrganizationMemberData> sorted = new ArrayList<>(groups);
        sorted.sort((a, b) -> Integer.compare(a.getStatus(), b.getStatus()));
        HashMap<Long, ArrayList<OrganizationGroup>> map = new HashMap<>();
        for (OrganizationMemberData data : sorted) {
            OrganizationGroup group = new OrganizationGroup();
            group.setKey(data.getVersion());
            group.setParentKey(data.getSequence());
            ArrayList<String> names = new ArrayList<>();
            names.add(data.getDisplayName());
            group.setNames(names);
            group.setExpanded(Boolean.TRUE.equals(expanded.get(data.getVersion())));
            ArrayList<OrganizationGroup> children = map.get(data.getSequence());
            if (children == null) {
                children = new ArrayList<>();
                map.put(data.getSequence(), children);
            }
            children.add(group);
        }
        return map;
    }

    /** Group key → the group's member relations by position. */
    private static HashMap<Long, ArrayList<OrganizationViewRelation>> relationMap(List<SyncCursor> relations) {
        HashMap<Long, ArrayList<OrganizationViewRelation>> map = new HashMap<>();
        for (SyncCursor cursor : relations) {
            OrganizationViewRelation relation = new OrganizationViewRelation();
            relation.setRelationKey(cursor.getBeginKey());
            relation.setGroupKey(cursor.getEndKey());
            relation.setMemberKey(cursor.sequence);
            relation.setRankKey(cursor.getLastKey());
            relation.setRoleKey(cursor.getNextKey());
            relation.setPosition(cursor.count);
            ArrayList<OrganizationViewRelation> list = map.get(cursor.getEndKey());
            if (list == null) {
                list = new ArrayList<>();
                map.put(cursor.getEndKey(), list);
            }
            list.add(relation);
        }
        return map;
    }

    /** Group key → group (company organisation). */
    public static HashMap<Long, OrganizationMemberData> getOrganizationMemberMap() {
        return groupMap(getCompanyGroups());
    }

    public static HashMap<Long, ArrayList<OrganizationGroup>> getOrganizationGroupMap() {
        return childMap(getCompanyGroups());
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getOrganizationRelationMap() {
        return relationMap(queryData(SyncCursor.class, "SELECT data FROM org_relations ORDER BY position"));
    }

    public static void saveGroupExpanded(long groupKey, boolean expanded) {
        try {
            exec("UPDATE org_groups SET expanded = ? WHERE group_key = ?", flag(expanded), groupKey);
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }

    // ------------------------------------------------------------------ my lists

    /**
     * My-list sync: the deleted lists go; the lists, their groups (LocalizedFile: key = group key,
     * size = list key, last modified = parent group key, status = position) and their relations
     * (RoomMemberInfo: owner key = relation key, room key = group key, key = list key,
     * last read key = rank key, send date = role key, level = position) replace the stored ones.
     */
    public static boolean applyMyListData(ArrayList<Long> deletedKeys, ArrayList<NamedCount> lists,
                                          ArrayList<LocalizedFile> groups, ArrayList<RoomMemberInfo> relations) {
        return transaction(db -> {
            ArrayList<Long> cleared = new ArrayList<>(deletedKeys);
            for (NamedCount list : lists) {
                cleared.add(list.getKey());
            }
            for (Long listKey : cleared) {
                Object[] args = {listKey};
                db.execSQL("DELETE FROM my_list_relations WHERE list_key = ?", args);
                db.execSQL("DELETE FROM my_list_groups WHERE list_key = ?", args);
                db.execSQL("DELETE FROM my_lists WHERE list_key = ?", args);
            }
            for (NamedCount list : lists) {
                db.execSQL("INSERT OR REPLACE INTO my_lists (list_key, data) VALUES (?, ?)",
                        new Object[]{list.getKey(), json(list)});
            }
            for (LocalizedFile group : groups) {
                db.execSQL("INSERT OR REPLACE INTO my_list_groups (list_key, group_key, parent_key, data) VALUES (?, ?, ?, ?)",
                        new Object[]{group.getSize(), group.getKey(), group.getLastModified(), json(group)});
            }
            for (RoomMemberInfo relation : relations) {
                db.execSQL("INSERT OR REPLACE INTO my_list_relations (list_key, relation_key, group_key, member_key,"
                                + " position, data) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{relation.getKey(), relation.getOwnerKey(), relation.getRoomKey(),
                                relation.getMemberKey(), relation.getLevel(), json(relation)});
            }
        });
    }

    /** The user's lists (key, name, position as count), by position. */
    public static ArrayList<NamedCount> getGroupList() {
        ArrayList<NamedCount> lists = queryData(NamedCount.class, "SELECT data FROM my_lists");
        lists.sort((a, b) -> Integer.compare(a.getCount(), b.getCount()));
        return lists;
    }

    private static ArrayList<OrganizationMemberData> getListGroups(long listKey) {
        ArrayList<OrganizationMemberData> groups = new ArrayList<>();
        for (LocalizedFile file : queryData(LocalizedFile.class, "SELECT data FROM my_list_groups WHERE list_key = ?",
                listKey)) {
            OrganizationMemberData group = new OrganizationMemberData();
            group.setVersion(file.getKey());
            group.setDisplayName(file.getName());
            group.setSequence(file.getLastModified());
            group.setStatus(file.getStatus());
            group.setTitle(file.getDescription());
            groups.add(group);
        }
        return groups;
    }

    /** Group key → group of the list, as {@link #getOrganizationMemberMap}. */
    public static HashMap<Long, OrganizationMemberData> getGroupMemberMap(long listKey) {
        return groupMap(getListGroups(listKey));
    }

    public static HashMap<Long, ArrayList<OrganizationGroup>> getGroupOrganizationMap(long listKey) {
        return childMap(getListGroups(listKey));
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getGroupRelationMap(long listKey) {
        ArrayList<SyncCursor> relations = new ArrayList<>();
        for (RoomMemberInfo info : queryData(RoomMemberInfo.class,
                "SELECT data FROM my_list_relations WHERE list_key = ? ORDER BY position", listKey)) {
            SyncCursor cursor = new SyncCursor();
            cursor.setBeginKey(info.getOwnerKey());
            cursor.setEndKey(info.getRoomKey());
            cursor.setSequence(info.getMemberKey());
            cursor.setLastKey(info.getLastReadKey());
            cursor.setNextKey(info.getSendDate());
            cursor.setCount(info.getLevel());
            relations.add(cursor);
        }
        return relationMap(relations);
    }

    /** The list's top group: the one without a parent in the list. */
    public static long getGroupKey(long listKey) {
        return queryLong(0L, "SELECT group_key FROM my_list_groups WHERE list_key = ? AND parent_key NOT IN"
                + " (SELECT group_key FROM my_list_groups WHERE list_key = ?) ORDER BY group_key LIMIT 1", listKey, listKey);
    }
}
