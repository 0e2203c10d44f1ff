/*
 * Holds process-wide session data in static fields: login identity, server endpoints, transfer
 * limits and counters, and shared lists of messages, mail items, file tasks and contacts. Callers
 * read and write it through static getters and setters. The list setters refill the existing list
 * instance, while the list getters hand out that live instance. The static initializer sets the
 * starting values, and resetAll runs resetState and then SettingsStore.resetSettings to return
 * most fields to defaults. The id-to-flag map is guarded by a private monitor, getPendingCount and
 * incrementRetryCount synchronize on the class object, and the other methods take no lock.
 */
package com.pelvomex.officemessenger.projectlib;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.FontSize;
import com.pelvomex.officemessenger.constants.FontSizeLevel;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.model.message.SyncState;
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionState {

    /**
     * Monitor used only by setFlagById and isFlagged.
     */
    private static final Object lock = new Object();
    /**
     * Holds one boolean per id. An id that was never set reads as false in isFlagged, and every
     * access, including the clear in resetState, goes through lock.
     */
    private static final HashMap<Long, Boolean> flagsById = new HashMap<>();
    /**
     * Not assigned in the static block, so it starts at the Java default of 0; resetState also
     * sets it to 0.
     */
    public static long companyKey;
    public static long memberKey;
    public static String companyCode;
    public static String memberId;
    public static String password;
    private static String chatServerHost;
    private static int chatServerPort;
    private static String fileServerHost;
    private static int fileServerPort;
    private static boolean lowVersion;
    public static String downloadUrl;
    private static String uuid;
    /**
     * Kept in megabytes. getFileTransferLimitBytes converts to bytes on every read.
     */
    private static long fileTransferLimitMb;
    private static boolean mobileFileDownload;
    private static int pendingCount;
    private static int retryCount;
    private static String sessionKey;
    private static boolean connected;
    public static long startTime;
    private static long endTime;
    public static boolean syncing;
    public static int errorCode;
    public static boolean hidden;

    /**
     * Stores the int from FontSizeLevel.getValue, not the enum, so getDisplayMode returns that
     * number.
     */
    private static int displayMode;
    /**
     * getRemoteControlLabel turns 0 and 2 into message strings and every other value into an empty
     * string.
     */
    private static int remoteControlMode;
    private static boolean secretChat;
    private static boolean debugMode;
    public static boolean loggedIn;
    private static boolean updateAvailable;
    private static long lastSyncTime;
    private static long elapsedTime;
    /**
     * Ids arrive as int but are stored as boxed Long values, so addBlockedId, hasBlockedId and
     * removeBlockedId all widen to long before touching the list.
     */
    private static ArrayList<Long> blockedIds;
    public static ArrayList<MailItem> pendingItems;
    public static ArrayList<MailItem> failedItems;
    private static boolean busy;
    public static ArrayList<MessageView> recentItems;
    public static ArrayList<MessageView> favoriteItems;
    public static ArrayList<MessageView> historyItems;
    public static ArrayList<MessageView> archivedItems;
    private static long totalBytes;
    private static ArrayList<SyncState> fileItems;
    private static long freeBytes;
    public static ArrayList<MessageView> starredItems;
    private static boolean sortAscending;
    private static int pageSize;
    private static int pageIndex;
    public static boolean ready;

    public static ArrayList<FileView> activeTasks;
    public static ArrayList<FileView> waitingTasks;
    public static ArrayList<FileView> doneTasks;
    private static boolean refreshing;
    private static ArrayList<MailSummary> contacts;
    private static ArrayList<MailSummary> groups;
    private static boolean connecting;
    /**
     * Raised one at a time by incrementEventCount and overwritten by setEventCount.
     */
    private static int eventCount;
    private static boolean paused;
    public static long uploadBytes;
    /**
     * Grows through addDownloadBytes until resetDownloadBytes or resetState sets it back to 0.
     * Example: starting at 0, adding 512 and then 256 gives 768.
     */
    public static long downloadBytes;
    private static int messageDelete;
    public static int chatDelete;
    private static FileView currentTask;
    public static int roomMemberLimit;
    public static int messageMemberLimit;
    public static boolean dirty;
    /**
     * messageCreate and roomCreate start as true, as does visible; every other boolean flag starts
     * as false.
     */
    private static boolean messageCreate;
    public static boolean roomCreate;
    private static int messageReplyTitle;
    private static String messageReplyTitleText;
    /**
     * Kept in bytes, and -1 until setFileTransferTotalLimitMb is called. resetState does not touch it.
     */
    public static long fileTransferTotalLimitBytes;
    public static boolean cancelled;
    public static int videoCallLimit;
    private static boolean dnd;
    private static boolean dndIm;
    private static boolean docPreview;
    private static boolean visible;

    static {
        // Runs once, when the class is first loaded. Every list field gets an empty list here, and
        // resetState later gives each a new empty list as well.
        memberKey = 0L;
        companyCode = "";
        memberId = "";
        password = "";
        chatServerHost = "";
        chatServerPort = 0;
        fileServerHost = "";
        fileServerPort = 0;
        lowVersion = false;
        downloadUrl = "";
        uuid = "";
        // With 0 here, getFileTransferLimitBytes returns 0 until setFileTransferLimitMb is called.
        fileTransferLimitMb = 0;
        mobileFileDownload = false;
        pendingCount = 0;
        retryCount = 0;
        sessionKey = "";
        connected = false;
        startTime = 0L;
        endTime = 0L;
        syncing = false;
        errorCode = 0;
        hidden = false;
        displayMode = FontSizeLevel.NOMAL.getValue();
        remoteControlMode = 0;
        secretChat = false;
        blockedIds = new ArrayList<>();
        debugMode = false;
        loggedIn = false;
        updateAvailable = false;
        lastSyncTime = 0L;
        elapsedTime = 0L;
        pendingItems = new ArrayList<>();
        failedItems = new ArrayList<>();
        busy = false;
        recentItems = new ArrayList<>();
        favoriteItems = new ArrayList<>();
        historyItems = new ArrayList<>();
        archivedItems = new ArrayList<>();
        totalBytes = 0;
        fileItems = new ArrayList<>();
        freeBytes = 0L;
        starredItems = new ArrayList<>();
        sortAscending = false;
        pageSize = 0;
        pageIndex = 0;
        ready = false;
        activeTasks = new ArrayList<>();
        waitingTasks = new ArrayList<>();
        doneTasks = new ArrayList<>();
        refreshing = false;
        contacts = new ArrayList<>();
        groups = new ArrayList<>();
        connecting = false;
        eventCount = 0;
        paused = false;
        uploadBytes = 0L;
        downloadBytes = 0L;
        messageDelete = 0;
        chatDelete = 0;
        currentTask = null;
        roomMemberLimit = 0;
        messageMemberLimit = 0;
        dirty = false;
        messageCreate = true;
        roomCreate = true;
        messageReplyTitle = 0;
        messageReplyTitleText = null;
        fileTransferTotalLimitBytes = -1L;
        cancelled = false;
        videoCallLimit = 0;
        dnd = false;
        dndIm = false;
        docPreview = false;
        visible = true;
    }

    public static String getFileServerHost() {
        return fileServerHost;
    }

    public static boolean isVisible() {
        return visible;
    }

    /**
     * The incoming items are copied before the clear, so passing the held list itself, as in
     * setHistoryItems(getHistoryItems()), keeps its contents instead of emptying them. The
     * historyItems instance stays the same, so references callers already hold see the new
     * contents.
     */
    public static void setHistoryItems(ArrayList<MessageView> items) {
        ArrayList<MessageView> tmp = new ArrayList<>(items);
        if (historyItems.size() > 0) {
            historyItems.clear();
        }
        historyItems.addAll(tmp);
    }

    public static int getFileServerPort() {
        return fileServerPort;
    }

    public static boolean isRoomCreate() {
        return roomCreate;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the archivedItems instance.
     */
    public static void setArchivedItems(ArrayList<MessageView> items) {
        ArrayList<MessageView> tmp = new ArrayList<>(items);
        if (archivedItems.size() > 0) {
            archivedItems.clear();
        }
        archivedItems.addAll(tmp);
    }

    // Returns the size limit in bytes.
    public static long getFileTransferLimitBytes() {
        // 1024L makes the product long arithmetic, so large values do not overflow int. Example: 5
        // gives 5 * 1024 * 1024 = 5,242,880 bytes.
        return fileTransferLimitMb * 1024L * 1024L;
    }

    public static boolean isLowVersion() {
        return lowVersion;
    }

    public static void setMessageReplyTitle(int value) {
        messageReplyTitle = value;
    }

    /**
     * Returns fileTransferTotalLimitBytes unchanged, so the result is already in bytes, or -1
     * before any limit is set.
     */
    public static long maxUploadSize() {
        return fileTransferTotalLimitBytes;
    }

    /**
     * Resets the in-memory state first and then calls SettingsStore.resetSettings. resetState is
     * private and is called only from here.
     */
    public static void resetAll() {
        resetState();
        SettingsStore.resetSettings();
    }

    public static void setMessageReplyTitleText(String value) {
        messageReplyTitleText = value;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the public starredItems
     * instance.
     */
    public static void setStarredItems(ArrayList<MessageView> items) {
        ArrayList<MessageView> tmp = new ArrayList<>(items);
        if (starredItems.size() > 0) {
            starredItems.clear();
        }
        starredItems.addAll(tmp);
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setUploadBytes(long value) {
        uploadBytes = value;
    }

    public static void setMessageDelete(int value) {
        messageDelete = value;
    }

    /**
     * Synchronizes on the SessionState class object, a different monitor from lock, so it does not
     * exclude setFlagById or isFlagged.
     */
    public static synchronized int getPendingCount() {
        return pendingCount;
    }

    public static void resetDownloadBytes() {
        downloadBytes = 0;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the public recentItems
     * instance.
     */
    public static void setRecentItems(ArrayList<MessageView> items) {
        ArrayList<MessageView> tmp = new ArrayList<>(items);
        if (recentItems.size() > 0) {
            recentItems.clear();
        }
        recentItems.addAll(tmp);
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void addDownloadBytes(long value) {
        downloadBytes += value;
    }

    public static void setFavoriteItems(ArrayList<MessageView> items) {
        ArrayList<MessageView> tmp = new ArrayList<>(items);
        if (favoriteItems.size() > 0) {
            favoriteItems.clear();
        }
        favoriteItems.addAll(tmp);
    }

    public static String getMemberId() {
        return memberId;
    }

    public static void setChatDelete(int value) {
        chatDelete = value;
    }

    public static void setSortAscending(boolean value) {
        sortAscending = value;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Duplicates are allowed. Example: adding 7 twice stores two entries, one removeBlockedId(7)
     * removes only the first, and hasBlockedId(7) stays true.
     */
    public static void addBlockedId(int value) {
        blockedIds.add((long) value);
    }

    public static void setMobileFileDownload(boolean value) {
        mobileFileDownload = value;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems. A null argument throws
     * NullPointerException from the ArrayList copy constructor before the held list is touched.
     */
    public static void setPendingItems(ArrayList<MailItem> items) {
        ArrayList<MailItem> tmp = new ArrayList<>(items);
        if (pendingItems.size() > 0) {
            pendingItems.clear();
        }
        pendingItems.addAll(tmp);
    }

    public static boolean isSyncing() {
        return syncing;
    }

    /**
     * Only the numeric level is kept. getTextScale reads the level from ChatHelper, not from
     * this field.
     */
    public static void setDisplayMode(FontSizeLevel value) {
        // A null level throws NullPointerException at getValue, and displayMode keeps its previous
        // value.
        displayMode = value.getValue();
    }

    public static void setFailedItems(ArrayList<MailItem> items) {
        ArrayList<MailItem> tmp = new ArrayList<>(items);
        if (failedItems.size() > 0) {
            failedItems.clear();
        }
        failedItems.addAll(tmp);
    }

    public static long getMemberKey() {
        return memberKey;
    }

    /**
     * The put is done under lock so it cannot interleave with isFlagged.
     */
    public static void setFlagById(long id, boolean value) {
        // HashMap has no locking of its own, so every read, write and clear of flagsById goes
        // through this monitor.
        synchronized (lock) {
            flagsById.put(id, value);
        }
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static void setPageSize(int value) {
        pageSize = value;
    }

    public static int getMessageMemberLimit() {
        return messageMemberLimit;
    }

    public static void setChatServerHost(String value) {
        chatServerHost = value;
    }

    public static void setPageIndex(int value) {
        pageIndex = value;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the shared state directly.
     */
    public static ArrayList<SyncState> getFileItems() {
        return fileItems;
    }

    public static void setChatServerPort(int value) {
        chatServerPort = value;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the contacts instance that
     * getContacts returns.
     */
    public static void setContacts(ArrayList<MailSummary> items) {
        ArrayList<MailSummary> tmp = new ArrayList<>(items);
        if (contacts.size() > 0) {
            contacts.clear();
        }
        contacts.addAll(tmp);
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the shared state, and later
     * setHistoryItems calls refill this same instance.
     */
    public static ArrayList<MessageView> getHistoryItems() {
        return historyItems;
    }

    public static void setCompanyCode(String value) {
        companyCode = value;
    }

    public static void setEndTime(long value) {
        endTime = value;
    }

    public static ArrayList<MessageView> getArchivedItems() {
        return archivedItems;
    }

    public static void setCompanyKey(long value) {
        companyKey = value;
    }

    public static void setGroups(ArrayList<MailSummary> items) {
        ArrayList<MailSummary> tmp = new ArrayList<>(items);
        if (groups.size() > 0) {
            groups.clear();
        }
        groups.addAll(tmp);
    }

    public static int getMessageReplyTitle() {
        return messageReplyTitle;
    }

    public static void setTotalBytes(long value) {
        totalBytes = value;
    }

    public static void setConnecting(boolean value) {
        connecting = value;
    }

    /**
     * Can return null: the field starts as null and stays null until setMessageReplyTitleText is
     * called.
     */
    public static String getMessageReplyTitleText() {
        return messageReplyTitleText;
    }

    public static void resetElapsedTime() {
        elapsedTime = 0;
    }

    public static void setPassword(String value) {
        password = value;
    }

    public static ArrayList<MessageView> getStarredItems() {
        return starredItems;
    }

    /**
     * Adds to the running total rather than replacing it; resetElapsedTime and resetState set it
     * back to 0.
     */
    public static void addElapsedTime(long value) {
        elapsedTime += value;
    }

    public static void setRemoteControlMode(int value) {
        remoteControlMode = value;
    }

    public static int getMessageDelete() {
        return messageDelete;
    }

    public static void setDnd(boolean value) {
        dnd = value;
    }

    public static void setFreeBytes(long value) {
        freeBytes = value;
    }

    public static ArrayList<MessageView> getRecentItems() {
        return recentItems;
    }

    public static void setDndIm(boolean value) {
        dndIm = value;
    }

    public static void setRoomCreate(boolean value) {
        roomCreate = value;
    }

    public static ArrayList<MessageView> getFavoriteItems() {
        return favoriteItems;
    }

    public static void setDocPreview(boolean value) {
        docPreview = value;
    }

    public static void setRoomMemberLimit(int value) {
        roomMemberLimit = value;
    }

    public static boolean isSortAscending() {
        return sortAscending;
    }

    public static void setUpdateAvailable(boolean value) {
        updateAvailable = value;
    }

    public static void setSecretChat(boolean value) {
        secretChat = value;
    }

    public static ArrayList<MailItem> getPendingItems() {
        return pendingItems;
    }

    public static void setDownloadUrl(String value) {
        downloadUrl = value;
    }

    public static void setCurrentTask(FileView value) {
        currentTask = value;
    }

    /**
     * Replaces every list with a new instance instead of clearing it, so lists fetched earlier
     * keep their old contents. Some fields keep their values: errorCode, eventCount, messageCreate,
     * roomCreate, messageReplyTitle, messageReplyTitleText, fileTransferTotalLimitBytes and visible. flagsById is final, so it is
     * cleared in place.
     */
    private static void resetState() {
        // Order matters only for flagsById, which is cleared under lock; the other assignments are
        // independent of one another.
        companyKey = 0L;
        memberKey = 0L;
        companyCode = "";
        memberId = "";
        password = "";
        chatServerHost = "";
        chatServerPort = 0;
        fileServerHost = "";
        fileServerPort = 0;
        lowVersion = false;
        downloadUrl = "";
        uuid = "";
        fileTransferLimitMb = 0;
        mobileFileDownload = false;
        pendingCount = 0;
        retryCount = 0;
        sessionKey = "";
        connected = false;
        startTime = 0L;
        endTime = 0L;
        syncing = false;
        hidden = false;
        displayMode = FontSizeLevel.NOMAL.getValue();
        remoteControlMode = 0;
        debugMode = false;
        loggedIn = false;
        updateAvailable = false;
        lastSyncTime = 0L;
        elapsedTime = 0L;
        blockedIds = new ArrayList<>();
        pendingItems = new ArrayList<>();
        failedItems = new ArrayList<>();
        busy = false;
        recentItems = new ArrayList<>();
        favoriteItems = new ArrayList<>();
        historyItems = new ArrayList<>();
        archivedItems = new ArrayList<>();
        fileItems = new ArrayList<>();
        totalBytes = 0;
        freeBytes = 0L;
        starredItems = new ArrayList<>();
        sortAscending = false;
        pageSize = 0;
        pageIndex = 0;
        ready = false;
        activeTasks = new ArrayList<>();
        waitingTasks = new ArrayList<>();
        doneTasks = new ArrayList<>();
        refreshing = false;
        contacts = new ArrayList<>();
        groups = new ArrayList<>();
        connecting = false;
        paused = false;
        secretChat = false;
        dirty = false;
        uploadBytes = 0;
        downloadBytes = 0;
        messageDelete = 0;
        chatDelete = 0;
        currentTask = null;
        roomMemberLimit = 0;
        messageMemberLimit = 0;
        // Uses the same monitor as setFlagById and isFlagged, so no flag read can run during the
        // clear.
        synchronized (lock) {
            flagsById.clear();
        }
        dnd = false;
        // Set to true here, unlike the static block. After resetAll, isDndIm therefore
        // reports true.
        dndIm = true;
        cancelled = false;
        videoCallLimit = 0;
        docPreview = false;
    }

    public static ArrayList<MailItem> getFailedItems() {
        return failedItems;
    }

    public static void setStartTime(long value) {
        startTime = value;
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    public static void removeBlockedId(int value) {
        // Long.valueOf makes Java choose List.remove(Object), which matches the stored Long.
        // Passing the int directly would choose remove(int) and drop the entry at that index
        // instead.
        blockedIds.remove(Long.valueOf(value));
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setDoneTasks(ArrayList<FileView> items) {
        ArrayList<FileView> tmp = new ArrayList<>(items);
        if (doneTasks.size() > 0) {
            doneTasks.clear();
        }
        doneTasks.addAll(tmp);
    }

    /**
     * Plain increment with no lock, unlike incrementRetryCount.
     */
    public static void incrementEventCount() {
        eventCount++;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static void setRefreshing(boolean value) {
        refreshing = value;
    }

    public static void setEventCount(int value) {
        eventCount = value;
    }

    public static long getUploadBytes() {
        return uploadBytes;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the public activeTasks
     * instance.
     */
    public static void setActiveTasks(ArrayList<FileView> items) {
        ArrayList<FileView> tmp = new ArrayList<>(items);
        if (activeTasks.size() > 0) {
            activeTasks.clear();
        }
        activeTasks.addAll(tmp);
    }

    public static void setLastSyncTime(long value) {
        lastSyncTime = value;
    }

    public static long getDownloadBytes() {
        return downloadBytes;
    }

    public static ArrayList<MailSummary> getContacts() {
        return contacts;
    }

    public static void setWaitingTasks(ArrayList<FileView> items) {
        ArrayList<FileView> tmp = new ArrayList<>(items);
        if (waitingTasks.size() > 0) {
            waitingTasks.clear();
        }
        waitingTasks.addAll(tmp);
    }

    public static void setUuid(String value) {
        uuid = value;
    }

    public static int getChatDelete() {
        return chatDelete;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setFileServerHost(String value) {
        fileServerHost = value;
    }

    public static void setLowVersion(boolean value) {
        lowVersion = value;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static ArrayList<MailSummary> getGroups() {
        return groups;
    }

    public static void setFileServerPort(int value) {
        fileServerPort = value;
    }

    public static boolean hasBlockedId(int value) {
        // The cast to long boxes the value as a Long, so contains compares it equal to the stored
        // values; a boxed Integer would never match.
        return blockedIds.contains((long) value);
    }

    public static boolean isConnecting() {
        return connecting;
    }

    public static void setFileTransferLimitMb(long value) {
        fileTransferLimitMb = value;
    }

    // Maps the stored font size level to its scale factor.
    public static float getTextScale() {
        int level = ChatHelper.getFontSizeLevel();
        FontSize normal = FontSize.NOMAL;
        float scale = normal.getValue();
        if (level == FontSizeLevel.SMALL.getValue()) {
            return FontSize.SMALL.getValue();
        }
        if (level == FontSizeLevel.NOMAL.getValue()) {
            return normal.getValue();
        }
        if (level == FontSizeLevel.LARGE.getValue()) {
            return FontSize.LARGE.getValue();
        }
        if (level == FontSizeLevel.XLARGE.getValue()) {
            return FontSize.XLARGE.getValue();
        }
        // Reached only when the level matches none of the four FontSizeLevel values. scale then
        // holds the FontSize.NOMAL value, the same result as the NOMAL branch.
        return scale;
    }

    public static String getPassword() {
        return password;
    }

    // Value in megabytes.
    public static void setFileTransferTotalLimitMb(long value) {
        // Converts megabytes to bytes once, at set time. Example: 10 gives 10,485,760, and 0 gives
        // 0.
        fileTransferTotalLimitBytes = value * 1024L * 1024L;
    }

    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static String getRemoteControlLabel() {
        // Example: mode 0 returns the disable message, mode 2 the exclude message, and mode 1 or
        // any other value an empty string. The strings come from the app context returned by
        // OMMan.getAppContext.
        int mode = remoteControlMode;
        if (mode == 0) {
            return OMMan.getAppContext().getString(R.string.Remote_Control_Msg_Disable);
        }
        if (mode == 1) {
            return "";
        }
        if (mode == 2) {
            return OMMan.getAppContext().getString(R.string.Remote_Control_Msg_Exclude);
        }
        return "";
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    public static void setVideoCallLimit(int value) {
        videoCallLimit = value;
    }

    /**
     * containsKey is checked first because get returns null for an unknown id, and unboxing null
     * to boolean would throw. Stored values come from primitive booleans, so a present key never
     * maps to null.
     */
    public static boolean isFlagged(long id) {
        synchronized (lock) {
            if (!flagsById.containsKey(id)) {
                return false;
            }
            return flagsById.get(id);
        }
    }

    public static int getRemoteControlMode() {
        return remoteControlMode;
    }

    public static void setRetryCount(int value) {
        retryCount = value;
    }

    public static boolean isReady() {
        return ready;
    }

    public static long getFreeBytes() {
        return freeBytes;
    }

    public static void setPendingCount(int value) {
        pendingCount = value;
    }

    public static String getChatServerHost() {
        return chatServerHost;
    }

    public static int getRoomMemberLimit() {
        return roomMemberLimit;
    }

    public static void setSessionKey(String value) {
        sessionKey = value;
    }

    public static int getChatServerPort() {
        return chatServerPort;
    }

    public static boolean isSecretChat() {
        return secretChat;
    }

    public static String getCompanyCode() {
        return companyCode;
    }

    /**
     * Starts as null, and resetState sets it back to null, so callers must allow null.
     */
    public static FileView getCurrentTask() {
        return currentTask;
    }

    public static long getCompanyKey() {
        return companyKey;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setMemberId(String value) {
        memberId = value;
    }

    public static long getTotalBytes() {
        return totalBytes;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Computed from the current password on every call and never cached, so it follows
     * setPassword immediately.
     */
    public static String getPasswordHash() {
        // Guava's HashCode.toString gives lowercase hexadecimal, so a SHA-256 result is always 64
        // characters.
        return Hashing.sha256().hashString(password, Charsets.UTF_8).toString();
    }

    public static String getUuid() {
        return uuid;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }

    public static long getElapsedTime() {
        return elapsedTime;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static int getVideoCallLimit() {
        return videoCallLimit;
    }

    public static void setErrorCode(int value) {
        errorCode = value;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Synchronized on the class object, so two concurrent increments through this method are not
     * lost; getRetryCount and setRetryCount take no lock.
     */
    public static synchronized void incrementRetryCount() {
        retryCount++;
    }

    public static void setSyncing(boolean value) {
        syncing = value;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static boolean isDnd() {
        return dnd;
    }

    public static void setMemberKey(long value) {
        memberKey = value;
    }

    public static ArrayList<FileView> getDoneTasks() {
        return doneTasks;
    }

    public static boolean isDndIm() {
        return dndIm;
    }

    /**
     * Same copy, clear and refill steps as setHistoryItems, keeping the fileItems instance that
     * getFileItems returns.
     */
    public static void setFileItems(ArrayList<SyncState> items) {
        ArrayList<SyncState> tmp = new ArrayList<>(items);
        if (fileItems.size() > 0) {
            fileItems.clear();
        }
        fileItems.addAll(tmp);
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    public static boolean isDocPreview() {
        return docPreview;
    }

    public static void setMessageCreate(boolean value) {
        messageCreate = value;
    }

    public static ArrayList<FileView> getActiveTasks() {
        return activeTasks;
    }

    public static boolean isMessageCreate() {
        return messageCreate;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static ArrayList<FileView> getWaitingTasks() {
        return waitingTasks;
    }

    public static boolean isMobileFileDownload() {
        return mobileFileDownload;
    }

    public static void setMessageMemberLimit(int value) {
        messageMemberLimit = value;
    }

    // The following setters are kept as no-ops.
    public static void setLegacyOption(boolean value) {}

    public static void stubText(String value) {}

    public static void stubLevel(int value) {}

    public static void setSelectedUploadTag(int value) {}

    public static void setStubEnabled(boolean value) {}

    /**
     * Like the setters above it, this stores nothing, so no getter in this class can observe the
     * value passed in.
     */
    public static void setNoteCount(int value) {}
}
