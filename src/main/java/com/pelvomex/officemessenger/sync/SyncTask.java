package com.pelvomex.officemessenger.sync;

import android.os.AsyncTask;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.net.TcpClient;
import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.ClientId;
import com.pelvomex.officemessenger.projectlib.data.DeviceList;
import com.pelvomex.officemessenger.projectlib.data.MemberChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.EmptyMarker;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.data.NoticeDeleteEvent;
import com.pelvomex.officemessenger.projectlib.data.NoticePopupEvent;
import com.pelvomex.officemessenger.projectlib.data.PreviewKeyInfo;
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent;
import com.pelvomex.officemessenger.projectlib.data.NoticeReadEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.TimeValue;
import com.pelvomex.officemessenger.projectlib.ui2.DeviceItem;
import com.pelvomex.officemessenger.projectlib.member.ListItemOption;
import com.pelvomex.officemessenger.projectlib.member.LocalizedFile;
import com.pelvomex.officemessenger.projectlib.member.NamedCount;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.projectlib.member.RoomMemberInfo;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonDownloadTask;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonSet;
import android.os.Build;
import android.util.Log;
import app.common.AndroidUtils;
import app.common.HangulUtil;
import app.common.LogHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.constants.MessageFilter;
import com.pelvomex.officemessenger.constants.MessageQuery;
import com.pelvomex.officemessenger.constants.MessageSendData;
import com.pelvomex.officemessenger.constants.MessageSearch;
import com.pelvomex.officemessenger.constants.MessageSecurity;
import com.pelvomex.officemessenger.constants.Platform;
import com.pelvomex.officemessenger.constants.PresenceStatus;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.data.ChatCountEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatMessageEvent;
import com.pelvomex.officemessenger.projectlib.data.ChatStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.ConnectEvent;
import com.pelvomex.officemessenger.projectlib.data.Counter;
import com.pelvomex.officemessenger.projectlib.data.DisconnectedEvent;
import com.pelvomex.officemessenger.projectlib.data.DownloadUrl;
import com.pelvomex.officemessenger.projectlib.data.ErrorEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.FinishEvent;
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.LoadMoreEvent;
import com.pelvomex.officemessenger.projectlib.data.MemberChangeEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageDeleteEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageRangeEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageReceivedEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.MyNoteSentEvent;
import com.pelvomex.officemessenger.projectlib.data.ReadStatusEvent;
import com.pelvomex.officemessenger.projectlib.data.ReserveResultEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomAvatarChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.RoomMemberRemovedEvent;
import com.pelvomex.officemessenger.projectlib.data.UnreadEvent;
import com.pelvomex.officemessenger.projectlib.data.UrlConfig;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.Attachment;
import com.pelvomex.officemessenger.projectlib.member.AttachmentOption;
import com.pelvomex.officemessenger.projectlib.member.ChatRoomState;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.projectlib.member.FolderRef;
import com.pelvomex.officemessenger.projectlib.member.ItemInfo;
import com.pelvomex.officemessenger.projectlib.member.LinkData;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationRankData;
import com.pelvomex.officemessenger.projectlib.member.RankEntry;
import com.pelvomex.officemessenger.projectlib.member.SyncCursor;
import com.pelvomex.officemessenger.projectlib.model.mail.MailItem;
import com.pelvomex.officemessenger.projectlib.model.message.SyncState;
import com.pelvomex.officemessenger.projectlib.model.notification.NotificationSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.internal.StringUtil;

/**
 * Each on... handler reads one JSON reply, updates cached or session state, and reports the result
 * as EventBus events.
 *
 * Applies server sync replies to local storage and session state and reports results over the
 * default EventBus. For every versioned kind the version advances only after its storage update
 * succeeded.
 *
 * Handles JSON payloads for the sync connection, one method per command. A failed local store is
 * reported as BooleanResultEvent(false). Paged replies are followed by a new request for the next
 * 100 entries until the current and last key or version match.
 *
 * Handlers that apply server sync data (rooms, chats, files, members and read states)
 * to local storage and post the matching events.
 *
 * Applies server sync responses to the local database and session state and posts UI events.
 *
 * This task applies server responses to local storage and session state and tells listeners
 * through EventBus. It keeps one set of versions reported by the server and one read from local
 * storage, and sync requests are driven by comparing the two.
 *
 * Turns sync responses into MessageView lists kept in SessionState, and tells listeners about each
 * change through the default EventBus.
 *
 * Applies server responses to local storage and broadcasts the results on the default EventBus.
 * serverVersions holds what the server reported and localVersions what has been applied here.
 *
 * Pulls server-side changes into local storage by comparing serverVersions with localVersions.
 * Each sync method sends at most one request per call and then returns, so it must be called again
 * before it moves to the next area. applyNoteChanges does this for notes by calling syncNotes(0)
 * once it has applied a page.
 *
 * Sync connection worker. It builds JSON requests and routes decrypted replies by protocol number.
 * Each request goes out under the number that onMessage uses for its reply; for example, 7009 from
 * requestMessageSearch is routed to applyFilesWithReceivers.
 *
 * Runnable that opens one TcpClient connection in run(). Each public request method builds a JSON
 * body that starts with CompanyKey from SessionState.getCompanyKey() and MemberKey from
 * SessionState.getMemberKey(), then passes it to sendRequest with a numeric code.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    /**
     * These must match the Type field of organization replies exactly; String.equals is
     * case-sensitive.
     */
    private static final String ORG_TYPE_GROUP = "Group";
    private static final String ORG_TYPE_MEMBER = "Member";
    private static final String ORG_TYPE_RANK = "Rank";
    private static final String ORG_TYPE_ROLE = "Role";
    private static final String ORG_TYPE_RELATION = "Relation";

    private final String className = SyncTask.class.getName();
    private final CryptoHelper codec = new CryptoHelper();
    /**
     * Count of one, so a single countDown releases every waiting thread.
     *
     * One-shot latch. onClosed counts it down, so anything waiting on it is released once the
     * connection closes.
     *
     * run() blocks on this latch after a successful connect, so the thread that runs the task stays
     * parked until the latch is counted down or the thread is interrupted.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Filled from the server's version response and from push updates.
     *
     * 서버 측 버전.
     */
    private final VersionData serverVersions = new VersionData();
    /**
     * Sync cursors, each advanced only after the matching data has been stored locally.
     *
     * This mirrors the versions stored in ChatHelper. Each handler updates it right after the
     * matching set call, so the two stay equal.
     *
     * Filled from ChatHelper and SessionState and updated whenever stored data advances.
     *
     * 로컬 측 버전.
     */
    private final VersionData localVersions = new VersionData();
    /**
     * These key lists build up over several replies. They are applied and emptied together only
     * when syncOrganizationAndLists finds nothing left to request.
     */
    private final ArrayList<Long> deletedGroupKeys = new ArrayList<>();
    private final ArrayList<Long> deletedMemberKeys = new ArrayList<>();
    private final ArrayList<Long> deletedKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<>();
    private final ArrayList<Long> pendingKeys = new ArrayList<>();
    private final ArrayList<Long> deletedKeys2 = new ArrayList<>();
    private final ArrayList<NamedCount> myLists = new ArrayList<>();
    private final ArrayList<LocalizedFile> pendingItems = new ArrayList<>();
    private final ArrayList<RoomMemberInfo> pendingItems2 = new ArrayList<>();
    private TcpClient connection = null;
    private String currentTag = null;
    private int port = 0;
    private boolean cancelled = false;
    private long lastSyncTime = 0L;

    private void onMemberStateSync(JsonParser json) {
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser items = json.getChild("State");
        ArrayList<OrganizationMemberData2> orgMembers = ChatHelper.getMembers();
        ArrayList<OrganizationMemberData2> memberList = new ArrayList<OrganizationMemberData2>();
        for (int i = 0; i < orgMembers.size(); i++) {
            OrganizationMemberData2 member = orgMembers.get(i);
            if (member.isProfile()) memberList.add(member);
        }
        // Only members flagged as profile are passed to deleteMissingFiles, and this runs before
        // the page's states are applied.
        ProjectUtil.deleteMissingFiles(memberList, true);
        for (int i = 0; i < items.size(); i++) {
            JsonParser item = items.getItem(i);
            long memberKey = item.getLong("MemberKey");
            String stateName = item.getString("State");
            OrganizationMemberData2 member = ProjectCache.getMember(memberKey);
            member.setStateByName(stateName);
        }
        if (currentKey != lastKey) {
            // more states remain on the server: ask for the next page
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("CurrentKey", currentKey);
            // States are requested 100 at a time, continuing from currentKey.
            request.putInt("Count", 100);
            sendRequest(2900, request.toJsonString());
            // Returning here keeps the completion events for the last page only.
            return;
        }
        EventBus.getDefault().post(new MessageEvent(2900));
        EventBus.getDefault().post(new TimeValue(-1L));
    }

    private void onNoticeUpdate(JsonParser json) {
        long noticeKey = json.getLong("NoticeKey");
        json.getLong("MemberKey");
        String subject = json.getString("Title");
        String content = json.getString("Contents");
        long createDate = json.getLong("CreateDate");
        boolean hasAttachment = json.getBoolean("AttachFile");
        // A deleted notice is only announced. It is not added, and no count event follows.
        boolean isDeleted2 = json.getBoolean("Delete");
        if (isDeleted2) {
            EventBus.getDefault().post(new NoticeDeleteEvent());
            return;
        }
        ListItemOption option = new ListItemOption();
        option.setKey(noticeKey);
        option.setName(subject);
        option.setTitle(content);
        option.setEnabled(hasAttachment);
        // The date is stored as sent, without the milliseconds scaling used when building list
        // entries.
        option.setOrder(createDate);
        // A failed add posts false; a successful one posts an unread-count event with 0.
        if (!ChatHelper.addNotice(option)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        } else {
            EventBus.getDefault().post(new UnreadCountEvent(0L));
        }
    }

    // Removes the message from both lists, together with its date header when no other message is left under it.
    private void removeMessageFromLists(
            ArrayList<MessageView> group1,
            ArrayList<MessageView> group2,
            Long targetKey) {
        // -1 means no message to remove, and both lists are left untouched.
        if (targetKey == -1) return;
        if (group1.size() > 0) {
            int index;
            for (index = 0; index < group1.size(); index++) {
                long currentKey = group1.get(index).getMessageKey();
                if (targetKey == currentKey) {
                    break;
                }
            }
            // The search loop leaves index equal to the list size when the key is absent, so
            // neither branch removes anything then. A last element takes its DATE header with it
            // only if that header sits directly before it.
            if (index == group1.size() - 1) {
                if (index > 0 && group1.get(index - 1).getType() == PushType.DATE) {
                    // The message is removed before its header so that index - 1 still points at
                    // the header; the other order would shift the message down and drop the wrong
                    // item.
                    group1.remove(index);
                    group1.remove(index - 1);
                } else {
                    group1.remove(index);
                }
            } else if (index != group1.size()) {
                // A middle message is alone under its header only when DATE headers sit on both
                // sides. Example: [DATE, A, DATE, B] with A at 1 becomes [DATE, B].
                if (index > 0 && group1.get(index - 1).getType() == PushType.DATE &&
                        group1.get(index + 1).getType() == PushType.DATE) {
                    group1.remove(index);
                    group1.remove(index - 1);
                } else {
                    group1.remove(index);
                }
            }
            SessionState.setRecentItems(group1);
        }
        if (group2.size() > 0) {
            int index;
            for (index = 0; index < group2.size(); index++) {
                long currentKey = group2.get(index).getMessageKey();
                if (targetKey == currentKey) {
                    break;
                }
            }
            // Same rule as for group1; this result is stored as the favourite items instead of the
            // recent items.
            if (index == group2.size() - 1) {
                if (index > 0 && group2.get(index - 1).getType() == PushType.DATE) {
                    group2.remove(index);
                    group2.remove(index - 1);
                } else {
                    group2.remove(index);
                }
            } else if (index != group2.size()) {
                if (index > 0 && group2.get(index - 1).getType() == PushType.DATE &&
                        group2.get(index + 1).getType() == PushType.DATE) {
                    group2.remove(index);
                    group2.remove(index - 1);
                } else {
                    group2.remove(index);
                }
            }
            SessionState.setFavoriteItems(group2);
        }
    }

    private void onMemberState(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        String statusName = json.getString("State");
        OrganizationMemberData2 member = ProjectCache.getMember(memberKey);
        if (member != null) member.setStateByName(statusName);
        // The member state is updated whenever the member is cached. The time event is posted only
        // once the room list is loaded.
        if (ChatHelper.isRoomListLoaded()) {
            EventBus.getDefault().post(new TimeValue(memberKey));
        }
    }

    private void onNoticeListSync(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser items = json.getChild("List");
        ArrayList<MailSummary> tempList = new ArrayList<>();
        boolean isLater = true;
        long lastDate = 0L;
        for (int i = 0; i < items.size(); i++) {
            JsonParser item = items.getItem(i);
            long noticeKey = item.getLong("NoticeKey");
            String subject = item.getString("Title");
            String content = item.getString("Contents");
            boolean hasAttachment = item.getBoolean("AttachFile");
            boolean read = item.getBoolean("Read");
            // CreateDate arrives in seconds and is scaled to milliseconds, e.g. 1,700,000,000
            // becomes 1,700,000,000,000.
            long createDate = item.getLong("CreateDate") * 1000L;
            MailSummary notice = new MailSummary();
            if (isLater) {
                String prevDateStr = ProjectUtil.formatMessageDate(lastDate);
                String dateStr = ProjectUtil.formatMessageDate(createDate);
                // lastDate starts at 0, so the first item always gets a DATE header. Later items
                // get one only when their formatted day differs from the last header's.
                if (lastDate == 0L || !prevDateStr.equalsIgnoreCase(dateStr)) {
                    notice.setDate(createDate);
                    notice.setType(ViewItemType.DATE);
                    tempList.add(notice);
                    lastDate = createDate;
                }
                // Once an item within the last week has been seen, no further DATE headers are
                // added for the rest of this page. The item that trips the check still gets its
                // own header.
                if (ProjectUtil.isWithinLastWeek(createDate)) isLater = false;
            }
            notice = new MailSummary();
            notice.setId(noticeKey);
            notice.setSubject(subject);
            notice.setContent(content);
            notice.setFlagged(hasAttachment);
            notice.setRead(read);
            notice.setDate(createDate);
            tempList.add(notice);
        }
        // An empty page leaves the stored list as it is but still calls setConnecting(true).
        if (tempList.size() == 0) {
            SessionState.setConnecting(true);
            EventBus.getDefault().post(new UnreadCountEvent(0L));
            return;
        }
        // "Low" appends the page after the stored list. If the page's first entry has the same
        // formatted date as the stored last entry, that first entry (its DATE header) is dropped
        // so the day is not headed twice.
        if (direction.equals("Low")) {
            ArrayList<MailSummary> groupList = new ArrayList<>(SessionState.getContacts());
            if (tempList.size() != 0) {
                String lastKey2 = ChatFormatKt.formatDate(groupList.get(groupList.size() - 1).getDate());
                MailSummary lastNotice = tempList.get(0);
                String firstKey2 = ChatFormatKt.formatDate(lastNotice.getDate());
                if (firstKey2.equals(lastKey2)) tempList.remove(0);
            }
            groupList.addAll(tempList);
            SessionState.setContacts(groupList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        } else if (direction.equals("High")) {
            ArrayList<MailSummary> groupList = new ArrayList<>(SessionState.getContacts());
            if (tempList.size() != 0) {
                String lastKey2 = ChatFormatKt.formatDate(tempList.get(tempList.size() - 1).getDate());
                MailSummary firstNotice = groupList.get(0);
                String firstKey2 = ChatFormatKt.formatDate(firstNotice.getDate());
                if (firstKey2.equals(lastKey2)) groupList.remove(0);
            }
            tempList.addAll(groupList);
            SessionState.setContacts(tempList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        } else {
            SessionState.setContacts(tempList);
            EventBus.getDefault().post(new UnreadCountEvent(-1L));
        }
        SessionState.setConnecting(true);
    }

    private void onDeviceList(JsonParser json) {
        JsonParser items = json.getChild("List");
        ArrayList<DeviceItem> devices = new ArrayList<>();
        // A reply without a List still posts an empty device list.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JsonParser item = items.getItem(i);
                DeviceItem device = new DeviceItem();
                device.setReservedN(item.getString("ClientVersion"));
                device.setTitle(item.getString("Device"));
                device.setReservedO(item.getString("DeviceModel"));
                device.setDetail(item.getString("DeviceName"));
                device.setReservedI(item.getString("DeviceVersion"));
                device.setReservedH(item.getString("IP"));
                device.setEnabled(item.getBoolean("InUse"));
                device.setSummary(item.getString("ClientUUID"));
                device.setReservedJ(item.getString("LanguageCode"));
                device.setReservedF(item.getString("LocalIP"));
                device.setReservedK(item.getString("Name"));
                device.setTime(item.getLong("UpdateDate") * 1000L);
                // This key is read in lowercase as "online", unlike the other fields.
                device.setReservedFlag(item.getBoolean("online"));
                devices.add(device);
            }
        }
        EventBus.getDefault().post(new DeviceList(devices));
    }

    private void onNoticePopup(JsonParser json) {
        String subject = json.getString("Title");
        String content = json.getString("Contents");
        json.getLong("NoticePopupVersion");
        json.getInt("Tag");
        EventBus.getDefault().post(new NoticePopupEvent(subject, content));
    }

    private void onClientLogout(JsonParser json) {
        String clientKey = json.getString("ClientUUID");
        EventBus.getDefault().post(new ClientId(clientKey));
    }

    private void onNoticeRead(JsonParser json) {
        long noticeKey = json.getLong("NoticeKey");
        long newVersion = json.getLong("NoticeReadVersion");
        boolean exists = ChatHelper.hasNotice(noticeKey);
        // An unknown notice stops here, before the read version is stored.
        if (!exists) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        ChatHelper.setNoticeReadVersion(newVersion);
        localVersions.noticeReadVersion = newVersion;
        // stored as read, so NoticeViewAct, which reads the mark from storage, does not ask again
        ChatHelper.applyVersionUpdate(new ArrayList<>(Collections.singletonList(noticeKey)));
        // The page index counts down by one per read notice and never goes below 0;
        // onNoticeReceived counts it up.
        if (SessionState.getPageIndex() > 0) {
            SessionState.setPageIndex(SessionState.getPageIndex() - 1);
        } else {
            SessionState.setPageIndex(0);
        }
        ArrayList<MailSummary> groupList = new ArrayList<>(SessionState.getContacts());
        if (groupList.size() > 0) {
            // Every entry with this key is marked, not just the first.
            for (int i = 0; i < groupList.size(); i++) {
                if (noticeKey == groupList.get(i).getId()) {
                    groupList.get(i).setRead(true);
                }
            }
            SessionState.setContacts(groupList);
        }
        EventBus.getDefault().post(new UnreadCountEvent(1L));
        EventBus.getDefault().post(new NoticeReadEvent(noticeKey));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void onMemberStateUpdate(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        String statusName = json.getString("State");
        OrganizationMemberData2 member = ProjectCache.getMember(memberKey);
        member.setStateByName(statusName);
        EventBus.getDefault().post(new MemberChangedEvent(SessionState.getMemberKey()));
    }

    private void onVersionUpdate(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        json.getLong("LastVersion");
        JsonParser items = json.getChild("Update");
        ArrayList<Long> keyList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            long key = items.getLongAt(i);
            keyList.add(key);
        }
        // The version is stored only after the keys were applied; on failure it stays as it was.
        if (!ChatHelper.applyVersionUpdate(keyList)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        ChatHelper.setNoticeReadVersion(currentVersion);
        localVersions.noticeReadVersion = currentVersion;
        syncNotice(0);
    }

    private void onDoNotDisturbChanged(JsonParser json) {
        // Missing flags count as off.
        boolean push = json.optBoolean("DnD", false);
        boolean sound = json.optBoolean("DnDIM", false);
        SessionState.setDnd(push);
        SessionState.setDndIm(sound);
        EventBus.getDefault().post(new MemberChangedEvent(SessionState.getMemberKey()));
    }

    private void onNoticeReceived(JsonParser json) {
        long noticeKey = json.getLong("NoticeKey");
        String subject = json.getString("Title");
        String content = json.getString("Contents");
        boolean hasAttachment = json.getBoolean("AttachFile");
        long createDate = json.getLong("CreateDate");
        long newVersion = json.getLong("NoticeVersion");
        ListItemOption option = new ListItemOption();
        option.setKey(noticeKey);
        option.setName(subject);
        option.setTitle(content);
        option.setEnabled(hasAttachment);
        option.setOrder(createDate);
        if (!ChatHelper.addNotice(option)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        // The stored list is updated only while isConnecting() holds. Otherwise only the version,
        // page index and events change.
        if (SessionState.isConnecting()) {
            MailSummary dateNotice = new MailSummary();
            ArrayList<MailSummary> groupList = new ArrayList<>();
            long dateValue = createDate * 1000L;
            dateNotice.setDate(dateValue);
            dateNotice.setType(ViewItemType.DATE);
            groupList.add(dateNotice);
            MailSummary notice = new MailSummary();
            notice.setId(noticeKey);
            notice.setSubject(subject);
            notice.setContent(content);
            notice.setFlagged(hasAttachment);
            notice.setRead(false);
            notice.setDate(dateValue);
            groupList.add(notice);
            ArrayList<MailSummary> tempList = new ArrayList<>(SessionState.getContacts());
            if (groupList.size() != 0 && tempList.size() != 0) {
                String lastKey2 = ChatFormatKt.formatDate(groupList.get(groupList.size() - 1).getDate());
                MailSummary firstNotice = tempList.get(0);
                String firstKey2 = ChatFormatKt.formatDate(firstNotice.getDate());
                // A header for the same day already at the front is dropped, so the new DATE
                // header replaces it.
                if (firstKey2.equals(lastKey2)) tempList.remove(0);
            }
            groupList.addAll(tempList);
            SessionState.setContacts(groupList);
        }
        // Incremented whether or not the list was updated.
        SessionState.setPageIndex(SessionState.getPageIndex() + 1);
        ChatHelper.setNoticeVersion(newVersion);
        localVersions.noticeVersion = newVersion;
        EventBus.getDefault().post(new UnreadCountEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
        NotificationHelper.notifyNotice(false, subject);
    }

    private void onDocPreviewResult(JsonParser json) {
        // A missing Result counts as failure.
        boolean isSuccess = json.optBoolean("Result", false);
        String localKey = json.getString("DocPreviewKey");
        EventBus.getDefault().post(new PreviewKeyInfo(isSuccess, localKey));
    }

    private void onNoticeListPage(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser items = json.getChild("List");
        ArrayList<MailSummary> groupList = new ArrayList<>();
        // Only an empty page with no direction clears the stored groups. An empty page that has a
        // direction leaves them and posts a count of 0 instead.
        if (items.size() == 0 && direction.length() == 0) {
            SessionState.setGroups(groupList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
            return;
        }
        boolean isLater = true;
        long lastDate = 0L;
        for (int i = 0; i < items.size(); i++) {
            JsonParser item = items.getItem(i);
            long noticeKey = item.getLong("NoticeKey");
            String subject = item.getString("Title");
            String content = item.getString("Contents");
            boolean hasAttachment = item.getBoolean("AttachFile");
            boolean read = item.getBoolean("Read");
            long createDate = item.getLong("CreateDate") * 1000L;
            MailSummary notice = new MailSummary();
            if (isLater) {
                String prevDateStr = ProjectUtil.formatMessageDate(lastDate);
                String dateStr = ProjectUtil.formatMessageDate(createDate);
                if (lastDate == 0L || !prevDateStr.equalsIgnoreCase(dateStr)) {
                    notice.setDate(createDate);
                    notice.setType(ViewItemType.DATE);
                    groupList.add(notice);
                    lastDate = createDate;
                }
                if (ProjectUtil.isWithinLastWeek(createDate)) isLater = false;
            }
            notice = new MailSummary();
            notice.setId(noticeKey);
            notice.setSubject(subject);
            notice.setContent(content);
            notice.setFlagged(hasAttachment);
            notice.setRead(read);
            notice.setDate(createDate);
            groupList.add(notice);
        }
        if (groupList.size() == 0) {
            EventBus.getDefault().post(new UnreadCountEvent(0L));
        } else if (direction.equals("Low")) {
            ArrayList<MailSummary> tempList = new ArrayList<>(SessionState.getGroups());
            if (groupList.size() != 0) {
                String lastKey2 = ChatFormatKt.formatDate(tempList.get(tempList.size() - 1).getDate());
                MailSummary firstNotice = groupList.get(0);
                String firstKey2 = ChatFormatKt.formatDate(firstNotice.getDate());
                if (firstKey2.equals(lastKey2)) groupList.remove(0);
            }
            tempList.addAll(groupList);
            SessionState.setGroups(tempList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        } else if (direction.equals("High")) {
            ArrayList<MailSummary> tempList = new ArrayList<>(SessionState.getGroups());
            if (groupList.size() != 0) {
                String lastKey2 = ChatFormatKt.formatDate(groupList.get(groupList.size() - 1).getDate());
                MailSummary firstNotice = tempList.get(0);
                String firstKey2 = ChatFormatKt.formatDate(firstNotice.getDate());
                if (firstKey2.equals(lastKey2)) tempList.remove(0);
            }
            groupList.addAll(tempList);
            SessionState.setGroups(groupList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        } else {
            SessionState.setGroups(groupList);
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        }
    }

    private void onEmoticonSync(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        long lastVersion = json.getLong("LastVersion");
        JsonParser insertOrUpdateItems = json.getChild("InsertOrUpdate");
        JsonParser deleteItems = json.getChild("Update");
        int tag = json.getInt("Tag");
        // "Update" holds the keys of sets to remove. A failed deletion is swallowed so the
        // remaining keys and the inserts still run.
        for (int i = 0; i < deleteItems.size(); i++) {
            long key = deleteItems.getLongAt(i);
            try {
                ChatHelper.deleteEmoticonSet(key);
                File folder = EmoticonManager.getSharedInstance().getEmoticonFile(key);
                if (folder.exists()) folder.delete();
            } catch (Exception e) {}
        }
        ArrayList<EmoticonSet> emoticonList = new ArrayList<>();
        for (int i = 0; i < insertOrUpdateItems.size(); i++) {
            JsonParser item = insertOrUpdateItems.getItem(i);
            int emoticonId = item.getInt("Category");
            JsonParser info = item.getChild("Info");
            int order = item.getInt("Position");
            boolean isPublished = item.optBoolean("Use", true);
            emoticonList.add(new EmoticonSet(emoticonId, info, order, isPublished));
            // Each set starts its own download on the shared thread pool; this method does not
            // wait for them.
            EmoticonDownloadTask task = new EmoticonDownloadTask(emoticonId);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The stored emoticon version advances only when the list was applied. localVersions takes
        // the new version either way, and the follow-up request below is built from it.
        if (ChatHelper.applyEmoticonList(emoticonList)) {
            ChatHelper.setEmoticonVersion(currentVersion);
        }
        localVersions.emoticonVersion = currentVersion;
        if (currentVersion != lastVersion) {
            // more changes remain on the server: request them from the version just stored
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("EmoticonVersion", localVersions.emoticonVersion);
            // The tag is passed through so the final page knows which path to take below.
            request.putInt("Tag", tag);
            sendRequest(2302, request.toJsonString());
            return;
        }
        // Tag 0 continues to the organization and list sync. Any other tag only reloads emoticons
        // and notifies listeners.
        if (tag == 0) {
            syncOrganizationAndLists(0);
        } else {
            ProjectCache.reloadEmoticons();
            EventBus.getDefault().post(new MemberChangedEvent(0L));
            EventBus.getDefault().post(new EmptyMarker());
        }
    }

    private void applyNotices(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        json.getLong("LastVersion");
        JsonParser deletedArray = json.getArray("Delete");
        JsonParser insertedArray = json.getArray("Insert");
        ArrayList<Long> noticeIds = new ArrayList<>();
        // Deleted notice keys are gathered first so they go to storage in the same call as the
        // inserts.
        for (int i = 0; i < deletedArray.getArrayLength(); i++) {
            noticeIds.add(deletedArray.getLongAt(i));
        }
        ArrayList<ListItemOption> noticeItems = new ArrayList<>();

        for (int i = 0; i < insertedArray.getArrayLength(); ++i) {
            JsonParser obj = insertedArray.getObjectAt(i);
            long noticeId = obj.getLong("NoticeKey");
            String title = obj.getString("Title");
            String htmlContent = obj.getString("Contents");
            // Notice fields map as follows: Title to name, Contents to title, AttachFile to
            // enabled and CreateDate to order. Code reading notices back must use the matching
            // getters.
            boolean isTop = obj.getBoolean("AttachFile");
            long order = obj.getLong("CreateDate");

            ListItemOption item = new ListItemOption();
            item.setKey(noticeId);
            item.setName(title);
            item.setTitle(htmlContent);
            item.setEnabled(isTop);
            item.setOrder(order);
            noticeItems.add(item);
        }


        // Deletions and inserts reach storage in one call. On failure a false BooleanResultEvent
        // is posted and the method returns before the notice version is saved, so the next sync
        // starts again from the old version and syncNotice is not called.
        if (!ChatHelper.updateNotices(noticeIds, noticeItems)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The version is written to persistent storage and to the in-memory localVersions only after
        // the update succeeded; keep the two in step.
        ChatHelper.setNoticeVersion(currentVersion);
        localVersions.noticeVersion = currentVersion;

        syncNotice(0);
    }

    private void applyFiles(JsonParser json) {
        JsonParser dataArray = json.getArray("List");
        String type = json.getString("Type");
        final ArrayList<FileView> fileList = new ArrayList<>();

        // An empty "Last" page clears the done-task list and still posts FileEvent(1). An empty
        // page of any other type falls through, posts FileEvent(0) and leaves the list unchanged.
        if (dataArray.getArrayLength() == 0 && type.equals("Last")) {
            SessionState.setDoneTasks(fileList);
            EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            return;
        }

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            // SendDate is multiplied by 1000 to store milliseconds, e.g. 1,600,000,000 becomes
            // 1,600,000,000,000.
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");


            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);

            fileList.add(item);

        }
        if (fileList.size() == 0) {
            EventBus.getDefault().post(new FileEvent(0));
        } else {

            // "Low" appends this page after the tasks already held; any other type replaces them.
            // A new list is built and stored, so the list previously returned by getDoneTasks is
            // not modified in place.
            if (type.equals("Low")) {
                ArrayList<FileView> newList = new ArrayList<>();
                newList.addAll(SessionState.getDoneTasks());
                newList.addAll(fileList);
                SessionState.setDoneTasks(newList);
                // Event codes here: 1 means the list grew or was reset by an empty last page, -1
                // means it was replaced, 0 means nothing arrived.
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            } else {
                SessionState.setDoneTasks(fileList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(-1));
            }
        }

    }

    private void applyUnread(JsonParser json) {
        int unreadCount = json.getInt("Unread");
        // The unread count is stored through setPageIndex, then a RefreshEvent is posted.
        SessionState.setPageIndex(unreadCount);
        EventBus.getDefault().post(new RefreshEvent());
    }


    private void applyFileDirection(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser dataArray = json.getArray("List");

        final ArrayList<FileView> fileList = new ArrayList<>();

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);

            fileList.add(item);

        }
        // An empty page returns here with FileEvent(0). Refreshing is set to true on every path
        // out of this method.
        if (fileList.size() == 0) {
            SessionState.setRefreshing(true);
            EventBus.getDefault().post(new FileEvent(0));
            return;
        } else if (direction.equals("Low")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(SessionState.getActiveTasks());
            newList.addAll(fileList);
            SessionState.setActiveTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(fileList);
            newList.addAll(new ArrayList<>(SessionState.getActiveTasks()));
            SessionState.setActiveTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            SessionState.setActiveTasks(fileList);
            EventBus.getDefault().post(new FileEvent(-1));
        }

        SessionState.setRefreshing(true);
    }


    private void applyOrganization(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        json.getLong("LastVersion");
        String type = json.getString("Type");
        int count = json.getInt("Tag");

        // Each organization kind follows the same rule: collect deletion keys, apply
        // InsertOrUpdate when present, save the version only when storage accepted the update,
        // then continue the chain with the Tag count. A Type that matches none of the constants
        // does nothing: no version change, no event and no continuation.
        if (ORG_TYPE_GROUP.equals(type)) {
            ArrayList<OrganizationMemberData> groupList = new ArrayList<>();
            JsonParser groupObject = json.getObject("Group");
            JsonParser deleteObject = groupObject.getArray("Delete");
            // Deletion keys are only added to the instance list here; this method neither applies
            // them to storage nor clears the list.
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.deletedGroupKeys.add(deleteKey);
            }

            // When InsertOrUpdate is null the storage call is skipped, but the version is still
            // advanced and the chain still continues.
            if (!groupObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = groupObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long groupKey = obj.getLong("GroupKey");
                    String groupName = obj.getString("GroupName");
                    JsonParser translations = obj.getObject("GroupNameLang");
                    long parentGroupKey = obj.getLong("PGroupKey");
                    int sequence = obj.getInt("Position");

                    OrganizationMemberData item = new OrganizationMemberData();
                    // Setter names do not follow the JSON fields: GroupKey is stored with
                    // setVersion, PGroupKey with setSequence and Position with setStatus. Code
                    // reading groups back must use the matching getters.
                    item.setVersion(groupKey);
                    item.setDisplayName(groupName);
                    item.setCipher(translations);
                    item.setSequence(parentGroupKey);
                    item.setStatus(sequence);

                    // Search keywords combine the group name with its translations.
                    String terms = ProjectUtil.buildSearchKeywords(groupName, translations);
                    item.setTitle(terms);
                    groupList.add(item);
                }

                // A failed update posts a false BooleanResultEvent and returns without saving the
                // version or calling syncOrganizationAndLists, so the chain stops here.
                if (!ChatHelper.updateGroups(groupList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setGroupVersion(currentVersion);
            // The group version is saved before the chain continues, so the next request starts
            // after this batch.
            localVersions.groupVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_MEMBER.equals(type)) {
            ArrayList<OrganizationMemberData2> memberList = new ArrayList<>();
            JsonParser memberObject = json.getObject("Member");
            JsonParser deleteObject = memberObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.deletedMemberKeys.add(deleteKey);
            }

            if (!memberObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = memberObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long memberKey = obj.getLong("MemberKey");
                    String memberId = obj.getString("MemberID");
                    boolean inOffice = obj.getBoolean("InOffice");
                    boolean isBot = obj.getBoolean("Bot");
                    String name = obj.getString("MemberName");
                    JsonParser translations = obj.getObject("MemberNameLang");
                    String email = obj.getString("Email");
                    String mobilePhone = obj.getString("MobilePhone");
                    String stateMessage = obj.getString("StateMessage");
                    String telePhone = obj.getString("TelePhone");
                    boolean hasProfile = obj.getBoolean("Profile");

                    OrganizationMemberData2 item = new OrganizationMemberData2();
                    item.setMemberKey(memberKey);
                    item.setMemberId(memberId);
                    item.setInOffice(inOffice);
                    item.setBot(isBot);
                    item.setMemberName(name);
                    item.setTranslations(translations);
                    item.setEmail(email);
                    item.setMobilePhone(mobilePhone);
                    item.setStateMessage(stateMessage);
                    item.setTelePhone(telePhone);

                    // The Hangul initial consonants of the name are stored alongside the full
                    // name.
                    String initial = HangulUtil.toChosung(name);
                    item.setInitial(initial);
                    item.setProfile(hasProfile);

                    memberList.add(item);
                }

                if (!ChatHelper.updateMembers(memberList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }

            }

            ChatHelper.setMemberVersion(currentVersion);
            localVersions.memberVersion = currentVersion;

            // The chain continues only after the member version is saved.
            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_RANK.equals(type)) {
            ArrayList<OrganizationRankData> rankList = new ArrayList<>();
            JsonParser rankObject = json.getObject("Rank");
            JsonParser deleteObject = rankObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.deletedRankKeys.add(deleteKey);
            }
            if (!rankObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = rankObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long rankKey = obj.getLong("RankKey");
                    String name = obj.getString("Rank");
                    JsonParser translations = obj.getObject("RankLang");

                    OrganizationRankData item = new OrganizationRankData();
                    item.setRankKey(rankKey);
                    item.setRankName(name);
                    item.setCipher(translations);

                    rankList.add(item);
                }
                if (!ChatHelper.updateRanks(rankList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRankVersion(currentVersion);
            localVersions.rankVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_ROLE.equals(type)) {
            ArrayList<RankEntry> roleList = new ArrayList<>();
            JsonParser roleObject = json.getObject("Role");
            JsonParser deleteObject = roleObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.deletedKeys.add(deleteKey);
            }
            if (!roleObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = roleObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long roleKey = obj.getLong("RoleKey");
                    String name = obj.getString("Role");
                    JsonParser translations = obj.getObject("RoleLang");

                    // Roles reuse RankEntry, so the role key and role name go through the rank
                    // setters.
                    RankEntry item = new RankEntry();
                    item.setRankKey(roleKey);
                    item.setRankName(name);
                    item.setCipher(translations);

                    roleList.add(item);
                }
                if (!ChatHelper.updateRoles(roleList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRoleVersion(currentVersion);
            localVersions.roleVersion = currentVersion;

            syncOrganizationAndLists(count);
        } else if (ORG_TYPE_RELATION.equals(type)) {
            ArrayList<SyncCursor> relationList = new ArrayList<>();
            JsonParser relationObject = json.getObject("Relation");
            JsonParser deleteObject = relationObject.getArray("Delete");
            for (int i = 0; i < deleteObject.getArrayLength(); i++) {
                long deleteKey = deleteObject.getLongAt(i);
                this.pendingKeys.add(deleteKey);
            }

            if (!relationObject.isNull("InsertOrUpdate")) {
                JsonParser insertObject = relationObject.getArray("InsertOrUpdate");
                for (int i = 0; i < insertObject.getArrayLength(); i++) {
                    JsonParser obj = insertObject.getObjectAt(i);
                    long relationKey = obj.getLong("RelationKey");
                    long groupKey = obj.getLong("GroupKey");
                    long memberKey = obj.getLong("MemberKey");
                    long rankKey = obj.getLong("RankKey");
                    long roleKey = obj.getLong("RoleKey");
                    int sequence = obj.getInt("Position");

                    SyncCursor item = new SyncCursor();
                    // Relation fields are stored by position: RelationKey as begin key, GroupKey
                    // as end key, MemberKey as sequence, RankKey as last key, RoleKey as next key
                    // and Position as count.
                    item.setBeginKey(relationKey);
                    item.setEndKey(groupKey);
                    item.setSequence(memberKey);
                    item.setLastKey(rankKey);
                    item.setNextKey(roleKey);
                    item.setCount(sequence);

                    relationList.add(item);
                }

                if (!ChatHelper.updateRelations(relationList)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
            }

            ChatHelper.setRelationVersion(currentVersion);
            localVersions.relationVersion = currentVersion;

            syncOrganizationAndLists(count);
        }
    }


    private void applyFilesWithReceivers(JsonParser json) {
        JsonParser dataArray = json.getArray("List");
        String type = json.getString("Type");
        final ArrayList<FileView> fileList = new ArrayList<>();

        // An empty "Last" page clears the done-task list and posts FileEvent(1); an empty page of
        // any other type posts FileEvent(0) without touching the list.
        if (dataArray.getArrayLength() == 0 && type.equals("Last")) {
            SessionState.setDoneTasks(fileList);
            EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            return;
        }

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            JsonParser receiveMembersObject = obj.getArray("ReceiveMembers");
            List<Long> receiveMembers = new ArrayList<>();
            // A missing or empty ReceiveMembers array leaves an empty list, so every item gets a
            // non-null receiver list.
            if (receiveMembersObject != null && receiveMembersObject.getArrayLength() > 0) {
                for (int j = 0; j < receiveMembersObject.getArrayLength(); j++) {
                    long receiveMember = receiveMembersObject.getLongAt(j);
                    receiveMembers.add(receiveMember);
                }
            }

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);
            item.setReceiveMembers(receiveMembers);

            fileList.add(item);
        }
        if (fileList.size() == 0) {
            EventBus.getDefault().post(new FileEvent(0));
        } else {
            // "Low" appends after the existing done tasks; any other type replaces them and posts
            // -1.
            if (type.equals("Low")) {
                ArrayList<FileView> newList = new ArrayList<>();
                newList.addAll(SessionState.getDoneTasks());
                newList.addAll(fileList);
                SessionState.setDoneTasks(newList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(1));
            } else {
                SessionState.setDoneTasks(fileList);
                EventBus.getDefault().post(new com.pelvomex.officemessenger.projectlib.data.FileEvent(-1));
            }
        }
    }

    private void applyProfileImage(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        long currentVersion = json.getLong("MemberProfileImageVersion");
        // This local list shadows the field of the same name, so the field is not touched here.
        // Only this one member key is passed as an update, with an empty first list.
        ArrayList<Long> profileImageUpdates = new ArrayList<>();
        profileImageUpdates.add(memberKey);

        // Storage is updated first; on failure the method returns before the image files are
        // removed or the version is saved.
        if (!ChatHelper.updateProfileImages(new ArrayList<>(), profileImageUpdates)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        OrganizationMemberData2 value = ProjectCache.getMember(memberKey);
        // The member is marked as having no profile image and both the stored and the cached image
        // file are removed. File.delete returns false rather than throwing when a file is absent,
        // and both results are ignored.
        value.setProfile(false);

        File profileFile = new File(value.getProfileFilePath());
        profileFile.delete();

        File cachedProfileFile = new File(value.getCachedProfilePath());
        cachedProfileFile.delete();

        // The profile image version is saved only after the files are removed, and
        // MemberChangedEvent(0) is posted last.
        ChatHelper.setProfileImageVersion(currentVersion);
        localVersions.memberProfileImageVersion = currentVersion;

        EventBus.getDefault().post(new MemberChangedEvent(0));
    }

    private void applyFileDirectionWithReceivers(JsonParser json) {
        String direction = json.getString("Direction");
        JsonParser dataArray = json.getArray("List");

        final ArrayList<FileView> fileList = new ArrayList<>();

        for (int i = 0; i < dataArray.getArrayLength(); ++i) {
            JsonParser obj = dataArray.getObjectAt(i);

            long fileKey = obj.getLong("FileKey");
            long pfileKey = obj.getLong("PFileKey");
            long memberKey = obj.getLong("MemberKey");
            String fileName = obj.getString("FileName");
            String filePath = obj.getString("FilePath");
            long fileSize = obj.getLong("FileSize");
            String extension = obj.getString("Extension");
            long sendDate = (obj.getLong("SendDate") * 1000);
            boolean isFile = obj.getBoolean("IsFile");
            boolean isDocPreview = obj.getBoolean("IsDocPreview");

            JsonParser receiveMembersObject = obj.getArray("ReceiveMembers");
            List<Long> receiveMembers = new ArrayList<>();
            if (receiveMembersObject != null && receiveMembersObject.getArrayLength() > 0) {
                for (int j = 0; j < receiveMembersObject.getArrayLength(); j++) {
                    long receiveMember = receiveMembersObject.getLongAt(j);
                    receiveMembers.add(receiveMember);
                }
            }

            FileView item = new FileView();
            item.setMemberKey(memberKey);
            item.setFileKey(fileKey);
            item.setParentFileKey(pfileKey);
            item.setFileName(fileName);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setFilePath(filePath);
            item.setSendDate(sendDate);
            item.setFile(isFile);
            item.setDocPreview(isDocPreview);
            item.setReceiveMembers(receiveMembers);
            fileList.add(item);
        }
        // An empty page returns here with FileEvent(0). Refreshing is set to true on every path
        // out of this method.
        if (fileList.size() == 0) {
            SessionState.setRefreshing(true);
            EventBus.getDefault().post(new FileEvent(0));
            return;
        } else if (direction.equals("Low")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(SessionState.getWaitingTasks());
            newList.addAll(fileList);
            SessionState.setWaitingTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else if (direction.equals("High")) {
            ArrayList<FileView> newList = new ArrayList<>();
            newList.addAll(fileList);
            newList.addAll(new ArrayList<>(SessionState.getWaitingTasks()));
            SessionState.setWaitingTasks(newList);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            SessionState.setWaitingTasks(fileList);
            EventBus.getDefault().post(new FileEvent(-1));
        }

        SessionState.setRefreshing(true);
    }

    private void handleProfileImageSync(JsonParser json) {
        long currentVersion = json.getLong("CurrentVersion");
        long lastVersion = json.getLong("LastVersion");
        JsonParser updateRecords = json.getArray("Update");
        JsonParser deleteRecords = json.getArray("Delete");
        int resultTag = json.getInt("Tag");

        ArrayList<Long> updateList = new ArrayList<>();
        for (int i = 0; i < updateRecords.getArrayLength(); i++) {
            updateList.add(updateRecords.getLongAt(i));
        }

        ArrayList<Long> deleteList = new ArrayList<>();
        for (int i = 0; i < deleteRecords.getArrayLength(); i++) {
            deleteList.add(deleteRecords.getLongAt(i));
        }

        // This gate runs before any cache or disk change. On failure the handler posts
        // BooleanResultEvent(false) and returns with the cache, files and version untouched.
        boolean isValid = ChatHelper.updateProfileImages(updateList, deleteList);

        if (!isValid) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Updated and deleted members both lose their profile image files on disk; only the
        // profile flag differs. File.delete returns false rather than throwing when a file is
        // absent, and its result is ignored. Keys missing from ProjectCache are skipped.
        for (Long key : updateList) {
            OrganizationMemberData2 info = ProjectCache.getMember(key);
            if (info != null) {
                info.setProfile(true);
                new File(info.getProfileFilePath()).delete();
                new File(info.getCachedProfilePath()).delete();
            }
        }

        for (Long key : deleteList) {
            OrganizationMemberData2 info = ProjectCache.getMember(key);
            if (info != null) {
                info.setProfile(false);
                new File(info.getProfileFilePath()).delete();
                new File(info.getCachedProfilePath()).delete();
            }
        }

        // The version is persisted only after both loops finish and validation has passed. A
        // rejected batch leaves the stored version unchanged, so the same range is requested
        // again.
        ChatHelper.setProfileImageVersion(currentVersion);
        localVersions.memberProfileImageVersion = currentVersion;

        // Paging: while CurrentVersion differs from LastVersion, the next batch of up to 100 is
        // requested from the version just saved, echoing the server's Tag. Only the final page
        // posts the member-changed events.
        if (currentVersion != lastVersion) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("MemberProfileImageVersion", currentVersion);
            writer.putInt("Count", 100);
            writer.putInt("Tag", resultTag);

            sendRequest(2200, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new MemberChangedEvent(0));
            EventBus.getDefault().post(new MemberChangeEvent());
        }
    }

    private void handleFileInsert(JsonParser json) {
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long fileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String type = fileItem.getString("Type");
            long itemKey = 0;
            long roomKey = 0;

            // Only "Chat" rows carry a RoomKey. Any Type other than the three listed keeps itemKey
            // and roomKey at 0.
            if (type.equals("Chat")) {
                itemKey = fileItem.getLong("ChatKey");
                roomKey = fileItem.getLong("RoomKey");
            } else if (type.equals("Message")) {
                itemKey = fileItem.getLong("MessageKey");
            } else if (type.equals("Note")) {
                itemKey = fileItem.getLong("NoteKey");
            }

            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(fileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType(type);
            item.setKey(itemKey);
            item.setRoomKey(roomKey);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFiles(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The file cursor advances only after insertFiles succeeds. The continuation request below
        // sends this new cursor as FileKey.
        localVersions.fileMaxKey = currentKey;

        // When CurrentKey equals LastKey the insert stream is complete and syncFiles(0) runs.
        // FileEvent(1) is posted on both paths.
        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("FileKey", localVersions.fileMaxKey);
            writer.putInt("Count", 100);

            sendRequest(7000, writer.toJsonString());
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);
            EventBus.getDefault().post(new FileEvent(1));
        } else {
            syncFiles(0);
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    /**
     * Continuation for command 7002. Rows are stored through insertFileItems with no Type and zero
     * item and room keys. Unlike handleFileInsert, this leaves localVersions untouched.
     */
    private void handleFileListWithKey(JsonParser json) {
        long fileKey = json.getLong("FileKey");
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long itemFileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(itemFileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType("");
            item.setKey(0);
            item.setRoomKey(0);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFiles(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The next page echoes both the parent FileKey and the CurrentKey received, in batches of
        // 100, until CurrentKey equals LastKey.
        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("FileKey", fileKey);
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(7002, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    /**
     * Same parsing as handleFileListWithKey, but rows go through insertFiles and the continuation
     * is sent as command 7001.
     */
    private void handleFileListSync(JsonParser json) {
        long fileKey = json.getLong("FileKey");
        long currentKey = json.getLong("CurrentKey");
        long lastKey = json.getLong("LastKey");
        JsonParser insertedFiles = json.getArray("Insert");

        ArrayList<FileData> items = new ArrayList<>();

        for (int i = 0; i < insertedFiles.getArrayLength(); i++) {
            JsonParser fileItem = insertedFiles.getObjectAt(i);
            long itemFileKey = fileItem.getLong("FileKey");
            long parentKey = fileItem.getLong("PFileKey");
            long senderKey = fileItem.getLong("MemberKey");
            String fileName = fileItem.getString("FileName");
            String filePath = fileItem.getString("FilePath");
            long fileSize = fileItem.getLong("FileSize");
            String extension = fileItem.getString("Extension");
            long date = fileItem.getLong("SendDate");
            boolean isFile = fileItem.getBoolean("IsFile");
            boolean isShareable = fileItem.getBoolean("IsDocPreview");

            FileData item = new FileData();
            item.setFileKey(itemFileKey);
            item.setPFileKey(parentKey);
            item.setMemberKey(senderKey);
            item.setType("");
            item.setKey(0);
            item.setRoomKey(0);
            item.setFileName(fileName);
            item.setFilePath(filePath);
            item.setFileSize(fileSize);
            item.setExtension(extension);
            item.setSendDate(date);
            item.setFile(isFile);
            item.setSharable(isShareable);
            items.add(item);
        }

        boolean isInserted = ChatHelper.insertFiles(items);

        if (!isInserted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        if (currentKey != lastKey) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("FileKey", fileKey);
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(7001, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new FileEvent(1));
        }
    }

    private void handleMessageDelete(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        json.getLong("MessageDeleteVersion");

        boolean isDeleted = ChatHelper.deleteReserveMessage(messageKey);

        if (!isDeleted) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // The list is copied, edited and written back whole rather than modified in place. The
        // session counter is lowered by exactly one per handled delete.
        ArrayList<MessageView> tempList = new ArrayList<>(SessionState.getStarredItems());
        if (tempList.size() > 0) {
            int position = tempList.size();
            for (int i = 0; i < tempList.size(); i++) {
                if (messageKey == tempList.get(i).getMessageKey()) {
                    position = i;
                    break;
                }
            }
            if (position == tempList.size() - 1) {
                tempList.remove(position);
            } else if (position < tempList.size()) {
                tempList.remove(position);
            }
            SessionState.setFreeBytes(SessionState.getFreeBytes() - 1);
            SessionState.setStarredItems(tempList);
        }

        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1));
        // The deleted key is sent as a one-element immutable list.
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The server's Type value is passed through unchanged as a Counter event.
     */
    private void handleNotifyType(JsonParser json) {
        int notificationType = json.getInt("Type");
        EventBus.getDefault().post(new Counter(notificationType));
    }

    private void handleMessageReceive(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        long senderKey = json.getLong("MemberKey");
        String contents = json.getString("Contents");
        long sendDate = json.getLong("SendDate");
        // The presence of a non-null Files array drives hasAttachment. It is also stored as the
        // Folder's pinned flag and used as the view's attach flag.
        boolean hasAttachment = !json.isNull("Files");
        long version = json.getLong("Tag");
        boolean isCompressed = json.getBoolean("Compress");
        // A non-positive MessageReserveCount, including 0, stores 0, so the session value is never
        // negative.
        long reservedBytes = json.getInt("MessageReserveCount");
        boolean isImportant = json.getBoolean("Important");

        if (reservedBytes > 0) {
            SessionState.setFreeBytes(reservedBytes);
        } else {
            SessionState.setFreeBytes(0);
        }

        ArrayList<Long> recipientIds = new ArrayList<>();
        JsonParser recipients = json.getArray("ReceiveMembers");
        for (int i = 0; i < recipients.getArrayLength(); i++) {
            recipientIds.add(recipients.getLongAt(i));
        }

        ArrayList<Long> cc = new ArrayList<>();
        JsonParser carbonCopyList = json.getArray("ReferMembers");
        for (int i = 0; i < carbonCopyList.getArrayLength(); i++) {
            cc.add(carbonCopyList.getLongAt(i));
        }

        ArrayList<Long> bcc = new ArrayList<>();
        JsonParser blindCopyList = json.getArray("HiddenReferMembers");
        for (int i = 0; i < blindCopyList.getArrayLength(); i++) {
            bcc.add(blindCopyList.getLongAt(i));
        }

        Folder message = new Folder();
        message.setKey(messageKey);
        message.setParentKey(senderKey);
        message.setText(contents);
        message.setPinned(hasAttachment);
        message.setDate(sendDate);
        message.setMemberKeys(recipientIds);
        message.setReaderKeys(cc);
        message.setAdminKeys(bcc);
        message.setLocked(isCompressed);

        ArrayList<FileData> attachments = new ArrayList<>();
        if (hasAttachment) {
            JsonParser files = json.getArray("Files");
            for (int i = 0; i < files.getArrayLength(); i++) {
                JsonParser fileItem = files.getObjectAt(i);
                FileData item = new FileData();
                long fileKey = fileItem.getLong("FileKey");
                long parentKey = fileItem.getLong("PFileKey");
                String fileName = fileItem.getString("FileName");
                String filePath = fileItem.getString("FilePath");
                long fileSize = fileItem.getLong("FileSize");
                String extension = fileItem.getString("Extension");
                long date = fileItem.getLong("SendDate");
                boolean isFile = fileItem.getBoolean("IsFile");
                boolean isShareable = fileItem.getBoolean("IsDocPreview");

                item.setFileKey(fileKey);
                item.setPFileKey(parentKey);
                item.setMemberKey(senderKey);
                item.setType("Message");
                item.setKey(messageKey);
                item.setFileName(fileName);
                item.setFilePath(filePath);
                item.setFileSize(fileSize);
                item.setExtension(extension);
                item.setSendDate(date);
                item.setFile(isFile);
                item.setSharable(isShareable);
                attachments.add(item);

                // Entries that are not plain files have their contents requested separately
                if (!isFile) {
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getCompanyKey());
                    writer.putLong("MemberKey", SessionState.getMemberKey());
                    writer.putLong("FileKey", fileKey);
                    // CurrentKey 0 starts the listing of this entry from its first page.
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);

                    sendRequest(7002, writer.toJsonString());
                }
            }
        }

        MessageView view = new MessageView();
        view.setMessageKey(messageKey);

        // The search text is built from the decompressed contents. HTML is stripped; plain text
        // has each newline turned into "<br>". The view itself keeps the raw, possibly compressed,
        // contents.
        String decompressedContents = ProjectUtil.decompressString(contents);
        if (ProjectUtil.containsHtml(decompressedContents)) {
            view.setSearchContents(ProjectUtil.stripHtml(decompressedContents));
        } else {
            view.setSearchContents(decompressedContents.replaceAll("\n", "<br>"));
        }

        view.setAttachFile(hasAttachment);
        view.setBookmark(false);
        view.setContents(contents);
        view.setSendDate(sendDate * 1000L);
        view.setRead(true);
        view.setType(PushType.MESSAGE);
        view.addReceiveMemberList(recipientIds);
        view.setReserve(true);
        view.setCompress(isCompressed);
        view.setImportant(isImportant);

        // On a failed save the handler returns silently, with no failure event and no change to
        // the starred list.
        boolean isSaved = ChatHelper.saveMessage(message, attachments);

        if (!isSaved) {
            return;
        }

        // The new message is placed at the front, ahead of the existing entries.
        ArrayList<MessageView> tempList = new ArrayList<>();
        tempList.add(view);
        tempList.addAll(SessionState.getStarredItems());
        SessionState.setStarredItems(tempList);
        EventBus.getDefault().post(new MessageListEvent(version));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void handleMemberInfoUpdate(JsonParser json) {
        long memberKey = json.getLong("MemberKey");
        String email = json.getString("Email");
        String mobilePhone = json.getString("MobilePhone");
        String stateMessage = json.getString("StateMessage");
        String telePhone = json.getString("TelePhone");
        long memberVersion = json.getLong("OrganizationMemberVersion");

        // The cached member and the stored organization version change only when the database
        // update succeeds.
        boolean isUpdated = ChatHelper.updateMemberInfo(memberKey, email, mobilePhone, stateMessage, telePhone);

        if (!isUpdated) {
            return;
        }

        OrganizationMemberData2 info = ProjectCache.getMember(memberKey);
        info.setEmail(email);
        info.setMobilePhone(mobilePhone);
        info.setStateMessage(stateMessage);
        info.setTelePhone(telePhone);

        ChatHelper.setMemberVersion(memberVersion);
        localVersions.memberVersion = memberVersion;

        EventBus.getDefault().post(new MessageEvent());
    }

    /**
     * Posts the same refresh events as a local delete, but leaves the database and the starred
     * list untouched.
     */
    private void handleMessageRefresh(JsonParser json) {
        long messageKey = json.getLong("MessageKey");
        EventBus.getDefault().post(new MessageListEvent(1));
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void handleConfigUpdate(JsonParser json) {
        json.getInt("ChatPeriod");
        json.getInt("MessagePeriod");
        json.getInt("FilePeriod");
        long fileTransferLimitMb = json.getLong("FileTransferLimit");
        long fileTransferTotalLimitMb = json.getLong("FileTransferTotalLimit");
        int remoteControl = json.getInt("RemoteControl");
        boolean mobileFileDownload = json.getBoolean("MobileFileDownload");
        json.getInt("Tag");
        boolean secretChat = json.getBoolean("SecretChat");
        long linkVersion = json.getLong("LinkVersion");
        int messageDelete = json.getInt("MessageDelete");
        int chatDelete = json.getInt("ChatDelete");
        int roomMemberLimit = json.getInt("RoomMemberLimit");
        int messageMemberLimit = json.getInt("MessageMemberLimit");
        // When the key is absent, MessageCreate, RoomCreate and DnDIM default to true.
        // UsePasswordChange, VideoCall, DnD and DocPreview default to false.
        boolean messageCreate = json.getBooleanOrDefault("MessageCreate", true);
        boolean roomCreate = json.getBooleanOrDefault("RoomCreate", true);
        int messageReplyTitle = json.getInt("MessageReplyTitle");
        String messageReplyTitleText = json.getString("MessageReplyTitleText");
        long alarmVersion = json.getLong("CustomMessageAlarmVersion");
        long buttonVersion = json.getLong("CustomButtonVersion");
        boolean usePasswordChange = json.getBooleanOrDefault("UsePasswordChange", false);
        boolean videoCall = json.getBooleanOrDefault("VideoCall", false);
        int videoCallLimit = json.getInt("VideoCallLimit");
        boolean dnd = json.getBooleanOrDefault("DnD", false);
        boolean dndIm = json.getBooleanOrDefault("DnDIM", true);
        boolean docPreview = json.getBooleanOrDefault("DocPreview", false);

        SessionState.setMobileFileDownload(mobileFileDownload);
        SessionState.setFileTransferLimitMb(fileTransferLimitMb);
        SessionState.setRemoteControlMode(remoteControl);
        SessionState.setSecretChat(secretChat);
        SessionState.setMessageDelete(messageDelete);
        SessionState.setChatDelete(chatDelete);
        SessionState.setRoomMemberLimit(roomMemberLimit);
        SessionState.setMessageMemberLimit(messageMemberLimit);
        SessionState.setMessageCreate(messageCreate);
        SessionState.setRoomCreate(roomCreate);
        SessionState.setMessageReplyTitle(messageReplyTitle);
        SessionState.setMessageReplyTitleText(messageReplyTitleText);
        SessionState.setFileTransferTotalLimitMb(fileTransferTotalLimitMb);
        SessionState.setCancelled(videoCall);
        SessionState.setVideoCallLimit(videoCallLimit);
        SessionState.setStubEnabled(usePasswordChange);
        SessionState.setDnd(dnd);
        SessionState.setDndIm(dndIm);
        SessionState.setDocPreview(docPreview);

        // Version 0 means the list is cleared. An empty list is stored, and version 0 is saved
        // only if that store succeeds. A negative button version takes neither branch.
        if (buttonVersion == 0) {
            boolean isSaved = ChatHelper.saveBookmarks(new ArrayList<>());
            if (isSaved) {
                ChatHelper.saveCustomButtonVersion(buttonVersion);
            }
        } else if (buttonVersion > 0) {
            // A fetch is requested only when the server's version is newer than the stored one.
            // The request itself always carries version 0.
            if (buttonVersion > ChatHelper.getCustomButtonVersion()) {
                JsonWriter writer = new JsonWriter();
                writer.putLong("CompanyKey", SessionState.getCompanyKey());
                writer.putLong("MemberKey", SessionState.getMemberKey());
                writer.putInt("CustomButtonVersion", 0);

                sendRequest(2320, writer.toJsonString());
            }
        }

        // Unlike the button check, any non-zero alarm version, including a negative one, is
        // compared against the stored version.
        if (alarmVersion == 0) {
            boolean isSaved = ChatHelper.saveMessageTypes(new ArrayList<>());
            if (isSaved) {
                ChatHelper.saveCustomMessageAlarmVersion(alarmVersion);
            }
        } else {
            if (alarmVersion > ChatHelper.getCustomMessageAlarmVersion()) {
                JsonWriter writer = new JsonWriter();
                writer.putLong("CompanyKey", SessionState.getCompanyKey());
                writer.putLong("MemberKey", SessionState.getMemberKey());
                writer.putInt("CustomMessageAlarmVersion", 0);

                sendRequest(2310, writer.toJsonString());
            }
        }

        if (linkVersion == 0) {
            boolean isSaved = ChatHelper.saveLinks(new ArrayList<>());
            if (isSaved) {
                ChatHelper.setLinkVersion(linkVersion);
            }
        }

        // UnreadCountEvent(1) is posted only when no link fetch is requested, including the
        // version-0 and negative cases. The button and alarm requests above never suppress it.
        if (linkVersion > 0 && linkVersion > ChatHelper.getLinkVersion()) {
            JsonWriter writer = new JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putInt("LinkVersion", 0);

            sendRequest(2301, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new UnreadCountEvent(1));
        }
    }

    /**
     * Of the fields read, only Result and ReserveDate are forwarded to subscribers.
     */
    private void handleReserveResult(JsonParser json) {
        boolean result = json.getBoolean("Result");
        json.getLong("CompanyKey");
        json.getLong("MemberKey");
        json.getLong("SendDate");
        json.getLong("Tag");
        long reserveDate = json.getLong("ReserveDate");
        EventBus.getDefault().post(new ReserveResultEvent(result, reserveDate));
    }

    private void handleUnreadUpdate(JsonParser json) {
        json.getLong("MemberKey");
        // The server's Unread count is stored through setPageSize. The list is then reloaded with
        // the extra flag set.
        SessionState.setPageSize(json.getInt("Unread"));
        EventBus.getDefault().post(new MessageListEvent(1, true));
        EventBus.getDefault().post(new RefreshEvent());
    }


    /**
     * Applies a room-entry push: saves the room's chats, attached files and members, advances the
     * room-list version, then posts the room events and shows a chat notification. If the chat
     * array is empty, the notification gets empty contents, emoticon key 0 and no attachment.
     */
    private void applyRoomEnter(JsonParser parser) {
        int tag = parser.getInt("Tag");
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        int roomType = parser.getInt("RoomType");
        boolean isGroup = parser.getBoolean("IsGroup");
        boolean noti = parser.getBoolean("Noti");
        long createDate = parser.getLong("CreateDate");
        int unread = parser.getInt("Unread");
        long roomListVersion = parser.getLong("RoomListVersion");
        JsonParser chatArray = parser.getArray("Chat");
        JsonParser memberArray = parser.getArray("RoomMember");

        ChatRoomState chatRoom = new ChatRoomState();
        chatRoom.setRoomKey(roomKey);
        chatRoom.setMemberCount(roomType);
        chatRoom.setPinned(isGroup);
        chatRoom.setEnabled(noti);
        chatRoom.setLastMessageKey(createDate);
        chatRoom.setUnreadCount(unread);
        chatRoom.setDeleted(true);

        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<FileData> fileList = new ArrayList<>();
        String contents = "";
        long emoticonKey = 0L;
        boolean attachFile = false;

        // contents, emoticonKey and attachFile are overwritten on every pass, so after the loop
        // they hold the last chat's values.
        for (int i = 0; i < chatArray.getArrayLength(); i++) {
            JsonParser chatData = chatArray.getObjectAt(i);
            long chatKey = chatData.getLong("ChatKey");
            contents = chatData.getString("Contents");
            emoticonKey = chatData.getLong("EmoticonKey");
            int logType = chatData.getInt("LogType");
            attachFile = chatData.getBoolean("AttachFile");
            long sendDate = chatData.getLong("SendDate");

            Attachment loginData = new Attachment();
            loginData.setId(chatKey);
            loginData.setOwnerKey(roomKey);
            loginData.setParentKey(memberKey);
            loginData.setName(contents);
            loginData.setSize(emoticonKey);
            loginData.setType(logType);
            loginData.setPinned(attachFile);
            loginData.setDate(sendDate);
            attachments.add(loginData);

            // Each chat is inserted on its own. The first failure posts a false result and
            // returns; chats inserted before it stay stored, while the room, its members and the
            // room-list version are not saved.
            ArrayList<Attachment> singleItem = new ArrayList<>();
            singleItem.add(loginData);
            if (!ChatHelper.insertChats(singleItem)) {
                EventBus.getDefault().post(new BooleanResultEvent(false));
                return;
            }

            if (attachFile) {
                JsonParser fileArray = chatData.getArray("Files");
                // Only the first entry of Files is read, so a chat contributes at most one file
                // row.
                JsonParser fileData = fileArray.getObjectAt(0);

                FileData data = new FileData();
                long fileKey = fileData.getLong("FileKey");
                long pFileKey = fileData.getLong("PFileKey");
                String fileName = fileData.getString("FileName");
                String filePath = fileData.getString("FilePath");
                long fileSize = fileData.getLong("FileSize");
                String extension = fileData.getString("Extension");
                long fileSendDate = fileData.getLong("SendDate");
                boolean isFile = fileData.getBoolean("IsFile");
                boolean isDocPreview = fileData.getBoolean("IsDocPreview");
                data.setFileKey(fileKey);
                data.setPFileKey(pFileKey);
                data.setMemberKey(memberKey);
                data.setType("Chat");
                data.setKey(chatKey);
                data.setRoomKey(roomKey);
                data.setFileName(fileName);
                data.setFilePath(filePath);
                data.setFileSize(fileSize);
                data.setExtension(extension);
                data.setSendDate(fileSendDate);
                data.setFile(isFile);
                data.setSharable(isDocPreview);
                fileList.add(data);

                // Folders are expanded by requesting their contents
                if (!isFile) {
                    // This request goes out as soon as the folder is seen, before insertRoom runs.
                    // It is therefore sent even if the room insert later fails.
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getCompanyKey());
                    writer.putLong("MemberKey", SessionState.getMemberKey());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);
                    sendRequest(7001, writer.toJsonString());
                }
            }
        }

        // Member rows reuse the version fields. CurrentVersion holds RoomMemberKey, MinVersion the
        // member, MaxVersion the room, ReadVersion the first chat and DeleteVersion the last chat.
        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        for (int i = 0; i < memberArray.getArrayLength(); i++) {
            JsonParser memberData = memberArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long itemMemberKey = memberData.getLong("MemberKey");
            long firstChatKey = memberData.getLong("FirstChatKey");
            long lastChatKey = memberData.getLong("LastChatKey");
            boolean inMember = memberData.getBoolean("InMember");

            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(itemMemberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(firstChatKey);
            data.setDeleteVersion(lastChatKey);
            data.setSynced(inMember);
            memberArrayList.add(data);
        }

        // If the room insert fails, no version is saved and no event or notification follows.
        // Unlike a chat insert failure, no false result is posted here.
        if (!ChatHelper.insertRoom(chatRoom, memberArrayList, attachments, fileList)) {
            return;
        }

        // The room-list version only moves forward once the room is stored.
        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        MessageSecurity messageSecurity = MessageSecurity.Companion.fromCode(roomType);
        EventBus.getDefault().post(new UnreadEvent(tag, roomKey, messageSecurity));
        EventBus.getDefault().post(new ChatStatusEvent(roomKey));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // The preview text, emoticon and attachment flag come from the last chat in the array.
        NotificationHelper.notifyChatMessage(false, roomKey, memberKey, ProjectCache.getMemberName(memberKey),
                contents, emoticonKey, attachFile, messageSecurity);
    }


    /**
     * Posts a read-status change with true as the third argument. onMessageUnchecked posts the
     * same event with false.
     */
    private void onMessageChecked(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        boolean check = parser.getBoolean("Check");
        EventBus.getDefault().post(new ReadStatusEvent(messageKey, check, true));
    }

    /**
     * Applies a join: records the join log entry and the members, then advances the room-list
     * version. Every member row gets the join's ChatKey as ReadVersion, DeleteVersion 0 and Synced
     * true.
     */
    private void applyRoomMemberJoin(JsonParser parser) {
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        long chatKey = parser.getLong("ChatKey");
        int logType = parser.getInt("LogType");
        long sendDate = parser.getLong("SendDate");
        long roomListVersion = parser.getLong("RoomListVersion");

        Attachment loginData = new Attachment();
        loginData.setId(chatKey);
        loginData.setOwnerKey(roomKey);
        loginData.setParentKey(memberKey);
        loginData.setType(logType);
        loginData.setDate(sendDate);

        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        JsonParser memberArray = parser.getArray("Members");
        for (int i = 0; i < memberArray.getArrayLength(); i++) {
            JsonParser memberData = memberArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long itemMemberKey = memberData.getLong("MemberKey");

            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(itemMemberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(chatKey);
            data.setDeleteVersion(0L);
            data.setSynced(true);
            memberArrayList.add(data);
        }

        // The log entry is inserted as a chat only after applyMemberJoin succeeds. The version is
        // saved whatever insertChats returns.
        if (!ChatHelper.applyMemberJoin(loginData, memberArrayList)) {
            return;
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(loginData);
        ChatHelper.insertChats(attachments);

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }


    private void onMessageUnchecked(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        boolean check = parser.getBoolean("Check");
        EventBus.getDefault().post(new ReadStatusEvent(messageKey, check, false));
    }


    /**
     * Applies a room-list delta. Deletions are applied before inserts and updates, then the
     * room-list version moves to CurrentVersion and syncVersions(0) runs.
     */
    private void applyRoomSync(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser updateArray = parser.getArray("InsertOrUpdate");
        JsonParser deleteArray = parser.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteKeys.add(deleteArray.getLongAt(i));
        }
        ChatHelper.deleteRooms(deleteKeys);

        ArrayList<ChatRoomState> updateList = new ArrayList<>();
        for (int i = 0; i < updateArray.getArrayLength(); i++) {
            JsonParser roomData = updateArray.getObjectAt(i);
            long roomKey = roomData.getLong("RoomKey");
            int roomType = roomData.getInt("RoomType");
            boolean isGroup = roomData.getBoolean("IsGroup");
            String roomName = roomData.getString("RoomName");
            boolean profile = roomData.getBoolean("Profile");
            boolean noti = roomData.getBoolean("Noti");
            long createDate = roomData.getLong("CreateDate");

            // The Deleted flag is taken from the room already stored (isDone), so an update keeps
            // the local value rather than resetting it.
            ChatMessage chatMessage = ChatHelper.getRoom(roomKey);
            ChatRoomState chatRoom = new ChatRoomState();
            chatRoom.setRoomKey(roomKey);
            chatRoom.setMemberCount(roomType);
            chatRoom.setPinned(isGroup);
            chatRoom.setRoomName(roomName);
            chatRoom.setFavorite(profile);
            chatRoom.setEnabled(noti);
            chatRoom.setLastMessageKey(createDate);
            chatRoom.setDeleted(chatMessage.isDone());
            updateList.add(chatRoom);
        }

        // The version below is saved whatever upsertRooms does.
        ChatHelper.upsertRooms(updateList);

        ChatHelper.saveRoomListVersion(currentVersion);
        localVersions.roomListVersion = currentVersion;
        syncVersions(0);
    }


    /**
     * Deletes the listed messages. Only if that succeeds is the delete version advanced and
     * syncMessages(0) run; on failure a false result is posted and the stored delete version stays
     * unchanged.
     */
    private void applyChatDelete(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser deleteArray = parser.getArray("Delete");

        ArrayList<Long> deleteKeys = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteKeys.add(deleteArray.getLongAt(i));
        }

        if (!ChatHelper.deleteMessages(deleteKeys)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ChatHelper.saveMessageDeleteVersion(currentVersion);
        localVersions.messageDeleteVersion = currentVersion;
        syncMessages(0);
    }

    /**
     * The room-member version is saved before the rows are upserted, and syncVersions(0) runs
     * regardless of the upsert.
     */
    private void applyRoomMemberSync(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser updateArray = parser.getArray("InsertOrUpdate");

        ArrayList<MessageVersionData> memberArrayList = new ArrayList<>();
        for (int i = 0; i < updateArray.getArrayLength(); i++) {
            JsonParser memberData = updateArray.getObjectAt(i);
            long roomMemberKey = memberData.getLong("RoomMemberKey");
            long memberKey = memberData.getLong("MemberKey");
            long roomKey = memberData.getLong("RoomKey");
            long firstChatKey = memberData.getLong("FirstChatKey");
            long lastChatKey = memberData.getLong("LastChatKey");
            long outChatKey = memberData.getLong("OutChatKey");
            boolean inMember = memberData.getBoolean("InMember");

            // The field mapping is the same as in applyRoomEnter, plus ReceiveVersion for
            // OutChatKey.
            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(memberKey);
            data.setMaxVersion(roomKey);
            data.setReadVersion(firstChatKey);
            data.setDeleteVersion(lastChatKey);
            data.setReceiveVersion(outChatKey);
            data.setSynced(inMember);
            memberArrayList.add(data);
        }

        ChatHelper.saveRoomMemberVersion(currentVersion);
        localVersions.roomMemberVersion = currentVersion;
        ChatHelper.upsertRoomMembers(memberArrayList);
        syncVersions(0);
    }


    /**
     * Stores an incoming message with its recipient lists and files, then posts a list event that
     * carries the Delete flag.
     */
    private void applyMessageReceived(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long memberKey = parser.getLong("MemberKey");
        String contents = parser.getString("Contents");
        long sendDate = parser.getLong("SendDate");
        boolean attachFile = parser.getBoolean("AttachFile");
        long tag = parser.getLong("Tag");
        boolean compress = parser.getBoolean("Compress");
        boolean delete = parser.getBoolean("Delete");
        int type = parser.getInt("Type");
        boolean important = parser.getBoolean("Important");

        // Each of the three member arrays holds objects, and only their MemberKey is kept.
        ArrayList<Long> receiveMembers = new ArrayList<>();
        JsonParser receiveArray = parser.getArray("ReceiveMembers");
        for (int i = 0; i < receiveArray.getArrayLength(); i++) {
            receiveMembers.add(receiveArray.getObjectAt(i).getLong("MemberKey"));
        }

        ArrayList<Long> referMembers = new ArrayList<>();
        JsonParser referArray = parser.getArray("ReferMembers");
        for (int i = 0; i < referArray.getArrayLength(); i++) {
            referMembers.add(referArray.getObjectAt(i).getLong("MemberKey"));
        }

        ArrayList<Long> hiddenReferMembers = new ArrayList<>();
        JsonParser hiddenArray = parser.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenArray.getArrayLength(); i++) {
            hiddenReferMembers.add(hiddenArray.getObjectAt(i).getLong("MemberKey"));
        }

        Folder folder = new Folder();
        folder.setKey(messageKey);
        folder.setParentKey(memberKey);
        folder.setText(contents);
        folder.setPinned(attachFile);
        folder.setDate(sendDate);
        folder.setMemberKeys(receiveMembers);
        folder.setReaderKeys(referMembers);
        folder.setAdminKeys(hiddenReferMembers);
        folder.setLocked(compress);
        folder.setCount(type);
        folder.setHidden(important);

        // Files are read only when AttachFile is set. File rows are typed "Message" and keyed by
        // the message key, while room chats use "Chat" and the chat key.
        ArrayList<FileData> fileList = new ArrayList<>();
        if (attachFile) {
            JsonParser fileArray = parser.getArray("Files");
            for (int i = 0; i < fileArray.getArrayLength(); i++) {
                JsonParser fileData = fileArray.getObjectAt(i);

                FileData data = new FileData();
                long fileKey = fileData.getLong("FileKey");
                long pFileKey = fileData.getLong("PFileKey");
                String fileName = fileData.getString("FileName");
                String filePath = fileData.getString("FilePath");
                long fileSize = fileData.getLong("FileSize");
                String extension = fileData.getString("Extension");
                long fileSendDate = fileData.getLong("SendDate");
                boolean isFile = fileData.getBoolean("IsFile");
                boolean isDocPreview = fileData.getBoolean("IsDocPreview");
                data.setFileKey(fileKey);
                data.setPFileKey(pFileKey);
                data.setMemberKey(memberKey);
                data.setType("Message");
                data.setKey(messageKey);
                data.setFileName(fileName);
                data.setFilePath(filePath);
                data.setFileSize(fileSize);
                data.setExtension(extension);
                data.setSendDate(fileSendDate);
                data.setFile(isFile);
                data.setSharable(isDocPreview);
                fileList.add(data);

                // Folders are expanded by requesting their contents
                if (!isFile) {
                    // As in applyRoomEnter, the folder request is sent before insertMessage,
                    // whatever its outcome.
                    JsonWriter writer = new JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getCompanyKey());
                    writer.putLong("MemberKey", SessionState.getMemberKey());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);
                    sendRequest(7001, writer.toJsonString());
                }
            }
        }

        if (!ChatHelper.insertMessage(folder, fileList)) {
            return;
        }

        MessageListEvent messageListEvent = new MessageListEvent(0L);
        messageListEvent.setDeleted(delete);
        EventBus.getDefault().post(messageListEvent);
    }


    /**
     * The room-list version is saved and the avatar event posted only when the rename is stored.
     */
    private void applyRoomRename(JsonParser parser) {
        long roomKey = parser.getLong("RoomKey");
        String roomName = parser.getString("RoomName");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (!ChatHelper.updateRoomName(roomKey, roomName)) {
            return;
        }

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new RoomAvatarChangedEvent(roomKey));
    }


    /**
     * Marks a message as read by a member. It updates the store, the read version and the cached
     * history and archive lists, then notifies.
     */
    private void applyMessageRead(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long memberKey = parser.getLong("MemberKey");
        long readDate = parser.getLong("ReadDate");
        long messageReadVersion = parser.getLong("MessageReadVersion");

        // Unread is optional. The page size changes only when the field is present and not null.
        if (!parser.isNull("Unread")) {
            SessionState.setPageSize(parser.getInt("Unread"));
        }

        FolderRef folderRef = new FolderRef();
        folderRef.setKey(messageKey);
        folderRef.setParentKey(memberKey);
        folderRef.setSelected(true);
        folderRef.setSortOrder(readDate);

        // On failure a false result is posted, and the read version and the cached lists are left
        // as they were.
        if (!ChatHelper.updateMessageRead(folderRef)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ChatHelper.setMessageReadVersion(messageReadVersion);
        localVersions.messageReadVersion = messageReadVersion;

        // The list is copied, every entry with this message key is marked read, and the copy is
        // written back. An empty list is never written back.
        ArrayList<MessageView> sent2Items = new ArrayList<>(SessionState.getHistoryItems());
        if (sent2Items.size() > 0) {
            for (int i = 0; i < sent2Items.size(); i++) {
                if (messageKey == sent2Items.get(i).getMessageKey())
                    sent2Items.get(i).setRead(true);
            }
            SessionState.setHistoryItems(sent2Items);
        }

        ArrayList<MessageView> archivedItems = new ArrayList<>(SessionState.getArchivedItems());
        if (archivedItems.size() > 0) {
            for (int i = 0; i < archivedItems.size(); i++) {
                if (messageKey == archivedItems.get(i).getMessageKey())
                    archivedItems.get(i).setRead(true);
            }
            SessionState.setArchivedItems(archivedItems);
        }

        // Clears the message key that applyMessageReadStatus stores in TotalBytes.
        SessionState.setTotalBytes(0L);
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // Reads done by the current user raise no notification.
        if (memberKey != SessionState.getMemberKey()) {
            NotificationHelper.showReadNotification(memberKey, ProjectCache.getMemberName(memberKey));
        }
    }


    /**
     * Same pattern as applyRoomRename: the version and event follow only a successful update.
     */
    private void applyRoomNotiChange(JsonParser parser) {
        long roomKey = parser.getLong("RoomKey");
        boolean noti = parser.getBoolean("Noti");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (!ChatHelper.updateRoomNoti(roomKey, noti)) {
            return;
        }

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;
        EventBus.getDefault().post(new RoomAvatarChangedEvent(roomKey));
    }


    /**
     * Builds one SyncState per receiver, referrer and hidden referrer, in that order, and stores
     * them with the message key in SessionState. LastSyncTime holds the member key and Syncing the
     * read flag.
     */
    private void applyMessageReadStatus(JsonParser parser) {
        long messageKey = parser.getLong("MessageKey");
        long tag = parser.getLong("Tag");

        ArrayList<SyncState> syncList = new ArrayList<>();
        JsonParser receiveArray = parser.getArray("ReceiveMembers");
        for (int i = 0; i < receiveArray.getArrayLength(); i++) {
            JsonParser memberData = receiveArray.getObjectAt(i);
            SyncState status = new SyncState();
            long memberKey = memberData.getLong("MemberKey");
            // A missing Read counts as unread. Unread members get no NextSyncTime.
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                // ReadDate is scaled by 1000 before storing. For example, 1700000000 becomes
                // 1700000000000.
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        JsonParser referArray = parser.getArray("ReferMembers");
        for (int i = 0; i < referArray.getArrayLength(); i++) {
            SyncState status = new SyncState();
            JsonParser memberData = referArray.getObjectAt(i);
            long memberKey = memberData.getLong("MemberKey");
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        JsonParser hiddenArray = parser.getArray("HiddenReferMembers");
        for (int i = 0; i < hiddenArray.getArrayLength(); i++) {
            SyncState status = new SyncState();
            JsonParser memberData = hiddenArray.getObjectAt(i);
            long memberKey = memberData.getLong("MemberKey");
            boolean read = memberData.getBooleanOrDefault("Read", false);
            if (read) {
                long readDate = memberData.getLong("ReadDate");
                readDate *= 1000;
                status.setNextSyncTime(readDate);
            }
            status.setLastSyncTime(memberKey);
            status.setSyncing(read);
            syncList.add(status);
        }

        SessionState.setTotalBytes(messageKey);
        SessionState.setFileItems(syncList);
    }


    /**
     * Handles a member leaving a room. If the leaver is the current user, the room is left locally
     * and no log entry is written. For anyone else, a log chat and a member row are stored.
     */
    private void applyRoomMemberChat(JsonParser parser) {
        long memberKey = parser.getLong("MemberKey");
        long roomKey = parser.getLong("RoomKey");
        long roomListVersion = parser.getLong("RoomListVersion");

        if (memberKey == SessionState.getMemberKey()) {
            if (!ChatHelper.leaveRoom(roomKey)) {
                return;
            }
        } else {
            // ChatKey, LogType, SendDate and RoomMemberKey are read only for another member's
            // leave.
            long chatKey = parser.getLong("ChatKey");
            int logType = parser.getInt("LogType");
            long sendDate = parser.getLong("SendDate");

            ChatMessage chatMessage = ChatHelper.getRoom(roomKey);

            Attachment loginData = new Attachment();
            loginData.setId(chatKey);
            loginData.setOwnerKey(roomKey);
            loginData.setParentKey(memberKey);
            loginData.setType(logType);
            loginData.setDate(sendDate);

            long roomMemberKey = parser.getLong("RoomMemberKey");
            MessageVersionData data = new MessageVersionData();
            data.setCurrentVersion(roomMemberKey);
            data.setMinVersion(memberKey);
            data.setMaxVersion(roomKey);
            data.setReceiveVersion(chatKey);
            // The member row is marked Synced only when the stored room is not visible.
            if (chatMessage.isVisible()) {
                data.setSynced(false);
            } else {
                data.setSynced(true);
            }

            // The log chat is inserted only after applyMemberLeave succeeds.
            if (!ChatHelper.applyMemberLeave(loginData, data)) {
                return;
            }

            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(loginData);
            ChatHelper.insertChats(attachments);
        }

        // Reached by both branches once their store call succeeds.
        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }


    private void applyReadStatus(app.common.JsonParser root) {
        long currentVersion = root.getLong("CurrentVersion");
        long lastVersion = root.getLong("LastVersion");
        app.common.JsonParser update = root.getArray("Update");

        ArrayList<FolderRef> readStatusList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            app.common.JsonParser item = update.getObjectAt(index);
            long messageKey = item.getLong("MessageKey");
            long memberKey = item.getLong("MemberKey");
            boolean isRead = item.getBoolean("Read");
            long readDate = item.getLong("ReadDate");

            // The FolderRef fields carry read status: key is the message, parent key the member,
            // selected the read flag and sort order the read date.
            FolderRef readStatus = new FolderRef();
            readStatus.setKey(messageKey);
            readStatus.setParentKey(memberKey);
            readStatus.setSelected(isRead);
            readStatus.setSortOrder(readDate);
            readStatusList.add(readStatus);
        }

        // On failure, a false BooleanResultEvent is posted and the stored read version is left
        // unchanged. The version advances only after the rows are written.
        boolean success = ChatHelper.updateReadStatus(readStatusList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ChatHelper.setMessageReadVersion(currentVersion);
        localVersions.messageReadVersion = currentVersion;

        syncMessages(0);
    }

    private void applyRoomProfileImage(app.common.JsonParser root) {
        long roomKey = root.getLong("RoomKey");
        long roomProfileImageVersion = root.getLong("RoomProfileImageVersion");

        // The cached file and the stored version change only when the database matched the room.
        boolean matched = ChatHelper.updateRoomProfileImage(roomKey);
        if (!matched) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        String filename = PathConfig.getRoomProfileDir() + roomKey;
        File file = new File(filename);
        // This removes the cached image named by the room key. A missing file is not an error
        // here.
        file.delete();

        ChatHelper.setRoomProfileImageVersion(roomProfileImageVersion);
        localVersions.roomProfileImageVersion = roomProfileImageVersion;

        EventBus.getDefault().post(new ConnectEvent(0L));
    }

    /**
     * Stores a pushed message and its files, puts it at the top of the in-memory history under a
     * date header, then posts list events and a notification.
     */
    private void applyNewMessage(app.common.JsonParser root) {
        long messageKey = root.getLong("MessageKey");
        long sendMemberKey = root.getLong("MemberKey");
        String contents = root.getString("Contents");
        long sendDate = root.getLong("SendDate");
        // A null Files field means no attachments. The array is read only when the field is
        // present.
        boolean isAttachFile = !root.isNull("Files");
        boolean compress = root.getBoolean("Compress");
        int pushTypeCode = root.getInt("Type");
        boolean important = root.getBoolean("Important");

        // Unread is optional. When present it overwrites the session page size; otherwise the
        // previous value stays.
        if (!root.isNull("Unread")) {
            int unread = root.getInt("Unread");
            SessionState.setPageSize(unread);
        }

        ArrayList<Long> receiveMemberKeys = new ArrayList<>();
        app.common.JsonParser receiveArray = root.getArray("ReceiveMembers");
        for (int index = 0; index < receiveArray.getArrayLength(); index++) {
            receiveMemberKeys.add(receiveArray.getLongAt(index));
        }

        ArrayList<Long> referMemberKeys = new ArrayList<>();
        app.common.JsonParser referArray = root.getArray("ReferMembers");
        for (int index = 0; index < referArray.getArrayLength(); index++) {
            referMemberKeys.add(referArray.getLongAt(index));
        }

        ArrayList<Long> hiddenReferMemberKeys = new ArrayList<>();
        app.common.JsonParser hiddenReferArray = root.getArray("HiddenReferMembers");
        for (int index = 0; index < hiddenReferArray.getArrayLength(); index++) {
            hiddenReferMemberKeys.add(hiddenReferArray.getLongAt(index));
        }

        Folder receivedFolder = new Folder();
        receivedFolder.setKey(messageKey);
        receivedFolder.setParentKey(sendMemberKey);
        receivedFolder.setText(contents);
        // The folder fields carry message data: pinned holds the attachment flag, locked the
        // Compress flag, count the push type code and hidden the Important flag.
        receivedFolder.setPinned(isAttachFile);
        receivedFolder.setDate(sendDate);
        receivedFolder.setMemberKeys(receiveMemberKeys);
        receivedFolder.setReaderKeys(referMemberKeys);
        receivedFolder.setAdminKeys(hiddenReferMemberKeys);
        receivedFolder.setLocked(compress);
        receivedFolder.setCount(pushTypeCode);
        receivedFolder.setHidden(important);

        ArrayList<FileData> fileList = new ArrayList<>();

        if (isAttachFile) {
            app.common.JsonParser fileArray = root.getArray("Files");
            for (int index = 0; index < fileArray.getArrayLength(); index++) {
                app.common.JsonParser item = fileArray.getObjectAt(index);

                FileData fileData = new FileData();

                long fileKey = item.getLong("FileKey");
                long pFileKey = item.getLong("PFileKey");
                String fileName = item.getString("FileName");
                String filePath = item.getString("FilePath");
                long fileSize = item.getLong("FileSize");
                String extension = item.getString("Extension");
                long fileSendDate = item.getLong("SendDate");
                boolean isFile = item.getBoolean("IsFile");
                boolean isDocPreview = item.getBoolean("IsDocPreview");

                fileData.setFileKey(fileKey);
                fileData.setPFileKey(pFileKey);
                fileData.setMemberKey(sendMemberKey);
                fileData.setType("Message");
                fileData.setKey(messageKey);
                fileData.setFileName(fileName);
                fileData.setFilePath(filePath);
                fileData.setFileSize(fileSize);
                fileData.setExtension(extension);
                fileData.setSendDate(fileSendDate);
                fileData.setFile(isFile);
                fileData.setSharable(isDocPreview);
                fileList.add(fileData);

                // Not a plain file: request its contents from the server
                if (!isFile) {
                    // Entries whose IsFile is false get one follow-up request each, with code
                    // 3001... see below.
                    app.common.JsonWriter writer = new app.common.JsonWriter();
                    writer.putLong("CompanyKey", SessionState.getCompanyKey());
                    writer.putLong("MemberKey", SessionState.getMemberKey());
                    writer.putLong("FileKey", fileKey);
                    writer.putInt("CurrentKey", 0);
                    writer.putInt("Count", 100);

                    sendRequest(7001, writer.toJsonString());
                }

                if (SessionState.isSortAscending()) {
                    FileView fileView = new FileView();
                    fileView.setMemberKey(sendMemberKey);
                    fileView.setFileKey(fileKey);
                    fileView.setParentFileKey(pFileKey);
                    fileView.setFileName(fileName);
                    fileView.setFileSize(fileSize);
                    fileView.setExtension(extension);
                    fileView.setFilePath(filePath);
                    // This uses the message's SendDate, not the file's own SendDate, scaled to
                    // milliseconds like the chat views.
                    fileView.setSendDate(sendDate * 1000L);
                    fileView.setFile(isFile);

                    ArrayList<FileView> fileArrayList = new ArrayList<>();
                    fileArrayList.add(fileView);
                    // The new entry is placed in front of the existing active tasks, so the newest
                    // file comes first.
                    fileArrayList.addAll(SessionState.getActiveTasks());
                    SessionState.setActiveTasks(fileArrayList);
                }
            }
        }

        // If the insert fails, nothing is added to history, no event is posted and no notification
        // is raised.
        boolean success = ChatHelper.insertMessage(receivedFolder, fileList);
        if (!success) {
            return;
        }

        // 1-1. 날짜 메시지 항목 생성
        MessageView dateView = new MessageView();
        ArrayList<MessageView> chatItems = new ArrayList<>();

        // Server dates are epoch seconds, and the views take milliseconds. For example, 90 becomes
        // 90000.
        long sinceEpoch = sendDate * 1000L;

        dateView.setSendDate(sinceEpoch);
        dateView.setType(PushType.DATE);
        chatItems.add(dateView);

        // 1-2. 실제 메시지 항목 생성
        MessageView chatView = new MessageView();
        chatView.setMessageKey(messageKey);
        chatView.setMemberKey(sendMemberKey);
        chatView.setAttachFile(isAttachFile);
        chatView.setBookmark(false);
        chatView.setSendDate(sinceEpoch);
        chatView.setRead(false);
        chatView.setType(PushType.Companion.fromCode(pushTypeCode));
        chatView.setImportant(important);

        if (compress) {
            // Decompression comes before the <br> replacement, because the tags appear only in the
            // decompressed text. Only "<br>" and "<BR>" become newlines; other spellings are not
            // converted here.
            String text = ProjectUtil.decompressString(contents)
                    .replaceAll("<br>", "\n")
                    .replaceAll("<BR>", "\n");
            chatView.setContents(ProjectUtil.stripHtml(text).trim());
            chatView.setSearchContents(ProjectUtil.stripHtml(text).trim());
        } else {
            contents = contents
                    .replaceAll("<br>", "\n")
                    .replaceAll("<BR>", "\n");
            chatView.setContents(ProjectUtil.stripHtml(contents).trim());
            chatView.setSearchContents(ProjectUtil.stripHtml(contents).trim());
        }

        chatItems.add(chatView);

        // 2. 기존 채팅 리스트와 병합
        ArrayList<MessageView> existingList = new ArrayList<>(SessionState.getHistoryItems());
        if (chatItems.size() != 0 && existingList.size() != 0) {
            // The incoming pair is a date header followed by the message, and the existing history
            // starts with its own date header. When the new message's formatted day matches the
            // day of the first existing item, that head item is dropped so the day keeps a single
            // header at the top.
            String lastExistingDate = ChatFormatKt.formatDate(chatItems.get(chatItems.size() - 1).getSendDate());
            String firstIncomingDate = ChatFormatKt.formatDate(existingList.get(0).getSendDate());
            if (firstIncomingDate.equals(lastExistingDate)) {
                existingList.remove(0);
            }
        }
        chatItems.addAll(existingList);

        // 3. 최종 채팅 리스트 갱신 및 이벤트 발행
        SessionState.setHistoryItems(chatItems);
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());

        // In the uncompressed case, contents was reassigned by the branch above, so its <br> tags
        // are already newlines. decompressString is applied here whether or not Compress was set.
        String notificationText = ProjectUtil.stripHtml(ProjectUtil.decompressString(contents));

        // The last argument is the Important flag, stored in the folder through setHidden.
        NotificationHelper.notifyMessage(
                false,
                messageKey,
                sendMemberKey,
                pushTypeCode,
                ProjectCache.getMemberName(sendMemberKey),
                notificationText,
                isAttachFile,
                receivedFolder.isHidden()
        );
    }

    private void applyFileChanges(app.common.JsonParser root) {
        long currentVersion = root.getLong("CurrentVersion");
        long lastVersion = root.getLong("LastVersion");
        app.common.JsonParser update = root.getArray("Update");
        app.common.JsonParser delete = root.getArray("Delete");
        int tag = root.getInt("Tag");

        ArrayList<Long> updateList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            long updateKey = update.getLongAt(index);
            updateList.add(updateKey);
        }

        ArrayList<Long> deleteList = new ArrayList<>();
        for (int index = 0; index < delete.getArrayLength(); index++) {
            long deleteKey = delete.getLongAt(index);
            deleteList.add(deleteKey);
        }

        boolean success = ChatHelper.updateRoomProfileImages(updateList, deleteList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Cached images for both updated and deleted rooms are removed by room key. File.delete
        // returns false without throwing when the file is absent, so a missing cache entry does
        // not stop the loop.
        for (Long updateKey : updateList) {
            String filename = PathConfig.getRoomProfileDir() + updateKey;
            File file = new File(filename);
            file.delete();
        }

        for (Long deleteKey : deleteList) {
            String filename = PathConfig.getRoomProfileDir() + deleteKey;
            File file = new File(filename);
            file.delete();
        }

        // The version is saved only after the database update succeeded, so a failed batch leaves
        // the stored version unchanged.
        ChatHelper.setRoomProfileImageVersion(currentVersion);
        localVersions.roomProfileImageVersion = currentVersion;

        // While CurrentVersion has not reached LastVersion, the next page is requested with code
        // 3003. The request starts from the version just stored and carries the same Tag. On the
        // last page a ConnectEvent is posted, and only a Tag of 0 continues into syncVersions.
        if (currentVersion != lastVersion) {
            app.common.JsonWriter writer = new app.common.JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("RoomProfileImageVersion", currentVersion);
            writer.putInt("Count", 100);
            writer.putInt("Tag", tag);

            sendRequest(3003, writer.toJsonString());
        } else {
            EventBus.getDefault().post(new ConnectEvent(0L));
            if (tag == 0) {
                syncVersions(tag);
            }
        }
    }

    /**
     * Removes one message from the database and from the history and archive lists, then posts
     * list events.
     */
    private void applyMessageDelete(app.common.JsonParser root) {
        long messageKey = root.getLong("MessageKey");
        long messageReceiveDeleteVersion = root.getLong("MessageReceiveDeleteVersion");
        boolean isAttachFile = root.getBoolean("AttachFile");

        boolean success = ChatHelper.deleteMessage(messageKey);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ArrayList<MessageView> messageViewList = new ArrayList<>(SessionState.getHistoryItems());

        if (messageViewList.size() > 0) {
            int index = 0;
            while (index < messageViewList.size()) {
                if (messageKey == messageViewList.get(index).getMessageKey()) {
                    break;
                }
                index++;
            }

            // Lists hold a DATE header before each day's messages. A match in the last position
            // whose predecessor is a header means the day had only this message, so the header is
            // removed too. The higher index goes first so that preIndex still points at the
            // header.
            if (index == messageViewList.size() - 1) {
                int preIndex = index - 1;
                if (messageViewList.get(preIndex).getType() == PushType.DATE) {
                    messageViewList.remove(index);
                    messageViewList.remove(preIndex);
                } else {
                    messageViewList.remove(index);
                }
            } else if (index != messageViewList.size()) {
                // If index equals size, the key was not found and nothing is removed. In the
                // middle of the list, the header before is removed only when the item after is
                // also a header, meaning the deleted message was its day's only entry.
                int preIndex = index - 1;
                if (messageViewList.get(preIndex).getType() == PushType.DATE
                        && messageViewList.get(index + 1).getType() == PushType.DATE) {
                    messageViewList.remove(index);
                    messageViewList.remove(preIndex);
                } else {
                    messageViewList.remove(index);
                }
            }

            SessionState.setHistoryItems(messageViewList);
        }

        ArrayList<MessageView> MessageViewArr = new ArrayList<>(SessionState.getArchivedItems());

        if (MessageViewArr.size() > 0) {
            int index = 0;
            while (index < MessageViewArr.size()) {
                if (messageKey == MessageViewArr.get(index).getMessageKey()) {
                    break;
                }
                index++;
            }

            // The archive uses the same header rules as the history list above.
            if (index == MessageViewArr.size() - 1) {
                int preIndex = index - 1;
                if (MessageViewArr.get(preIndex).getType() == PushType.DATE) {
                    MessageViewArr.remove(index);
                    MessageViewArr.remove(preIndex);
                } else {
                    MessageViewArr.remove(index);
                }
            } else if (index != MessageViewArr.size()) {
                int preIndex = index - 1;
                if (MessageViewArr.get(preIndex).getType() == PushType.DATE
                        && MessageViewArr.get(index + 1).getType() == PushType.DATE) {
                    MessageViewArr.remove(index);
                    MessageViewArr.remove(preIndex);
                } else {
                    MessageViewArr.remove(index);
                }
            }

            SessionState.setArchivedItems(MessageViewArr);
        }

        //서버에 동기화 요청을 한다
        if (SessionState.isRefreshing() && isAttachFile) {
            // Sent and received lists are re-requested only while a refresh is running and the
            // deleted message had attachments.
            requestSentList();
            requestReceivedList();
        }

        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void applyUnreadUpdates(app.common.JsonParser root) {
        long currentKey = root.getLong("CurrentKey");
        long lastKey = root.getLong("LastKey");
        app.common.JsonParser update = root.getArray("Update");

        ArrayList<ChatRoomState> stateList = new ArrayList<>();
        for (int index = 0; index < update.getArrayLength(); index++) {
            app.common.JsonParser item = update.getObjectAt(index);
            long roomKey = item.getLong("RoomKey");
            int unreadCount = item.getInt("Unread");

            ChatRoomState roomState = new ChatRoomState();
            roomState.setRoomKey(roomKey);
            roomState.setUnreadCount(unreadCount);
            stateList.add(roomState);
        }

        boolean success = ChatHelper.updateRoomUnreadCounts(stateList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        // Paging works as for room profile images, but is keyed by CurrentKey and uses request
        // code 3005. After the last page, syncVersions(0) runs.
        if (currentKey != lastKey) {
            app.common.JsonWriter writer = new app.common.JsonWriter();
            writer.putLong("CompanyKey", SessionState.getCompanyKey());
            writer.putLong("MemberKey", SessionState.getMemberKey());
            writer.putLong("CurrentKey", currentKey);
            writer.putInt("Count", 100);

            sendRequest(3005, writer.toJsonString());
        } else {
            syncVersions(0);
        }
    }

    private void applyMessageDeletes(app.common.JsonParser root) {
        app.common.JsonParser deleteArray = root.getArray("Delete");
        if (!root.isNull("Unread")) {
            int unread = root.getInt("Unread");
            SessionState.setPageSize(unread);
        }
        // Both copies are taken once, before the loop. They shrink across iterations, and each
        // successful delete writes the current copy back. keyList holds every key in the payload,
        // including any whose local delete failed, and all of them go into MessageDeleteEvent.
        ArrayList<MessageView> chatItems = new ArrayList<>(SessionState.getHistoryItems());
        ArrayList<MessageView> archivedItems = new ArrayList<>(SessionState.getArchivedItems());
        ArrayList<Long> keyList = new ArrayList<>();

        for (int index = 0; index < deleteArray.getArrayLength(); index++) {
            app.common.JsonParser item = deleteArray.getObjectAt(index);
            long messageKey = item.getLong("MessageKey");
            keyList.add(messageKey);
            boolean success = ChatHelper.deleteMessage(messageKey);

            // 채팅 리스트에서 제거
            if (success) {
                if (chatItems.size() > 0) {
                    int i = 0;
                    while (i < chatItems.size()) {
                        if (messageKey == chatItems.get(i).getMessageKey()) {
                            break;
                        }
                        i++;
                    }

                    // Uses the same header rules as the single-delete path: a trailing message
                    // takes its header with it.
                    if (i == chatItems.size() - 1) {
                        int prevIndex = i - 1;
                        if (chatItems.get(prevIndex).getType() == PushType.DATE) {
                            chatItems.remove(i);
                            chatItems.remove(prevIndex);
                        } else {
                            chatItems.remove(i);
                        }
                    } else if (i != chatItems.size()) {
                        // A middle message takes its header only when the next item is also a
                        // header. If i equals size, the key was not present.
                        int prevIndex = i - 1;
                        if (chatItems.get(prevIndex).getType() == PushType.DATE
                                && chatItems.get(i + 1).getType() == PushType.DATE) {
                            chatItems.remove(i);
                            chatItems.remove(prevIndex);
                        } else {
                            chatItems.remove(i);
                        }
                    }

                    SessionState.setHistoryItems(chatItems);
                }

                // 보관함에서 제거
                if (archivedItems.size() > 0) {
                    int i = 0;
                    while (i < archivedItems.size()) {
                        if (messageKey == archivedItems.get(i).getMessageKey()) {
                            break;
                        }
                        i++;
                    }

                    // The archive follows the same rules as the history list.
                    if (i == archivedItems.size() - 1) {
                        int prevIndex = i - 1;
                        if (archivedItems.get(prevIndex).getType() == PushType.DATE) {
                            archivedItems.remove(i);
                            archivedItems.remove(prevIndex);
                        } else {
                            archivedItems.remove(i);
                        }
                    } else if (i != archivedItems.size()) {
                        int prevIndex = i - 1;
                        if (archivedItems.get(prevIndex).getType() == PushType.DATE
                                && archivedItems.get(i + 1).getType() == PushType.DATE) {
                            archivedItems.remove(i);
                            archivedItems.remove(prevIndex);
                        } else {
                            archivedItems.remove(i);
                        }
                    }

                    SessionState.setArchivedItems(archivedItems);
                }
            }
        }

        // In the batch path, the lists are re-requested whenever a refresh is running, regardless
        // of attachments.
        if (SessionState.isRefreshing()) {
            requestSentList();
            requestReceivedList();
        }
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new MessageDeleteEvent(keyList));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void applyRoomInfo(app.common.JsonParser root) {
        int tag = root.getInt("Tag");
        long memberKey = root.getLong("MemberKey");
        long roomKey = root.getLong("RoomKey");
        // RoomType is kept as the member count and later passed to MessageSecurity.lookup. IsGroup
        // is stored as pinned and Noti as enabled.
        int memberCount = root.getInt("RoomType");
        boolean isPinned = root.getBoolean("IsGroup");
        boolean isEnabled = root.getBoolean("Noti");
        long createDate = root.getLong("CreateDate");
        int unreadCount = root.getInt("Unread");
        long roomListVersion = root.getLong("RoomListVersion");
        app.common.JsonParser chat = root.getArray("Chat");
        app.common.JsonParser roomMember = root.getArray("RoomMember");

        ChatRoomState chatRoomState = new ChatRoomState();
        chatRoomState.setRoomKey(roomKey);
        chatRoomState.setMemberCount(memberCount);
        chatRoomState.setPinned(isPinned);
        chatRoomState.setEnabled(isEnabled);
        // CreateDate is stored in the last-message-key field.
        chatRoomState.setLastMessageKey(createDate);
        chatRoomState.setUnreadCount(unreadCount);
        chatRoomState.setDeleted(true);

        ArrayList<Attachment> chatList = new ArrayList<>();
        for (int index = 0; index < chat.getArrayLength(); index++) {
            app.common.JsonParser item = chat.getObjectAt(index);
            long chatKey = item.getLong("ChatKey");
            int logType = item.getInt("LogType");
            long date = item.getLong("SendDate");
            Attachment attachment = new Attachment();
            attachment.setId(chatKey);
            attachment.setOwnerKey(roomKey);
            attachment.setParentKey(memberKey);
            attachment.setType(logType);
            attachment.setDate(date);
            chatList.add(attachment);
        }

        ArrayList<MessageVersionData> roomMemberList = new ArrayList<>();
        for (int index = 0; index < roomMember.getArrayLength(); index++) {
            app.common.JsonParser item = roomMember.getObjectAt(index);
            long roomMemberKey = item.getLong("RoomMemberKey");
            long memberUserKey = item.getLong("MemberKey");
            long firstChatKey = item.getLong("FirstChatKey");
            long lastChatKey = item.getLong("LastChatKey");
            boolean inMember = item.getBoolean("InMember");

            // The MessageVersionData fields carry room member data: current version is the room
            // member key, min version the member key, max version the room key, read and delete
            // versions the first and last chat keys, and synced the InMember flag.
            MessageVersionData messageVersionData = new MessageVersionData();
            messageVersionData.setCurrentVersion(roomMemberKey);
            messageVersionData.setMinVersion(memberUserKey);
            messageVersionData.setMaxVersion(roomKey);
            messageVersionData.setReadVersion(firstChatKey);
            messageVersionData.setDeleteVersion(lastChatKey);
            messageVersionData.setSynced(inMember);
            roomMemberList.add(messageVersionData);
        }

        // Chat logs are inserted before the room itself. A failed log insert posts a false
        // BooleanResultEvent, while a failed room insert returns without any event. The room list
        // version advances only after both succeed.
        boolean success = ChatHelper.insertChats(chatList);
        if (!success) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        success = ChatHelper.insertRoom(chatRoomState, roomMemberList, chatList, new ArrayList<>());
        if (!success) {
            return;
        }

        ChatHelper.saveRoomListVersion(roomListVersion);
        localVersions.roomListVersion = roomListVersion;

        EventBus.getDefault().post(new UnreadEvent(tag, roomKey, MessageSecurity.Companion.fromCode(memberCount)));
        EventBus.getDefault().post(new MessageReceivedEvent(roomKey));
    }


    /** 메시지 삭제 버전을 적용한다. */
    private void handleDelete(JsonParser json) {
        long nMessageDeleteCurrent = json.getLong("CurrentVersion");
        long lMessageDeleteRead = json.getLong("LastVersion");

        JsonParser jsonDelete = json.getArray("Delete");
        ArrayList<Long> msgKey = new ArrayList<Long>();
        // An empty Delete array still calls deleteMessages with an empty list. If that returns
        // true, the version advances.
        for (int nI = 0; nI < jsonDelete.length(); nI++) {
            msgKey.add(jsonDelete.getLongAt(nI));
        }

        boolean bResult = ChatHelper.deleteMessages(msgKey);
        // On failure the receive-delete version is not advanced, so the stored version stays at
        // its old value. The BooleanResultEvent(false) is the only signal to listeners.
        if (bResult == false) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        // The stored version and the in-memory copy are updated together, so later comparisons in
        // this task match what is stored.
        ChatHelper.setMessageReceiveDeleteVersion(nMessageDeleteCurrent);
        localVersions.messageReceiveDeleteVersion = nMessageDeleteCurrent;

        syncMessages(0);
    }

    /** 버전정보를 비교하고 필요한 데이터를 동기화한다. */
    private void handleVersionUpdate(JsonParser json) {
        String strType = json.getString("Type");

        if ("Organization".equals(strType)) {
            // The server's organization versions are stored before the sync call so it can compare
            // them with the local ones.
            serverVersions.groupVersion = json.getLong("OrganizationGroupVersion");
            serverVersions.memberVersion = json.getLong("OrganizationMemberVersion");
            serverVersions.rankVersion = json.getLong("OrganizationRankVersion");
            serverVersions.roleVersion = json.getLong("OrganizationRoleVersion");
            serverVersions.relationVersion = json.getLong("OrganizationRelationVersion");
            syncOrganizationAndLists(1);
        } else if ("MemberProfileImage".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            // Each request sends the local version and asks for up to 100 entries per page.
            jsonSend.putLong("MemberProfileImageVersion", localVersions.memberProfileImageVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(2200, jsonSend.toJsonString());
        } else if ("RoomProfileImage".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putLong("RoomProfileImageVersion", localVersions.roomProfileImageVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(3003, jsonSend.toJsonString());
        } else if ("MemberPolicy".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putInt("Tag", 1);
            sendRequest(2201, jsonSend.toJsonString());
        } else if ("MyList".equals(strType)) {
            JsonWriter jsonSend = new JsonWriter();
            jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
            jsonSend.putLong("MemberKey", SessionState.getMemberKey());
            jsonSend.putString("Type", "MyList");
            jsonSend.putLong("MyListVersion", localVersions.myListVersion);
            jsonSend.putInt("Count", 100);
            jsonSend.putInt("Tag", 1);
            sendRequest(2100, jsonSend.toJsonString());
        } else if ("FileDeleteVersion".equals(strType)) {
            serverVersions.fileDeleteVersion = json.getLong("FileDeleteVersion");
            // The server value goes into both stores with no comparison, so a lower server value
            // also replaces the local one.
            ChatHelper.setFileDeleteVersion(serverVersions.fileDeleteVersion);
            SessionState.setStartTime(serverVersions.fileDeleteVersion);
        } else if ("NoticePopupVersion".equals(strType)) {
            serverVersions.noticePopupVersion = json.getLong("NoticePopupVersion");
            localVersions.noticePopupVersion = SessionState.getEndTime();
            // The local side of this comparison is the session end time, not a stored version. A
            // notice sync runs only when the server value is later.
            if (serverVersions.noticePopupVersion > localVersions.noticePopupVersion) {
                syncNotice(1);
            }
        } else if ("Emoticon".equals(strType)) {
            serverVersions.emoticonVersion = json.getLong("EmoticonVersion");
            // A request is sent only when the server version is strictly newer.
            if (serverVersions.emoticonVersion > localVersions.emoticonVersion) {
                JsonWriter jsonSend = new JsonWriter();
                jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
                jsonSend.putLong("MemberKey", SessionState.getMemberKey());
                jsonSend.putLong("EmoticonVersion", localVersions.emoticonVersion);
                jsonSend.putInt("Tag", 1);
                sendRequest(2302, jsonSend.toJsonString());
            }
        }
    }

    /** 버전 응답을 서버/로컬 버전에 반영한다. */
    private void handleVersions(JsonParser json) {
        serverVersions.groupVersion = json.getLong("OrganizationGroupVersion");
        serverVersions.memberVersion = json.getLong("OrganizationMemberVersion");
        serverVersions.rankVersion = json.getLong("OrganizationRankVersion");
        serverVersions.roleVersion = json.getLong("OrganizationRoleVersion");
        serverVersions.relationVersion = json.getLong("OrganizationRelationVersion");
        serverVersions.myListVersion = json.getLong("MyListVersion");
        serverVersions.memberProfileImageVersion = json.getLong("MemberProfileImageVersion");
        serverVersions.roomListVersion = json.getLong("RoomListVersion");
        serverVersions.roomMemberVersion = json.getLong("RoomMemberVersion");
        serverVersions.unreadSync = false;
        serverVersions.roomProfileImageVersion = json.getLong("RoomProfileImageVersion");
        serverVersions.chatSync = false;
        // Chat, message and file versions and their updated flags are set to 0 or false here, not
        // read from the response. Only the local copies below carry stored values for these.
        serverVersions.chatMaxKey = 0;
        serverVersions.chatDeleteVersion = json.getLong("ChatDeleteVersion");
        serverVersions.chatPreviewVersion = json.getLong("ChatPreviewVersion");
        serverVersions.messageSync = false;
        serverVersions.messageMaxKey = 0;
        serverVersions.messageReadVersion = json.getLong("MessageReadVersion");
        serverVersions.messageDeleteVersion = json.getLong("MessageDeleteVersion");
        serverVersions.messageReceiveDeleteVersion = json.getLong("MessageReceiveDeleteVersion");
        serverVersions.noteVersion = json.getLong("NoteVersion");
        serverVersions.noticeVersion = json.getLong("NoticeVersion");
        serverVersions.noticeReadVersion = json.getLong("NoticeReadVersion");
        serverVersions.fileSync = false;
        serverVersions.fileMaxKey = 0;
        serverVersions.fileDeleteVersion = json.getLong("FileDeleteVersion");
        serverVersions.noticePopupVersion = json.getLong("NoticePopupVersion");
        serverVersions.messageMinVersion = json.getLong("MessageMinVersion");
        serverVersions.chatMinVersion = json.getLong("ChatMinVersion");
        serverVersions.resetVersion = json.getLong("ResetVersion");
        serverVersions.emoticonVersion = json.getLong("EmoticonVersion");

        // The reset check runs before any local version is read. After clearAllDatabases, the
        // ChatHelper reads below therefore see the cleared store rather than the old numbers. The
        // new resetVersion is saved right after the wipe, so the same server value never clears
        // the databases twice.
        localVersions.resetVersion = ChatHelper.getResetVersion();
        if (serverVersions.resetVersion > localVersions.resetVersion) {
            LogHelper.logDebug("clear all databases ");
            ChatHelper.clearAllDatabases();
            ChatHelper.setResetVersion(serverVersions.resetVersion);
            localVersions.resetVersion = serverVersions.resetVersion;
        }

        // Trimming by minimum version also comes before messageVersion and chatVersion are loaded.
        // Those reads then reflect only the rows left after clearMessages or clearChats. A clear
        // runs only when the server minimum is strictly greater than the local one.
        localVersions.messageMinVersion = ChatHelper.getMessageMinVersion();
        localVersions.chatMinVersion = ChatHelper.getChatMinVersion();
        LogHelper.logDebug("m_stServerVersion ::" + serverVersions.toString());
        LogHelper.logDebug("m_stLocalVersion ::" + localVersions.toString());
        if (serverVersions.messageMinVersion > localVersions.messageMinVersion) {
            LogHelper.logDebug("clear Message ");
            ChatHelper.clearMessages(serverVersions.messageMinVersion);
            ChatHelper.setMessageMinVersion(serverVersions.messageMinVersion);
            localVersions.messageMinVersion = serverVersions.messageMinVersion;
        }
        if (serverVersions.chatMinVersion > localVersions.chatMinVersion) {
            LogHelper.logDebug("clear chat ");
            ChatHelper.clearChats(serverVersions.chatMinVersion);
            ChatHelper.setChatMinVersion(serverVersions.chatMinVersion);
            localVersions.chatMinVersion = serverVersions.chatMinVersion;
        }
        localVersions.groupVersion = ChatHelper.getOrganizationGroupVersion();
        localVersions.memberVersion = ChatHelper.getOrganizationMemberVersion();
        localVersions.rankVersion = ChatHelper.getOrganizationRankVersion();
        localVersions.roleVersion = ChatHelper.getOrganizationRoleVersion();
        localVersions.relationVersion = ChatHelper.getOrganizationRelationVersion();
        localVersions.myListVersion = ChatHelper.getMyListVersion();
        localVersions.memberProfileImageVersion = ChatHelper.getMemberProfileImageVersion();
        localVersions.roomListVersion = ChatHelper.getRoomListVersion();
        localVersions.roomMemberVersion = ChatHelper.getRoomMemberVersion();
        localVersions.unreadSync = false;
        localVersions.roomProfileImageVersion = ChatHelper.getRoomProfileImageVersion();
        localVersions.chatSync = false;
        localVersions.chatMaxKey = ChatHelper.getChatVersion();
        // When the local chat delete version is 0, it is seeded from the server. A fresh store
        // then starts at the server's current delete point instead of at zero. A nonzero local
        // value is never overwritten here.
        if (ChatHelper.getChatDeleteVersion() == 0) {
            if (serverVersions.chatDeleteVersion > 0) {
                ChatHelper.setChatDeleteVersion(serverVersions.chatDeleteVersion);
            }
        }
        localVersions.chatDeleteVersion = ChatHelper.getChatDeleteVersion();
        localVersions.chatPreviewVersion = ChatHelper.getChatPreviewVersion();
        localVersions.messageSync = false;
        localVersions.messageMaxKey = ChatHelper.getMessageVersion();
        localVersions.messageReadVersion = ChatHelper.getMessageReadVersion();
        localVersions.messageDeleteVersion = ChatHelper.getMessageDeleteVersion();
        localVersions.messageReceiveDeleteVersion = ChatHelper.getMessageReceiveDeleteVersion();
        localVersions.noteVersion = ChatHelper.getNoteVersion();
        localVersions.noticeVersion = ChatHelper.getNoticeVersion();
        localVersions.noticeReadVersion = ChatHelper.getNoticeReadVersion();
        localVersions.fileSync = false;
        localVersions.fileMaxKey = ChatHelper.getFileVersion();
        localVersions.noticePopupVersion = SessionState.getEndTime();
        localVersions.emoticonVersion = ChatHelper.getEmoticonVersion();

        ChatHelper.setFileDeleteVersion(serverVersions.fileDeleteVersion);
        SessionState.setStartTime(serverVersions.fileDeleteVersion);

        // This runs last, after both version sets are filled. The argument is 0 here and 1 when
        // the call comes from an Organization update.
        syncOrganizationAndLists(0);
    }

    /** 메시지 목록 응답을 반영한다. */
    private void handleMessageList(JsonParser json) {
        int nMessageReserveCount = json.getInt("MessageReserveCount");
        String strFilter = json.getString("Filter");
        String strType = json.getString("Type");
        long nMessageLastKey = json.getLong("LastKey");

        JsonParser jsonList = json.getArray("List");
        if (json.isNull("Unread") == false) {
            SessionState.setPageSize(json.getInt("Unread"));
        }

        ArrayList<MessageView> arrItem = new ArrayList<>();
        // An empty "Last" page clears the stored list and still posts 1, so listeners show an
        // empty list. Empty pages of any other type fall through and post 0 below.
        if (jsonList.length() == 0 && strType.equals("Last")) {
            SessionState.setArchivedItems(arrItem);
            EventBus.getDefault().post(new MessageListEvent(1L));
            return;
        }

        long nPrevLow = 0;
        boolean isLow = true;
        for (int nI = 0; nI < jsonList.length(); nI++) {
            JsonParser jsonItem = jsonList.getObjectAt(nI);
            long nMessageKey = jsonItem.getLong("MessageKey");
            String strMessage = jsonItem.getString("Contents");
            boolean bExFile = jsonItem.getBoolean("AttachFile");
            boolean bExBookmark = jsonItem.getBoolean("Bookmark");
            // SendDate arrives in seconds and is turned into milliseconds. For example, 1700000000
            // becomes 1700000000000.
            long nMessageDate = jsonItem.getLong("SendDate") * 1000;
            long nSendMemberKey = jsonItem.getLong("SendMemberKey");
            boolean bRead = jsonItem.getBoolean("Read");
            boolean bImportant = jsonItem.getBoolean("Important");
            int MessageType = jsonItem.getInt("Type");
            int nResponseType = jsonItem.getInt("ResponseType");

            MessageView stView = new MessageView();
            // This builds day separator rows. One is added before the first message, because
            // nPrevLow starts at 0, and another whenever the formatted day changes. Once
            // isDateCutoff is true for a message, no separators are added for the rest of the
            // page, but messages still are.
            if (isLow) {
                String strPrevDate = ProjectUtil.formatMessageDate(nPrevLow);
                String strLocalDate = ProjectUtil.formatMessageDate(nMessageDate);
                if (nPrevLow == 0 || !strPrevDate.equalsIgnoreCase(strLocalDate)) {
                    stView.setSendDate(nMessageDate);
                    stView.setType((PushType.DATE));
                    arrItem.add(stView);
                    nPrevLow = nMessageDate;
                }

                if (ProjectUtil.isWithinLastWeek(nMessageDate)) {
                    isLow = false;
                }
            }

            stView = new MessageView();
            stView.setMessageKey(nMessageKey);
            stView.setContents(strMessage);
            stView.setAttachFile(bExFile);
            stView.setBookmark(bExBookmark);
            stView.setSearchContents(strMessage);
            stView.setSendDate(nMessageDate);
            stView.setImportant(bImportant);
            stView.setResponseType(nResponseType);
            // This value is replaced by setRead(bRead) further down.
            stView.setRead(true);
            stView.setType(PushType.Companion.fromCode(MessageType));
            stView.setMemberKey(nSendMemberKey);
            stView.setRead(bRead);

            arrItem.add(stView);
        }

        // The row list can only be empty here if the page had no items, because every item adds at
        // least one row.
        if (arrItem.size() == 0) {
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }

        // "Low" pages are appended after the stored list. If the new page starts on the same day
        // as the last stored row, its first row is dropped so that day is not headed twice; that
        // first row is always a day separator. This assumes the stored list already holds at least
        // one row.
        if (strType.equals("Low")) {
            ArrayList<MessageView> arrDefault = new ArrayList<>(SessionState.getArchivedItems());

            if (arrItem.size() != 0) {
                String strCompareBefore = ProjectUtil.formatMessageDate(arrDefault.get(arrDefault.size() - 1).getSendDate());
                String strCompare = ProjectUtil.formatMessageDate(arrItem.get(0).getSendDate());
                if (strCompare.equals(strCompareBefore)) {
                    arrItem.remove(0);
                }
            }

            arrDefault.addAll(arrItem);

            SessionState.setArchivedItems(arrDefault);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            SessionState.setArchivedItems(arrItem);

            // A count of zero or less is stored as 0.
            if (nMessageReserveCount > 0) {
                SessionState.setFreeBytes(nMessageReserveCount);
            } else {
                SessionState.setFreeBytes(0);
            }

            EventBus.getDefault().post(new MessageListEvent(1L));
        }
    }

    /** 방향별 메시지 목록을 받아 반영한다. */
    private void handleDirectionalMessages(JsonParser json) {
        String director = json.getString("Direction");
        JsonParser list = json.getArray("List");
        if (json.isNull("Unread") == false) {
            SessionState.setPageSize(json.getInt("Unread"));
        }

        ArrayList<MessageView> messageViews = new ArrayList<>();

        long msgDate = 0;
        boolean isLow = true;
        for (int nI = 0; nI < list.length(); nI++) {
            JsonParser jsonItem = list.getObjectAt(nI);
            long nMessageKey = jsonItem.getLong("MessageKey");
            String strMessage = jsonItem.getString("Contents");
            boolean bExFile = jsonItem.getBoolean("AttachFile");
            boolean bExBookmark = jsonItem.getBoolean("Bookmark");
            long nMessageDate = jsonItem.getLong("SendDate") * 1000;

            long nSendMemberKey = jsonItem.getLong("SendMemberKey");
            boolean bRead = jsonItem.getBoolean("Read");
            int MessageType = jsonItem.getInt("Type");
            boolean bImportant = jsonItem.getBoolean("Important");
            int nResponseType = jsonItem.getInt("ResponseType");

            MessageView uiMessage = new MessageView();
            if (isLow) {
                String localDate = ProjectUtil.formatMessageDate(msgDate);
                String serverDate = ProjectUtil.formatMessageDate(nMessageDate);
                if (msgDate == 0 || !localDate.equalsIgnoreCase(serverDate)) {
                    uiMessage.setSendDate(nMessageDate);
                    uiMessage.setType((PushType.DATE));
                    messageViews.add(uiMessage);
                    msgDate = nMessageDate;
                }

                if (ProjectUtil.isWithinLastWeek(nMessageDate)) {
                    isLow = false;
                }
            }

            uiMessage = new MessageView();
            uiMessage.setMessageKey(nMessageKey);
            uiMessage.setContents(strMessage);
            uiMessage.setAttachFile(bExFile);
            uiMessage.setBookmark(bExBookmark);
            uiMessage.setSearchContents(strMessage);
            uiMessage.setSendDate(nMessageDate);
            uiMessage.setRead(true);

            uiMessage.setType(PushType.Companion.fromCode(MessageType));
            uiMessage.setMemberKey(nSendMemberKey);
            uiMessage.setImportant(bImportant);
            uiMessage.setResponseType(nResponseType);
            uiMessage.setRead(bRead);

            messageViews.add(uiMessage);
        }

        // An empty page leaves the stored direction list unchanged and posts 0.
        if (messageViews.size() == 0) {
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }

        // "Low" pages are appended and the first new row is dropped on a same-day match, as in
        // handleMessageList. This assumes the stored direction list is not empty.
        if (director.equals("Low")) {
            ArrayList<MessageView> previousList = new ArrayList<>(SessionState.getHistoryItems());

            if (messageViews.size() != 0) {
                String strDate = ProjectUtil.formatMessageDate(previousList.get(previousList.size() - 1).getSendDate());
                String strLocalDate = ProjectUtil.formatMessageDate(messageViews.get(0).getSendDate());
                if (strLocalDate.equals(strDate)) {
                    messageViews.remove(0);
                }
            }

            previousList.addAll(messageViews);

            SessionState.setHistoryItems(previousList);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else if (director.equals("High")) {
            ArrayList<MessageView> previousList = new ArrayList<>(SessionState.getHistoryItems());

            if (messageViews.size() != 0) {
                String strDate = ChatFormatKt.formatDate(messageViews.get(messageViews.size() - 1).getSendDate());
                String strLocalDate = ChatFormatKt.formatDate(previousList.get(0).getSendDate());
                if (strLocalDate.equals(strDate)) {
                    previousList.remove(0);
                }
            }

            messageViews.addAll(previousList);

            SessionState.setHistoryItems(messageViews);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            SessionState.setHistoryItems(messageViews);
            EventBus.getDefault().post(new MessageListEvent(1L));
        }
        // This is posted only for non-empty pages, since the empty case has already returned.
        EventBus.getDefault().post(new RefreshEvent());
    }

    /** URL 응답 결과를 이벤트로 전달한다. */
    private void handleUploadUrl(JsonParser json) {
        // Result is false when the field is missing.
        boolean result = json.optBoolean("Result", false);
        String strUrl = json.getString("Url");

        EventBus.getDefault().post(new DownloadUrl(result, strUrl));
    }

    /** 서버 저장 후 메시지 및 파일 정보를 반영한다. */
    private void handleSendMessage(JsonParser json) {
        long nMessageKey = json.getLong("MessageKey");
        long nMemberKey = json.getLong("MemberKey");
        String strMessage = json.getString("Contents");
        // This date is stored as received, while the list handlers multiply SendDate by 1000.
        long nMessageDate = json.getLong("SendDate");
        boolean bAttatchFile = json.getBoolean("AttachFile");
        long nTag = json.getLong("Tag");
        boolean bCompress = json.getBoolean("Compress");
        // Receive, refer and hidden refer members are kept in three separate lists, each filled in
        // server order. A missing member array is read through the same getArray call for all
        // three.
        ArrayList<Long> arrayListReceiveMember = new ArrayList<>();

        JsonParser jsonReceiveMember = json.getArray("ReceiveMembers");
        for (int nI = 0; nI < jsonReceiveMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonReceiveMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListReceiveMember.add(nKey);
        }

        ArrayList<Long> arrayListReferMember = new ArrayList<>();
        JsonParser jsonReferMember = json.getArray("ReferMembers");
        for (int nI = 0; nI < jsonReferMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonReferMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListReferMember.add(nKey);
        }

        ArrayList<Long> arrayListHiddenReferMember = new ArrayList<>();
        JsonParser jsonHiddenReferMember = json.getArray("HiddenReferMembers");
        for (int nI = 0; nI < jsonHiddenReferMember.length(); nI++) {
            JsonParser jsonItemReceive = jsonHiddenReferMember.getObjectAt(nI);
            long nKey = jsonItemReceive.getLong("MemberKey");
            arrayListHiddenReferMember.add(nKey);
        }

        Folder stFolder = new Folder();
        stFolder.setKey(nMessageKey);
        stFolder.setParentKey(nMemberKey);
        stFolder.setText(strMessage);
        stFolder.setPinned(bAttatchFile);
        stFolder.setDate(nMessageDate);
        stFolder.setMemberKeys(arrayListReceiveMember);
        stFolder.setReaderKeys(arrayListReferMember);
        stFolder.setAdminKeys(arrayListHiddenReferMember);
        stFolder.setLocked(bCompress);

        ArrayList<FileData> arrayFileData = new ArrayList<>();
        // The Files array is read only when AttachFile is true; otherwise the message is saved
        // with an empty file list.
        if (bAttatchFile) {
            JsonParser jsonReceiveFile = json.getArray("Files");
            for (int nK = 0; nK < jsonReceiveFile.length(); nK++) {
                JsonParser jsonFileItem = jsonReceiveFile.getObjectAt(nK);

                FileData stFileData = new FileData();
                long nFileKey = jsonFileItem.getLong("FileKey");

                long nPFileKey = jsonFileItem.getLong("PFileKey");
                String strFileName = jsonFileItem.getString("FileName");
                String strFilePath = jsonFileItem.getString("FilePath");
                long nLength = jsonFileItem.getLong("FileSize");
                String strExtension = jsonFileItem.getString("Extension");
                long lSendDate = jsonFileItem.getLong("SendDate");
                boolean bIsFIle = jsonFileItem.getBoolean("IsFile");
                boolean bIsDocPreview = jsonFileItem.getBoolean("IsDocPreview");

                stFileData.setFileKey(nFileKey);
                stFileData.setPFileKey(nPFileKey);
                stFileData.setMemberKey(nMemberKey);

                stFileData.setType("Message");
                stFileData.setKey(nMessageKey);
                stFileData.setFileName(strFileName);
                stFileData.setFilePath(strFilePath);
                stFileData.setFileSize(nLength);
                stFileData.setExtension(strExtension);
                stFileData.setSendDate(lSendDate);
                stFileData.setFile(bIsFIle);
                stFileData.setSharable(bIsDocPreview);
                arrayFileData.add(stFileData);

                // 폴더인 경우 하위 파일 목록을 요청한다.
                if (bIsFIle == false) {
                    JsonWriter jsonSend = new JsonWriter();
                    jsonSend.putLong("CompanyKey", SessionState.getCompanyKey());
                    jsonSend.putLong("MemberKey", SessionState.getMemberKey());
                    jsonSend.putLong("FileKey", nFileKey);
                    // The child listing starts from key 0 with pages of 100. One request goes out
                    // for each folder while the message is being parsed. This happens before
                    // saveMessage, so the request is sent even if the save fails.
                    jsonSend.putInt("CurrentKey", 0);
                    jsonSend.putInt("Count", 100);
                    sendRequest(7002, jsonSend.toJsonString());
                }
            }
        }

        boolean bResult = ChatHelper.saveMessage(stFolder, arrayFileData);
        // A failed save posts no event, so listeners are not told to refresh for this message.
        if (bResult == false) {
            return;
        }

        EventBus.getDefault().post(new MessageListEvent(0L));
    }

    /** URL 응답 결과를 이벤트로 전달한다. */
    private void handleDownloadUrl(JsonParser json) {
        // Result is false when the field is missing. The event type differs from the one in
        // handleUploadUrl.
        boolean result = json.optBoolean("Result", false);
        String strUrl = json.getString("Url");

        EventBus.getDefault().post(new UrlConfig(result, strUrl));
    }

    /**
     * Direction picks how a page joins the starred list: empty replaces it, "Low" appends, "High"
     * prepends, and any other value also replaces. Every path that returns normally posts
     * LoadMoreEvent(lastKey) exactly once.
     */
    private void loadMessages(JsonParser data) {
        final String direction = data.getString("Direction");
        final long lastKey = data.getLong("LastKey");
        final JsonParser array = data.getArray("List");
        final ArrayList<MessageView> messages = new ArrayList<>();

        // An empty page with no direction clears the starred list. An empty page with a direction
        // skips this and reaches the size check below, which keeps the existing items.
        if (array.getArrayLength() == 0) {
            if (direction.length() == 0) {
                SessionState.setStarredItems(messages);
                EventBus.getDefault().post(new LoadMoreEvent(lastKey));
                return;
            }
        }

        for (int i = 0; i < array.getArrayLength(); i++) {
            final JsonParser item = array.getObjectAt(i);
            final long messageKey = item.getLong("MessageKey");
            final String contents = item.getString("Contents").trim();
            final boolean attachFile = item.getBoolean("AttachFile");
            final boolean bookmark = item.getBoolean("Bookmark");
            // SendDate comes in seconds and is stored in milliseconds, e.g. 1,700,000,000 becomes
            // 1,700,000,000,000.
            final long sendDate = item.getLong("SendDate") * 1000L;
            final JsonParser receiveJson = item.getArray("ReceiveMembers");
            item.getInt("Type");
            final boolean important = item.getBoolean("Important");

            final ArrayList<Long> receiveList = new ArrayList<>();

            for (int j = 0; j < receiveJson.getArrayLength(); j++) {
                final long receiveMemberId = receiveJson.getLongAt(j);
                receiveList.add(receiveMemberId);
            }

            final MessageView view = new MessageView();

            view.setMessageKey(messageKey);
            view.setContents(contents);
            view.setAttachFile(attachFile);
            view.setBookmark(bookmark);
            view.setSearchContents(contents);
            view.setSendDate(sendDate);
            view.setRead(true);
            view.setType(PushType.MESSAGE);
            view.addReceiveMemberList(receiveList);
            view.setReserve(true);
            view.setImportant(important);

            messages.add(view);
        }

        if (messages.size() == 0) {
            EventBus.getDefault().post(new LoadMoreEvent(lastKey));
            return;
        }

        // "Low" puts the new page after the items already held.
        if (direction.equals("Low")) {
            final ArrayList<MessageView> list = new ArrayList<>();
            // The merged result is built in a fresh list and then stored with setStarredItems.
            list.addAll(SessionState.getStarredItems());
            list.addAll(messages);
            SessionState.setStarredItems(list);
            EventBus.getDefault().post(new LoadMoreEvent(lastKey));
        } else if (direction.equals("High")) {
            final List<MessageView> list = new ArrayList<>(SessionState.getStarredItems());
            messages.addAll(list);
            SessionState.setStarredItems(messages);
            EventBus.getDefault().post(new LoadMoreEvent(lastKey));
        } else {
            SessionState.setStarredItems(messages);
            EventBus.getDefault().post(new LoadMoreEvent(lastKey));
        }
    }

    // Each cached list drops the deleted message, and also its date header
    // when that header would be left with no message beneath it.
    private void deleteMessage(JsonParser data) {
        final long messageKey = data.getLong("MessageKey");
        data.getLong("MessageDeleteVersion");
        final boolean attachFile = data.getBoolean("AttachFile");
        // Unread is optional. When it is absent, the value held by setPageSize is left as it was.
        if(!data.isNull("Unread")){
            SessionState.setPageSize(data.getInt("Unread"));
        }

        // When the chat store reports nothing removed, only a false result is posted. No cached
        // list is touched and none of the refresh events below fire.
        if (ChatHelper.deleteMessage(messageKey) == false) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        ArrayList<MessageView> listA = new ArrayList<>(SessionState.getRecentItems());
        if (listA.size() > 0) {
            // If the key is absent, the loop ends with i == size. Neither branch below matches, so
            // the list is stored back unchanged.
            int i = 0;
            for (; i < listA.size(); i++) {
                if (messageKey == listA.get(i).getMessageKey()) {
                    break;
                }
            }

            // When the match is last, a DATE just before it has nothing left beneath it, so both
            // go. The higher index is removed first so that i - 1 still points at the header. For
            // example, deleting B from [DATE, A, DATE, B] leaves [DATE, A].
            if (i == listA.size() - 1) {
                if (i > 0 && listA.get(i - 1).getType() == PushType.DATE) {
                    listA.remove(i);
                    listA.remove(i - 1);
                } else {
                    listA.remove(i);
                }
            } else if (i < listA.size()) {
                // In the middle, the header goes only when the next item is also a DATE, meaning
                // this message was the only one under its header. For example, deleting A from
                // [DATE, A, DATE, B] leaves [DATE, B].
                if (i > 0 && listA.get(i - 1).getType() == PushType.DATE && listA.get(i + 1).getType() == PushType.DATE) {
                    listA.remove(i);
                    listA.remove(i - 1);
                } else {
                    listA.remove(i);
                }
            }
            SessionState.setRecentItems(listA);
        }

        // Applies the same removal rule as the recent list to the favorite items.
        ArrayList<MessageView> listB = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB.size() > 0) {
            int i = 0;
            for (; i < listB.size(); i++) {
                if (messageKey == listB.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB.size() - 1) {
                if (i > 0 && listB.get(i - 1).getType() == PushType.DATE) {
                    listB.remove(i);
                    listB.remove(i - 1);
                } else {
                    listB.remove(i);
                }
            } else if (i < listB.size()) {
                if (i > 0 && listB.get(i - 1).getType() == PushType.DATE && listB.get(i + 1).getType() == PushType.DATE) {
                    listB.remove(i);
                    listB.remove(i - 1);
                } else {
                    listB.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB);
        }
        ArrayList<MessageView> listB2 = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB2.size() > 0) {
            int i = 0;
            for (; i < listB2.size(); i++) {
                if (messageKey == listB2.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB2.size() - 1) {
                if (i > 0 && listB2.get(i - 1).getType() == PushType.DATE) {
                    listB2.remove(i);
                    listB2.remove(i - 1);
                } else {
                    listB2.remove(i);
                }
            } else if (i < listB2.size()) {
                if (i > 0 && listB2.get(i - 1).getType() == PushType.DATE && listB2.get(i + 1).getType() == PushType.DATE) {
                    listB2.remove(i);
                    listB2.remove(i - 1);
                } else {
                    listB2.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB2);
        }

        ArrayList<MessageView> listB3 = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB3.size() > 0) {
            int i = 0;
            for (; i < listB3.size(); i++) {
                if (messageKey == listB3.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB3.size() - 1) {
                if (i > 0 && listB3.get(i - 1).getType() == PushType.DATE) {
                    listB3.remove(i);
                    listB3.remove(i - 1);
                } else {
                    listB3.remove(i);
                }
            } else if (i < listB3.size()) {
                if (i > 0 && listB3.get(i - 1).getType() == PushType.DATE && listB3.get(i + 1).getType() == PushType.DATE) {
                    listB3.remove(i);
                    listB3.remove(i - 1);
                } else {
                    listB3.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB3);
        }

        // Applies the same removal rule to the history items.
        ArrayList<MessageView> listC = new ArrayList<>(SessionState.getHistoryItems());
        if (listC.size() > 0) {
            int i = 0;
            for (; i < listC.size(); i++) {
                if (messageKey == listC.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listC.size() - 1) {
                if (i > 0 && listC.get(i - 1).getType() == PushType.DATE) {
                    listC.remove(i);
                    listC.remove(i - 1);
                } else {
                    listC.remove(i);
                }
            } else if (i < listC.size()) {
                if (i > 0 && listC.get(i - 1).getType() == PushType.DATE && listC.get(i + 1).getType() == PushType.DATE) {
                    listC.remove(i);
                    listC.remove(i - 1);
                } else {
                    listC.remove(i);
                }
            }
            SessionState.setHistoryItems(listC);
        }

        // Applies the same removal rule to the archived items.
        ArrayList<MessageView> listD = new ArrayList<>(SessionState.getArchivedItems());
        if (listD.size() > 0) {
            int i = 0;
            for (; i < listD.size(); i++) {
                if (messageKey == listD.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD.size() - 1) {
                if (i > 0 && listD.get(i - 1).getType() == PushType.DATE) {
                    listD.remove(i);
                    listD.remove(i - 1);
                } else {
                    listD.remove(i);
                }
            } else if (i < listD.size()) {
                if (i > 0 && listD.get(i - 1).getType() == PushType.DATE && listD.get(i + 1).getType() == PushType.DATE) {
                    listD.remove(i);
                    listD.remove(i - 1);
                } else {
                    listD.remove(i);
                }
            }
            SessionState.setArchivedItems(listD);
        }

        ArrayList<MessageView> listD2 = new ArrayList<>(SessionState.getArchivedItems());
        if (listD2.size() > 0) {
            int i = 0;
            for (; i < listD2.size(); i++) {
                if (messageKey == listD2.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD2.size() - 1) {
                if (i > 0 && listD2.get(i - 1).getType() == PushType.DATE) {
                    listD2.remove(i);
                    listD2.remove(i - 1);
                } else {
                    listD2.remove(i);
                }
            } else if (i < listD2.size()) {
                if (i > 0 && listD2.get(i - 1).getType() == PushType.DATE && listD2.get(i + 1).getType() == PushType.DATE) {
                    listD2.remove(i);
                    listD2.remove(i - 1);
                } else {
                    listD2.remove(i);
                }
            }
            SessionState.setArchivedItems(listD2);
        }

        ArrayList<MessageView> listD3 = new ArrayList<>(SessionState.getArchivedItems());
        if (listD3.size() > 0) {
            int i = 0;
            for (; i < listD3.size(); i++) {
                if (messageKey == listD3.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD3.size() - 1) {
                if (i > 0 && listD3.get(i - 1).getType() == PushType.DATE) {
                    listD3.remove(i);
                    listD3.remove(i - 1);
                } else {
                    listD3.remove(i);
                }
            } else if (i < listD3.size()) {
                if (i > 0 && listD3.get(i - 1).getType() == PushType.DATE && listD3.get(i + 1).getType() == PushType.DATE) {
                    listD3.remove(i);
                    listD3.remove(i - 1);
                } else {
                    listD3.remove(i);
                }
            }
            SessionState.setArchivedItems(listD3);
        }

        // The sent and received lists are requested again only when a deleted message had an
        // attachment and a refresh is in progress.
        if (SessionState.isRefreshing()) {
            if (attachFile) {
                requestSentList();
                requestReceivedList();
            }
        }

        // These events are posted only after every cached list has been stored.
        EventBus.getDefault().post(new MessageListEvent(1L));
        // The deleted key is sent as a one-element list.
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Stores one pushed message with its attachments via ChatHelper.insertMessage, then patches
     * the cached recent, history and archived lists. If the message carries a MessageReserveKey,
     * that reservation is deleted first, and a failed delete aborts with
     * BooleanResultEvent(false).
     */
    private void handleNewMessage(JsonParser responseBody) {
        long messageKey = responseBody.getLong("MessageKey");
        long sourceMemberKey = responseBody.getLong("MemberKey");
        String messageText = responseBody.getString("Contents");
        long timestampMillis = responseBody.getLong("SendDate");
        boolean hasAttachments = !responseBody.isNull("Files");
        long clientRequestId = responseBody.getLong("Tag");
        boolean compressContents = responseBody.getBoolean("Compress");
        long replyToMessageKey = responseBody.getLong("MessageReserveKey");
        long replyPayloadLength = responseBody.getInt("MessageReserveCount");
        int messageType = responseBody.getInt("Type");
        boolean isAnnouncement = responseBody.getBoolean("Important");
        long originalMessageId = responseBody.getLong("ResponseMessageKey");
        int originalStatus = responseBody.getInt("ResponseType");

        // MessageReserveCount becomes the free-bytes value, with 0 or negative values stored as 0.
        if (replyToMessageKey > 0) {
            if (replyPayloadLength > 0) {
                SessionState.setFreeBytes(replyPayloadLength);
            } else {
                SessionState.setFreeBytes(0L);
            }
            boolean deleted = ChatHelper.deleteReserveMessage(replyToMessageKey);
            if (!deleted) {
                EventBus.getDefault().post(new BooleanResultEvent(false));
                return;
            }
            // Only the first starred item with the reserve key is removed. With no match, index
            // ends at size, nothing is removed and the list is written back unchanged.
            ArrayList<MessageView> favoriteList = new ArrayList<>(SessionState.getStarredItems());
            if (favoriteList.size() > 0) {
                int index = 0;
                while (index < favoriteList.size()) {
                    MessageView favorite = favoriteList.get(index);
                    if (replyToMessageKey == favorite.getMessageKey()) {
                        break;
                    }
                    index++;
                }
                if (index == favoriteList.size() - 1) {
                    favoriteList.remove(index);
                } else if (index < favoriteList.size()) {
                    favoriteList.remove(index);
                }
                SessionState.setStarredItems(favoriteList);
            }
        }
        ArrayList<Long> recipients = new ArrayList<>();
        JsonParser recipientArray = responseBody.getArray("ReceiveMembers");
        int i = 0;
        while (i < recipientArray.getArrayLength()) {
            recipients.add(recipientArray.getLongAt(i));
            i++;
        }
        ArrayList<Long> observers = new ArrayList<>();
        JsonParser observerArray = responseBody.getArray("ReferMembers");
        i = 0;
        while (i < observerArray.getArrayLength()) {
            observers.add(observerArray.getLongAt(i));
            i++;
        }
        ArrayList<Long> hiddenObservers = new ArrayList<>();
        JsonParser hiddenArray = responseBody.getArray("HiddenReferMembers");
        i = 0;
        while (i < hiddenArray.getArrayLength()) {
            hiddenObservers.add(hiddenArray.getLongAt(i));
            i++;
        }
        // Folder fields carry message data: the parent key holds the sender, pinned means
        // attachments exist, locked means compressed, count holds the type and hidden holds
        // Important.
        Folder listItem = new Folder();
        listItem.setKey(messageKey);
        listItem.setParentKey(sourceMemberKey);
        listItem.setText(messageText);
        listItem.setPinned(hasAttachments);
        listItem.setDate(timestampMillis);
        listItem.setMemberKeys(recipients);
        listItem.setReaderKeys(observers);
        listItem.setAdminKeys(hiddenObservers);
        listItem.setLocked(compressContents);
        listItem.setCount(messageType);
        listItem.setHidden(isAnnouncement);
        ArrayList<FileData> attachments = new ArrayList<>();
        if (hasAttachments) {
            JsonParser attachmentArray = responseBody.getArray("Files");
            int j = 0;
            while (j < attachmentArray.getArrayLength()) {
                JsonParser attachmentData = attachmentArray.getObjectAt(j);
                long innerMessageKey = attachmentData.getLong("FileKey");
                long parentKey = attachmentData.getLong("PFileKey");
                String fileName = attachmentData.getString("FileName");
                String preview = attachmentData.getString("FilePath");
                long fileSize = attachmentData.getLong("FileSize");
                String fileExt = attachmentData.getString("Extension");
                long sentTimestamp = attachmentData.getLong("SendDate");
                boolean isPreviewable = attachmentData.getBoolean("IsFile");
                boolean isAttachment = attachmentData.getBoolean("IsDocPreview");
                FileData attachment = new FileData();
                attachment.setFileKey(innerMessageKey);
                attachment.setPFileKey(parentKey);
                attachment.setMemberKey(sourceMemberKey);
                attachment.setType("Message");
                attachment.setKey(messageKey);
                attachment.setFileName(fileName);
                attachment.setFilePath(preview);
                attachment.setFileSize(fileSize);
                attachment.setExtension(fileExt);
                attachment.setSendDate(sentTimestamp);
                attachment.setFile(isPreviewable);
                attachment.setSharable(isAttachment);
                attachments.add(attachment);
                // For each attachment not flagged IsFile, request 7001 asks for up to 100 entries
                // from CurrentKey 0. The request goes out even if the insert below fails.
                if (!isPreviewable) {
                    JsonWriter fileRequest = new JsonWriter();
                    fileRequest.putLong("CompanyKey", SessionState.getCompanyKey());
                    fileRequest.putLong("MemberKey", SessionState.getMemberKey());
                    fileRequest.putLong("FileKey", innerMessageKey);
                    fileRequest.putInt("CurrentKey", 0);
                    fileRequest.putInt("Count", 100);
                    sendRequest(7001, fileRequest.toJsonString());
                }
                // Each attachment is put in front of the waiting tasks, so a message's later
                // attachments end up ahead of its earlier ones. Receive members here include
                // hidden observers.
                if (SessionState.isSortAscending()) {
                    FileView view = new FileView();
                    view.setMemberKey(sourceMemberKey);
                    view.setFileKey(innerMessageKey);
                    view.setParentFileKey(parentKey);
                    view.setFileName(fileName);
                    view.setFileSize(fileSize);
                    view.setExtension(fileExt);
                    view.setFilePath(preview);
                    // SendDate arrives in seconds. For example, 1,700,000,000 becomes
                    // 1,700,000,000,000 ms. The per-file SendDate is not used for this view.
                    view.setSendDate(timestampMillis * 1000L);
                    view.setFile(isPreviewable);
                    List<Long> departments = new ArrayList<>();
                    departments.addAll(recipients);
                    departments.addAll(observers);
                    departments.addAll(hiddenObservers);
                    view.setReceiveMembers(departments);
                    ArrayList<FileView> waitingList = new ArrayList<>();
                    waitingList.add(view);
                    waitingList.addAll(SessionState.getWaitingTasks());
                    SessionState.setWaitingTasks(waitingList);
                }
                j++;
            }
        }
        // A failed insert leaves every cached list untouched and posts no events.
        boolean inserted = ChatHelper.insertMessage(listItem, attachments);
        if (!inserted) {
            return;
        }
        // Prepends [date header, message] to recent items. The existing first item is dropped when
        // its day matches, so the day keeps one header.
        if (SessionState.isSortAscending()) {
            MessageView displayItem = new MessageView();
            ArrayList<MessageView> newData = new ArrayList<>();
            long displayMillis = timestampMillis * 1000L;
            displayItem.setSendDate(displayMillis);
            displayItem.setType(PushType.DATE);
            newData.add(displayItem);
            displayItem = new MessageView();
            displayItem.setMessageKey(messageKey);
            displayItem.setContents(messageText);
            displayItem.setAttachFile(hasAttachments);
            displayItem.setBookmark(false);
            displayItem.setSearchContents(messageText);
            displayItem.setSendDate(displayMillis);
            displayItem.setRead(true);
            displayItem.setType(PushType.Companion.fromCode(messageType));
            // Unlike the FileView, display members leave out hidden observers.
            ArrayList<Long> departments = new ArrayList<>();
            departments.addAll(recipients);
            departments.addAll(observers);
            displayItem.addReceiveMemberList(departments);
            displayItem.setImportant(isAnnouncement);
            // Compressed contents are unpacked first. Only "<br>" and "<BR>" become newlines
            // before HTML is stripped, and search contents get the same text.
            if (compressContents) {
                String decompressed = ProjectUtil.decompressString(messageText);
                String stringNoBreak = decompressed.replaceAll("<br>", "\n");
                String stringNoUpper = stringNoBreak.replaceAll("<BR>", "\n");
                displayItem.setContents(ProjectUtil.stripHtml(stringNoUpper).trim());
                displayItem.setSearchContents(ProjectUtil.stripHtml(stringNoUpper).trim());
            } else {
                String stringNoBreak = messageText.replaceAll("<br>", "\n");
                String stringNoUpper = stringNoBreak.replaceAll("<BR>", "\n");
                displayItem.setContents(ProjectUtil.stripHtml(stringNoUpper).trim());
                displayItem.setSearchContents(ProjectUtil.stripHtml(stringNoUpper).trim());
            }
            newData.add(displayItem);
            ArrayList<MessageView> items = new ArrayList<>(SessionState.getRecentItems());
            if (newData.size() != 0) {
                if (items.size() != 0) {
                    // drop the existing date header when it falls on the same day as the new message
                    MessageView newDataLast = newData.get(newData.size() - 1);
                    String sendDate = ChatFormatKt.formatDate(newDataLast.getSendDate());
                    MessageView itemFirst = items.get(0);
                    String listSendDate = ChatFormatKt.formatDate(itemFirst.getSendDate());
                    if (listSendDate.equals(sendDate)) {
                        items.remove(0);
                    }
                }
            }
            newData.addAll(items);
            SessionState.setRecentItems(newData);
        }


        // Every history item whose key equals ResponseMessageKey gets the new ResponseType, not
        // just the first.
        ArrayList<MessageView> sentItems = new ArrayList<>(SessionState.getHistoryItems());
        if (sentItems.size() > 0) {
            int i2 = 0;
            while (true) {
                if (i2 >= sentItems.size()) {
                    break;
                }
                MessageView item = sentItems.get(i2);
                long key = item.getMessageKey();
                if (originalMessageId == key) {
                    sentItems.get(i2).setResponseType(originalStatus);
                }
                i2++;
            }
            SessionState.setHistoryItems(sentItems);
        }

        // The same ResponseType update is applied to the archived list.
        ArrayList<MessageView> archivedItems = new ArrayList<>(SessionState.getArchivedItems());
        if (archivedItems.size() > 0) {
            int i2 = 0;
            while (true) {
                if (i2 >= archivedItems.size()) {
                    break;
                }
                MessageView item = archivedItems.get(i2);
                long key = item.getMessageKey();
                if (originalMessageId == key) {
                    archivedItems.get(i2).setResponseType(originalStatus);
                }
                i2++;
            }
            SessionState.setArchivedItems(archivedItems);
        }

        // Posted only after all cached lists are written, so subscribers see the new state. The
        // list event carries the Tag value from the push.
        EventBus.getDefault().post(new MessageListEvent(clientRequestId));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Deletes one message by key. The cached lists are passed as copies only when ChatHelper
     * reports a deletion. The events below are posted either way.
     */
    private void handleMessageUpdate(JsonParser responseBody) {
        ArrayList<MessageView> items = new ArrayList<>(SessionState.getRecentItems());
        ArrayList<MessageView> favoriteItems = new ArrayList<>(SessionState.getFavoriteItems());
        long messageKey = responseBody.getLong("MessageKey");
        boolean snipped = ChatHelper.deleteMessage(messageKey);
        if (snipped) {
            removeMessageFromLists(items, favoriteItems, messageKey);
        }
        if (SessionState.isRefreshing()) {
            requestSentList();
        }
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1L));
        // The deleted-key event names the key even when the local delete returned false.
        EventBus.getDefault().post(new MessageDeleteEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Batch form of the single delete. Every key in "Delete" is reported, whether or not its local
     * delete succeeded. An empty array still posts all events, with an empty key list.
     */
    private void handleMessageDelete2(JsonParser responseBody) {
        JsonParser deleteArray = responseBody.getArray("Delete");
        ArrayList<MessageView> items = new ArrayList<>(SessionState.getRecentItems());
        ArrayList<MessageView> favoriteItems = new ArrayList<>(SessionState.getFavoriteItems());
        ArrayList<Long> keysToRemove = new ArrayList<>();
        int index = 0;
        while (index < deleteArray.getArrayLength()) {
            JsonParser entry = deleteArray.getObjectAt(index);
            long messageKey = entry.getLong("MessageKey");
            keysToRemove.add(messageKey);
            boolean snipped = ChatHelper.deleteMessage(messageKey);
            if (snipped) {
                removeMessageFromLists(items, favoriteItems, messageKey);
            }
            index++;
        }
        if (SessionState.isRefreshing()) {
            requestSentList();
        }
        EventBus.getDefault().post(new ListRefreshEvent());
        EventBus.getDefault().post(new MessageListEvent(1L));
        EventBus.getDefault().post(new MessageDeleteEvent(keysToRemove));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * Fills the favorites from a "List" page. An empty "Last" result clears the favorites and
     * posts 1. Any other empty result falls through to the empty case below.
     */
    private void handleLastMessages(JsonParser responseBody) {
        long freeBytes = responseBody.getInt("MessageReserveCount");
        responseBody.getString("Filter");
        String direction = responseBody.getString("Type");
        responseBody.getString("LastKey");
        JsonParser entries = responseBody.getArray("List");
        ArrayList<MessageView> dataList = new ArrayList<>();
        if (entries.getArrayLength() == 0) {
            if (direction.equals("Last")) {
                SessionState.setFavoriteItems(dataList);
                EventBus.getDefault().post(new MessageListEvent(1L));
                return;
            }
        }
        // previousTimestamp 0 forces a header before the first entry. After that, a header goes in
        // only when the formatted day changes. Once an entry passes isWithinLastWeek, no later
        // entry on this page gets a header. For example, two entries on one old day and one on the
        // next old day give header, msg, msg, header, msg.
        long previousTimestamp = 0L;
        // date headers are only inserted until a recent message is reached
        boolean needsSeparator = true;
        int index = 0;
        while (index < entries.getArrayLength()) {
            JsonParser item = entries.getObjectAt(index);
            long listKey = item.getLong("MessageKey");
            String contents = item.getString("Contents");
            boolean hasAttachments = item.getBoolean("AttachFile");
            boolean bookmarked = item.getBoolean("Bookmark");
            boolean important = item.getBoolean("Important");
            // SendDate arrives in seconds and is scaled to milliseconds.
            long timestampMillis = item.getLong("SendDate") * 1000L;
            int typeCode = item.getInt("Type");
            JsonParser memberArray = item.getArray("ReceiveMembers");
            ArrayList<Long> members = new ArrayList<>();
            int r = 0;
            while (r < memberArray.getArrayLength()) {
                members.add(memberArray.getLongAt(r));
                r++;
            }
            MessageView dateEntry = new MessageView();
            if (needsSeparator) {
                String previousLabel = ProjectUtil.formatMessageDate(previousTimestamp);
                String currentLabel = ProjectUtil.formatMessageDate(timestampMillis);
                boolean isNewGroup = !previousLabel.equalsIgnoreCase(currentLabel);
                if (previousTimestamp == 0 || isNewGroup) {
                    dateEntry.setSendDate(timestampMillis);
                    dateEntry.setType(PushType.DATE);
                    dataList.add(dateEntry);
                    previousTimestamp = timestampMillis;
                }
                boolean isRecent = ProjectUtil.isWithinLastWeek(timestampMillis);
                needsSeparator = !isRecent;
            }
            MessageView entry = new MessageView();
            entry.setMessageKey(listKey);
            entry.setContents(contents);
            entry.setAttachFile(hasAttachments);
            entry.setBookmark(bookmarked);
            entry.setImportant(important);
            entry.setSearchContents(contents);
            entry.setSendDate(timestampMillis);
            entry.setRead(true);
            entry.setType(PushType.Companion.fromCode(typeCode));
            entry.addReceiveMemberList(members);
            dataList.add(entry);
            index++;
        }
        // dataList stays empty only when "List" was empty. The event codes are 0 for nothing
        // received, 1 for merged into the existing list, and -1 for the list replaced.
        if (dataList.size() == 0) {
            SessionState.setSortAscending(true);
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }
        // "Low" appends an older page after the current favorites. If the page's first item (its
        // date header) falls on the same day as the last existing item, it is dropped so the day
        // is not shown twice.
        if (direction.equals("Low")) {
            ArrayList<MessageView> dataList2 = new ArrayList<>(SessionState.getFavoriteItems());
            if (dataList.size() != 0) {
                MessageView newDataLast = dataList2.get(dataList2.size() - 1);
                String sendDate = ChatFormatKt.formatDate(newDataLast.getSendDate());
                MessageView newDataLast2 = dataList.get(0);
                String listSendDate = ChatFormatKt.formatDate(newDataLast2.getSendDate());
                if (listSendDate.equals(sendDate)) {
                    dataList.remove(0);
                }
            }
            dataList2.addAll(dataList);
            SessionState.setFavoriteItems(dataList2);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            if (freeBytes > 0) {
                SessionState.setFreeBytes(freeBytes);
            } else {
                SessionState.setFreeBytes(0L);
            }
            SessionState.setFavoriteItems(dataList);
            EventBus.getDefault().post(new MessageListEvent(-1L));
        }
        SessionState.setSortAscending(true);
    }

    /**
     * Same page handling as for favorites, but it targets recent items and reads "Direction".
     */
    private void handleMessagePage(JsonParser responseBody) {
        String direction = responseBody.getString("Direction");
        JsonParser entries = responseBody.getArray("List");
        long freeBytes = responseBody.getInt("MessageReserveCount");
        ArrayList<MessageView> dataList = new ArrayList<>();
        long previousTimestamp = 0L;
        // date headers are only inserted until a recent message is reached
        boolean needsDate = true;
        int index = 0;
        while (index < entries.getArrayLength()) {
            JsonParser item = entries.getObjectAt(index);
            long listKey = item.getLong("MessageKey");
            String contents = item.getString("Contents");
            boolean hasAttachments = item.getBoolean("AttachFile");
            boolean bookmarked = item.getBoolean("Bookmark");
            boolean important = item.getBoolean("Important");
            long timestampMillis = item.getLong("SendDate") * 1000L;
            int typeCode = item.getInt("Type");
            JsonParser memberArray = item.getArray("ReceiveMembers");
            ArrayList<Long> members = new ArrayList<>();
            int m = 0;
            while (m < memberArray.getArrayLength()) {
                members.add(memberArray.getLongAt(m));
                m++;
            }
            MessageView dateEntry = new MessageView();
            if (needsDate) {
                String previousLabel = ProjectUtil.formatMessageDate(previousTimestamp);
                String currentLabel = ProjectUtil.formatMessageDate(timestampMillis);
                boolean isNewGroup = !previousLabel.equalsIgnoreCase(currentLabel);
                if (previousTimestamp == 0 || isNewGroup) {
                    dateEntry.setSendDate(timestampMillis);
                    dateEntry.setType(PushType.DATE);
                    dataList.add(dateEntry);
                    previousTimestamp = timestampMillis;
                }
                boolean isRecent = ProjectUtil.isWithinLastWeek(timestampMillis);
                needsDate = !isRecent;
            }
            MessageView entry = new MessageView();
            entry.setMessageKey(listKey);
            entry.setContents(contents);
            entry.setAttachFile(hasAttachments);
            entry.setBookmark(bookmarked);
            entry.setSearchContents(contents);
            entry.setSendDate(timestampMillis);
            entry.setRead(true);
            entry.setImportant(important);
            entry.setType(PushType.Companion.fromCode(typeCode));
            entry.addReceiveMemberList(members);
            dataList.add(entry);
            index++;
        }
        if (dataList.size() == 0) {
            SessionState.setSortAscending(true);
            EventBus.getDefault().post(new MessageListEvent(0L));
            return;
        }
        // "Low" appends the page at the end of recent items, dropping the page's leading header
        // when its day matches the last existing item.
        if (direction.equals("Low")) {
            ArrayList<MessageView> items = new ArrayList<>(SessionState.getRecentItems());
            if (dataList.size() != 0) {
                MessageView last = items.get(items.size() - 1);
                String sendDate = ChatFormatKt.formatDate(last.getSendDate());
                MessageView newDataLast = dataList.get(0);
                String listSendDate = ChatFormatKt.formatDate(newDataLast.getSendDate());
                if (listSendDate.equals(sendDate)) {
                    dataList.remove(0);
                }
            }
            items.addAll(dataList);
            SessionState.setRecentItems(items);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else if (direction.equals("High")) {
            ArrayList<MessageView> items = new ArrayList<>(SessionState.getRecentItems());
            if (dataList.size() != 0) {
                MessageView newDataLast = dataList.get(dataList.size() - 1);
                String sendDate = ChatFormatKt.formatDate(newDataLast.getSendDate());
                MessageView listFirst = items.get(0);
                String listSendDate = ChatFormatKt.formatDate(listFirst.getSendDate());
                if (listSendDate.equals(sendDate)) {
                    items.remove(0);
                }
            }
            dataList.addAll(items);
            SessionState.setRecentItems(dataList);
            EventBus.getDefault().post(new MessageListEvent(1L));
        } else {
            if (freeBytes > 0) {
                SessionState.setFreeBytes(freeBytes);
            } else {
                SessionState.setFreeBytes(0L);
            }
            SessionState.setRecentItems(dataList);
            EventBus.getDefault().post(new MessageListEvent(-1L));
        }
        SessionState.setSortAscending(true);
    }

    /**
     * Runs on each connect. The schedule, session ids, ChatHelper setup and the per-connection key
     * lists below are all reset here, so one SyncTask can serve reconnects.
     */
    private void onConnected(ChannelHandlerContext context, JsonParser headObject) {
        long companyKey = headObject.getLong("CompanyKey");
        long memberKey = headObject.getLong("MemberKey");
        String endpoint = headObject.getString("UUID");
        int heartbeat = headObject.getInt("Heartbeat");

        // heartbeat is sent at 80% of the interval the server asks for
        double interval = 0.8 * heartbeat;
        EventExecutorGroup executor = context.executor();
        ResponseWriter heartbeatTask = new ResponseWriter(context, codec, 9000);
        int pingInterval = (int) interval;
        executor.scheduleWithFixedDelay(heartbeatTask, pingInterval, pingInterval, TimeUnit.SECONDS);

        SessionState.setCompanyKey(companyKey);
        SessionState.setMemberKey(memberKey);
        SessionState.setUuid(endpoint);
        SessionState.stubLevel(heartbeat);

        SettingsStore.setCompanyKey(companyKey);
        SettingsStore.setMemberKey(memberKey);

        // ChatHelper.init reads the company and member keys through SessionState, so they must be set
        // above first. NotificationHelper then reads settings that exist only after init.
        ChatHelper.reset();
        ChatHelper.init(OMMan.getAppContext(), SessionState.getCompanyKey(), SessionState.getMemberKey());
        ChatHelper.setCompanyCode(SessionState.getCompanyCode());
        ChatHelper.setMemberId(SessionState.getMemberId());
        ChatHelper.setPassword(SessionState.getPassword());
        NotificationHelper.setSettings(ChatHelper.getNotificationSettings());

        PathConfig.initPaths(OMMan.getAppContext(), SessionState.getCompanyKey());

        // These lists are cleared on every connect, so nothing from an earlier connection carries
        // over.
        pendingKeys.clear();
        deletedGroupKeys.clear();
        deletedMemberKeys.clear();
        deletedRankKeys.clear();
        deletedKeys.clear();
    }

    /**
     * 삽입된 메시지 정보를 데이터베이스에 저장하고, 남은 메시지가 있으면
     * 다음 목록을 요청한다.
     */
    private void applyInsertedMessages(JsonParser parser) {
        long currentKey = parser.getLong("CurrentKey");
        long lastKey = parser.getLong("LastKey");

        JsonParser messageArray = parser.getArray("Insert");
        ArrayList<Folder> directMessageList = new ArrayList<>();

        for (int i = 0; i < messageArray.getArrayLength(); i++) {
            JsonParser messageItem = messageArray.getObjectAt(i);
            long messageKey = messageItem.getLong("MessageKey");
            long memberKey = messageItem.getLong("MemberKey");
            String contents = messageItem.getString("Contents");
            boolean isPinned = messageItem.getBoolean("AttachFile");
            long sendDate = messageItem.getLong("SendDate");
            boolean isLocked = messageItem.getBoolean("Compress");
            int count = messageItem.getInt("Type");

            ArrayList<Long> memberKeys = new ArrayList<>();
            JsonParser memberArray = messageItem.getArray("ReceiveMembers");
            for (int j = 0; j < memberArray.getArrayLength(); j++) {
                memberKeys.add(memberArray.getLongAt(j));
            }

            ArrayList<Long> readerKeys = new ArrayList<>();
            JsonParser readerArray = messageItem.getArray("ReferMembers");
            for (int k = 0; k < readerArray.getArrayLength(); k++) {
                readerKeys.add(readerArray.getLongAt(k));
            }

            ArrayList<Long> adminKeys = new ArrayList<>();
            JsonParser adminArray = messageItem.getArray("HiddenReferMembers");
            for (int m = 0; m < adminArray.getArrayLength(); m++) {
                adminKeys.add(adminArray.getLongAt(m));
            }

            Folder entity = new Folder();
            entity.setKey(messageKey);
            entity.setParentKey(memberKey);
            entity.setText(contents);
            entity.setPinned(isPinned);
            entity.setDate(sendDate);
            entity.setMemberKeys(memberKeys);
            entity.setReaderKeys(readerKeys);
            entity.setAdminKeys(adminKeys);
            entity.setLocked(isLocked);
            entity.setCount(count);

            directMessageList.add(entity);
        }

        ChatHelper.saveFolders(directMessageList);

        this.localVersions.messageMaxKey = currentKey;

        if (currentKey != lastKey) {
            JsonWriter serializer = new JsonWriter();
            serializer.putLong("CompanyKey", SessionState.getCompanyKey());
            serializer.putLong("MemberKey", SessionState.getMemberKey());
            serializer.putLong("LastMessageKey", this.localVersions.messageMaxKey);
            serializer.putInt("Count", 100);
            sendRequest(4000, serializer.toJsonString());
            SessionState.incrementEventCount();
            SessionState.setEventCount(0);

            EventBus.getDefault().post((new RefreshEvent()));
            EventBus.getDefault().post(new MessageListEvent(0L));
        } else {
            syncMessages(0);
        }
    }

    /**
     * 변경된 채팅 정보를 데이터베이스에 적용하고 채팅방의 읽지 않은 수와
     * 채팅 삭제 버전을 갱신한다.
     */
    private void applyChatUpdate(JsonParser parser) {
        long nRoomKey = parser.getLong("RoomKey");
        long lChatKey = parser.getLong("ChatKey");
        int nUnread = parser.getInt("Unread");
        long lChatDeleteVersion = parser.getLong("ChatDeleteVersion");
        JsonParser chat = parser.getObject("ChatData");
        boolean bAttachFile = parser.getBoolean("AttachFile");
        if (chat.getObjectLength() > 0) {
            ArrayList<Attachment> chats = new ArrayList<>();
            long nMemberKey = chat.getLong("MemberKey");
            String szContents = chat.getString("Contents");
            long nEmoticonKey = chat.getLong("EmoticonKey");
            int nLogType = chat.getInt("LogType");
            boolean bAttachFile2 = chat.getBoolean("AttachFile");
            long nSendDate = chat.getLong("SendDate");
            Attachment chatData = new Attachment();
            chatData.setId(lChatKey);
            chatData.setOwnerKey(nRoomKey);
            chatData.setParentKey(nMemberKey);
            chatData.setName(szContents);
            chatData.setSize(nEmoticonKey);
            chatData.setType(nLogType);
            chatData.setPinned(bAttachFile2);
            chatData.setDate(nSendDate);
            chats.add(chatData);
            if (!ChatHelper.insertChats(chats)) {
                EventBus.getDefault().post(new BooleanResultEvent(false));
                return;
            }
        }
        if (!ChatHelper.chatExists(lChatKey)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }
        ChatHelper.setChatDeleteVersion(lChatDeleteVersion);
        this.localVersions.chatDeleteVersion = lChatDeleteVersion;
        ChatRoomState roomState = new ChatRoomState();
        roomState.setRoomKey(nRoomKey);
        roomState.setUnreadCount(nUnread);
        ChatHelper.saveRoomState(roomState);
        if (SessionState.isRefreshing()) {
            if (bAttachFile) {
                requestSentList();
                requestReceivedList();
            }
        }
        EventBus.getDefault().post(new ChatStatusEvent(nRoomKey));
        EventBus.getDefault().post((new FileEvent(1L)));
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * MyListKey 항목을 데이터베이스에 적용하고 캐시를 다시 읽는다.
     */
    private void applyMyListInsert(JsonParser parser) {
        ArrayList<Long> emptyKeys = new ArrayList<>();
        ArrayList<NamedCount> emptyNameCount = new ArrayList<>();
        ArrayList<LocalizedFile> emptyFiles = new ArrayList<>();
        ArrayList<RoomMemberInfo> emptyMembers = new ArrayList<>();

        emptyKeys.add(parser.getLong("MyListKey"));

        if (!ChatHelper.applyMyListData(emptyKeys, emptyNameCount, emptyFiles, emptyMembers)) {
            EventBus.getDefault().post((new BooleanResultEvent(false)));
            return;
        }

        ProjectCache.reloadAll();

        EventBus.getDefault().post((new MessageEvent()));
    }

    /**
     * JSON 메시지를 패킷으로 만들어 인코딩한 뒤 서버로 전송한다.
     */
    private void sendRequest(int nProtocol, String szData) {
        ShortPacket packet = new ShortPacket();
        packet.setHeader(nProtocol, 0, 0, 0);
        packet.appendBody(szData.getBytes());

        ByteBuf payload = codec.encryptWithSession(packet.getData());
        if (connection != null && payload != null) {
            connection.send(payload);
        }
        LogHelper.logWarning("nProtocol: " + nProtocol + " Data: " + szData);
    }

    /**
     * 삭제된 채팅 키 목록을 데이터베이스에 적용하고 채팅 삭제 버전을 갱신한다.
     */
    private void applyMessageDelete2(JsonParser parser) {
        long currentVersion = parser.getLong("CurrentVersion");
        long lastVersion = parser.getLong("LastVersion");
        JsonParser deleteArray = parser.getArray("Delete");
        ArrayList<Long> deleteList = new ArrayList<>();
        for (int i = 0; i < deleteArray.getArrayLength(); i++) {
            deleteList.add(deleteArray.getLongAt(i));
        }
        if (!ChatHelper.deleteKeys(deleteList)) {
            EventBus.getDefault().post((new BooleanResultEvent(false)));
            return;
        }
        ChatHelper.setChatDeleteVersion(currentVersion);
        this.localVersions.chatDeleteVersion = currentVersion;
        syncVersions(0);
    }

    /**
     * 내도구(MyList), 그룹(Group), 관계(Relation) 목록을 차례로 받아 모은 뒤
     * 한 번에 데이터베이스에 적용한다.
     */
    private void applyListSync(JsonParser message) {
        String listType = message.getString("Type");
        int tag = message.getInt("Tag");
        long currentKey;
        long lastKey;
        if ("MyList".equals(listType)) {
            this.lastSyncTime = message.getLong("LastVersion");
            JsonWriter myListItems2;
            JsonParser myListJson;
            myLists.clear();
            deletedKeys2.clear();
            pendingItems.clear();
            pendingItems2.clear();
            myListJson = message.getObject("MyList");
            JsonParser deleteArray = myListJson.getArray("Delete");
            for (int index = 0; index < deleteArray.getArrayLength(); index++) {
                long lMyListKey = deleteArray.getLongAt(index);
                deletedKeys2.add(lMyListKey);
            }
            JsonParser insertArray = myListJson.getArray("Insert");
            for (int index = 0; index < insertArray.getArrayLength(); ++index) {
                JsonParser item = insertArray.getObjectAt(index);
                long lMyListKey = item.getLong("MyListKey");
                String szMyListName = item.getString("MyListName");
                int nPosition = item.getInt("Position");
                NamedCount namedCount = new NamedCount();
                namedCount.setKey(lMyListKey);
                namedCount.setName(szMyListName);
                namedCount.setCount(nPosition);
                myLists.add(namedCount);
            }
            if (myLists.size() == 0) {
                if (!ChatHelper.applyMyListData(deletedKeys2, myLists,
                        pendingItems, pendingItems2)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
                ChatHelper.setMyListVersion(lastSyncTime);
                this.localVersions.myListVersion = lastSyncTime;
                syncOrganizationAndLists(tag);
            } else {
                myListItems2 = new JsonWriter();
                for (int index = 0; index < myLists.size(); ++index) {
                    JsonWriter nameCountJson = myListItems2;
                    NamedCount namedCount = myLists.get(index);
                    nameCountJson.addLong(namedCount.getKey());
                }
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getCompanyKey());
                getMyListData.putLong("MemberKey", SessionState.getMemberKey());
                getMyListData.putString("Type", "Group");
                getMyListData.putInt("CurrentKey", 0);
                getMyListData.putJsonArray("MyListKey", myListItems2.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            }
        } else if ("Group".equals(listType)) {
            currentKey = message.getLong("CurrentKey");
            lastKey = message.getLong("LastKey");
            JsonParser groupArray = message.getArray("Group");
            for (int index = 0; index < groupArray.getArrayLength(); ++index) {
                JsonParser item = groupArray.getObjectAt(index);
                long lGroupKey = item.getLong("GroupKey");
                String szGroupName = item.getString("GroupName");
                JsonParser langJson = item.getObject("GroupNameLang");
                long lMyListKey = item.getLong("MyListKey");
                long lPGroupKey = item.getLong("PGroupKey");
                int nPosition = item.getInt("Position");
                LocalizedFile file = new LocalizedFile();
                file.setKey(lGroupKey);
                file.setName(szGroupName);
                file.setTranslator(langJson);
                file.setSize(lMyListKey);
                file.setLastModified(lPGroupKey);
                file.setStatus(nPosition);

                file.setDescription(ProjectUtil.buildSearchKeywords(szGroupName, langJson));

                pendingItems.add(file);
            }
            JsonWriter myListItems = new JsonWriter();
            for (int index = 0; index < myLists.size(); ++index) {
                NamedCount namedCount = myLists.get(index);
                myListItems.addLong(namedCount.getKey());
            }
            if (currentKey != lastKey) {
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getCompanyKey());
                getMyListData.putLong("MemberKey", SessionState.getMemberKey());
                getMyListData.putString("Type", "Group");
                getMyListData.putLong("CurrentKey", currentKey);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            } else {
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getCompanyKey());
                getMyListData.putLong("MemberKey", SessionState.getMemberKey());
                getMyListData.putString("Type", "Relation");
                getMyListData.putInt("CurrentKey", 0);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            }
        } else if ("Relation".equals(listType)) {
            currentKey = message.getLong("CurrentKey");
            lastKey = message.getLong("LastKey");
            JsonParser relationArray = message.getArray("Relation");
            for (int index = 0; index < relationArray.getArrayLength(); ++index) {
                JsonParser item = relationArray.getObjectAt(index);
                long lRelationKey = item.getLong("RelationKey");
                long lGroupKey = item.getLong("GroupKey");
                long lMemberKey = item.getLong("MemberKey");
                long lMyListKey = item.getLong("MyListKey");
                long lRankKey = item.getLong("RankKey");
                long lRoleKey = item.getLong("RoleKey");
                int nPosition = item.getInt("Position");
                RoomMemberInfo memberInfo = new RoomMemberInfo();
                memberInfo.setOwnerKey(lRelationKey);
                memberInfo.setRoomKey(lGroupKey);
                memberInfo.setMemberKey(lMemberKey);
                memberInfo.setKey(lMyListKey);
                memberInfo.setLastReadKey(lRankKey);
                memberInfo.setSendDate(lRoleKey);
                memberInfo.setLevel(nPosition);

                pendingItems2.add(memberInfo);
            }
            if (currentKey != lastKey) {
                JsonWriter myListItems = new JsonWriter();
                for (int index = 0; index < myLists.size(); ++index) {
                    NamedCount namedCount = myLists.get(index);
                    myListItems.addLong(namedCount.getKey());
                }
                JsonWriter getMyListData = new JsonWriter();
                getMyListData.putLong("CompanyKey", SessionState.getCompanyKey());
                getMyListData.putLong("MemberKey", SessionState.getMemberKey());
                getMyListData.putString("Type", "Relation");
                getMyListData.putLong("CurrentKey", currentKey);
                getMyListData.putJsonArray("MyListKey", myListItems.getJsonArray());
                getMyListData.putInt("Count", 100);
                getMyListData.putInt("Tag", tag);
                sendRequest(2100, getMyListData.toJsonString());
            } else {
                if (!ChatHelper.applyMyListData(deletedKeys2, myLists,
                        pendingItems, pendingItems2)) {
                    EventBus.getDefault().post(new BooleanResultEvent(false));
                    return;
                }
                ChatHelper.setMyListVersion(lastSyncTime);
                this.localVersions.myListVersion = lastSyncTime;
                syncOrganizationAndLists(tag);
            }
        }
    }

    /**
     * 채팅 목록 응답을 데이터베이스에 저장하고 그 결과를 이벤트로 알린다.
     */
    private void applyMessageList(JsonParser parser) {
        int i;
        boolean bAttachFile;
        Attachment chat;
        long lChatKey;
        String szContents;
        long lEmoticonKey;
        int nLogType;
        long lMemberKey;
        long lSendDate;
        String szDirection = parser.getString("Direction");
        if (szDirection.length() == 0)
            szDirection = "Last";
        JsonParser messages = parser.getArray("List");
        long lRoomKey = parser.getLong("RoomKey");
        int nSecurity = ChatHelper.getRoom(lRoomKey).getType().getCode();
        // 비밀 채팅방인 경우 회사 키, 방 키, 참여자 수로 메시지 복호화에 사용할 키와 IV를 만든다.
        String key = null;
        String IV = null;
        boolean bEncrypted = nSecurity == MessageSecurity.SECRET.getCode();
        int nMembers = 0;
        if (bEncrypted) {
            nMembers = ChatHelper.getRoomMembers(lRoomKey).size();
            key = CryptoHelper.deriveKey(SessionState.getCompanyKey(), lRoomKey, nMembers);
            IV = CryptoHelper.deriveIv(SessionState.getCompanyKey(), lRoomKey, nMembers);
        }

        ArrayList<Attachment> messageList = new ArrayList<>();
        for (i = 0; i < messages.getArrayLength(); ++i) {
            JsonParser message = messages.getObjectAt(i);
            bAttachFile = message.getBoolean("AttachFile");
            lChatKey = message.getLong("ChatKey");
            szContents = message.getString("Contents");
            lEmoticonKey = message.getLong("EmoticonKey");
            nLogType = message.getInt("LogType");
            lMemberKey = message.getLong("MemberKey");
            lSendDate = message.getLong("SendDate");
            // 비밀 채팅방인 경우 메시지 본문을 복호화한다.
            if (bEncrypted) {
                szContents = CryptoHelper.decryptBase64(key, IV, szContents);
            }
            chat = new Attachment();
            chat.setId(lChatKey);
            chat.setOwnerKey(lRoomKey);
            chat.setParentKey(lMemberKey);
            chat.setName(szContents);
            chat.setSize(lEmoticonKey);
            chat.setType(nLogType);
            chat.setPinned(bAttachFile);
            chat.setDate(lSendDate);
            if (bAttachFile) {
                JsonParser files = message.getArray("Files");
                JsonParser file = files.getObjectAt(0);
                long lFileKey = file.getLong("FileKey");
                long lPFileKey = file.getLong("PFileKey");
                String szFileName = file.getString("FileName");
                String szFilePath = file.getString("FilePath");
                long lFileSize = file.getLong("FileSize");
                String szExtension = file.getString("Extension");
                long lFileSendDate = file.getLong("SendDate");
                boolean bIsFile = file.getBoolean("IsFile");
                boolean bIsDocPreview = file.getBoolean("IsDocPreview");
                FileData data = new FileData();
                data.setFileKey(lFileKey);
                data.setPFileKey(lPFileKey);
                data.setMemberKey(lMemberKey);
                data.setType("Chat");
                data.setKey(lChatKey);
                data.setRoomKey(lRoomKey);
                data.setFileName(szFileName);
                data.setFilePath(szFilePath);
                data.setFileSize(lFileSize);
                data.setExtension(szExtension);
                data.setSendDate(lFileSendDate);
                data.setFile(bIsFile);
                data.setSharable(bIsDocPreview);
                if (!bIsFile) {
                    JsonWriter getFileData = new JsonWriter();
                    getFileData.putLong("CompanyKey", SessionState.getCompanyKey());
                    getFileData.putLong("MemberKey", SessionState.getMemberKey());
                    getFileData.putLong("FileKey", lFileKey);
                    getFileData.putInt("CurrentKey", 0);
                    getFileData.putInt("Count", 100);
                    sendRequest(7001, getFileData.toJsonString());
                }
                chat.setFileData(data);
            }
            messageList.add(chat);
        }
        ChatHelper.insertChats(messageList);
        if (SessionState.isReady() && szDirection.equals("Low")) {
            SessionState.setReady(false);
            szDirection = "Last";
        }

        if (SessionState.isPaused()) {
            if (messageList.size() > 0) {
                // 마지막으로 받은 채팅 이후의 목록을 이어서 요청한다.
                SessionState.addDownloadBytes(messageList.size());
                requestChatsByDirection(lRoomKey, messageList.get(messageList.size() - 1).getId(), "Low");
                EventBus.getDefault().post((new FileEvent(1L)));
                EventBus.getDefault().post(new ChatCountEvent(messageList.size()));
            } else {
                SessionState.setPaused(false);
                ChatHelper.setUnreadSync(lRoomKey, true);

                SessionState.setUploadBytes(0L);
                SessionState.resetDownloadBytes();

                EventBus.getDefault().post(new ChatCountEvent(0L));
            }
        } else {
            EventBus.getDefault().post((new MessageRangeEvent(lRoomKey, messageList.size(), szDirection)));
            EventBus.getDefault().post((new FileEvent(1L)));
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    /**
     * 쪽지 삭제 정보를 데이터베이스에 적용하고 화면 갱신 이벤트를 보낸다.
     */
    private void applyNoteDelete(JsonParser parser) {
        long lNoteKey = parser.getLong("NoteKey");
        long lNoteKeyVersion = parser.getLong("NoteVersion");
        boolean bAttachFile = parser.getBoolean("AttachFile");
        if (!ChatHelper.deleteNote(lNoteKey)) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        } else {
            DateSeparatorCleaner.getInstance().removeOrphanDateSeparator(lNoteKey);

            if (SessionState.isRefreshing()) {
                if (bAttachFile) {
                    requestSentList();
                    requestReceivedList();
                }
            }
            EventBus.getDefault().post((new NoteChangedEvent(1L)));
            EventBus.getDefault().post((new FinishEvent()));
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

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
                String roomKeyHex = CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, memberCount);
                String aesIv = CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, memberCount);
                contents = CryptoHelper.decryptBase64(roomKeyHex, aesIv, contents);
            }

            attachment.setName(contents);                           // 메시지 본문
            attachment.setSize(emoticonKey);                      // 이모티콘 키
            attachment.setType(logType);                          // 로그 타입

            attachment.setPinned(attachFile);                     // 첨부 여부

            attachment.setDate(sendDate);                         // 발송 날짜

            chatLogList.add(attachment);
        }

        if (!ChatHelper.insertChats(chatLogList)) {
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
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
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
        if (memberKey == SessionState.getMemberKey()) {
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
                    req.putLong("CompanyKey", SessionState.getCompanyKey());
                    req.putLong("MemberKey", SessionState.getMemberKey());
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
            String roomKeyHex = CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, memberCount);
            String aesIv = CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, memberCount);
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
                req.putLong("CompanyKey", SessionState.getCompanyKey());
                req.putLong("MemberKey", SessionState.getMemberKey());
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

        if (!ChatHelper.insertChats(chatLogList)) {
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
        notePagesLeft = listObject.getArrayLength() >= NOTE_PAGE;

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
                String dateStr1 = ProjectUtil.formatMessageDate(preDate);
                String dateStr2 = ProjectUtil.formatMessageDate(updateDate);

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
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
            req.putLong("RoomListVersion", localVersions.roomListVersion);
            req.putInt("Count", 100);
            sendRequest(3000, req.toJsonString());
            return;
        }

        // ─ 2단계: 채팅방 멤버 목록 버전 비교 ─
        if (serverVersions.roomMemberVersion > localVersions.roomMemberVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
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
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
            req.putInt("CurrentKey", 0);      // 처음부터 조회
            req.putInt("Count", 100);
            sendRequest(3005, req.toJsonString());
            return;
        }

        // ─ 4단계: 채팅 미리보기 버전 비교 ─
        if (serverVersions.chatPreviewVersion > localVersions.chatPreviewVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
            req.putLong("ChatPreviewVersion", localVersions.chatPreviewVersion);
            req.putInt("Count", 100);
            req.putInt("Tag", tag);
            sendRequest(3004, req.toJsonString());
            return;
        }

        // ─ 5단계: 채팅방 프로필 이미지 버전 비교 ─
        if (serverVersions.roomProfileImageVersion > localVersions.roomProfileImageVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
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
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
            req.putLong("LastChatKey", localVersions.chatMaxKey);
            req.putInt("Count", 100);
            sendRequest(3200, req.toJsonString());
            return;
        }

        // ─ 7단계: 삭제된 채팅 메시지 반영 ─
        if (serverVersions.chatDeleteVersion > localVersions.chatDeleteVersion) {
            JsonWriter req = new JsonWriter();
            req.putLong("CompanyKey", SessionState.getCompanyKey());
            req.putLong("MemberKey", SessionState.getMemberKey());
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
      // The key and IV are both derived from the company key, the room key and the current local
      // member count of the room, so decryption depends on the locally stored member list for that
      // room.
      int roomMemberCount = ChatHelper.getRoomMembers(roomKey).size();
      contents = CryptoHelper.decryptBase64(CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, roomMemberCount),
          CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, roomMemberCount), contents);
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
        jw.putLong("CompanyKey", SessionState.getCompanyKey());
        jw.putLong("MemberKey", SessionState.getMemberKey());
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
        fileView.setReceiveMembers(ChatHelper.getMemberKeys(roomKey));

        // A new list is built so the new entry goes first, ahead of the tasks already waiting.
        ArrayList<FileView> newTaskStack = new ArrayList<>();
        newTaskStack.add(fileView);
        newTaskStack.addAll(SessionState.getWaitingTasks());
        SessionState.setWaitingTasks(newTaskStack);
      }

    }

    // This runs before the save, so the room's unread count is updated even when the save below
    // fails.
    ChatHelper.setRoomUnread(message.getOwnerKey(), unread);

    ArrayList<Attachment> messages = new ArrayList<>();
    messages.add(message);

    boolean saved = ChatHelper.insertChats(messages);
    // On a failed save, chatPreviewVersion and the last send date are left unchanged and no
    // message events are posted.
    if (!saved) {
      EventBus.getDefault().post(new BooleanResultEvent(false));
      return;
    }

    // The versions advance only after a successful save.
    ChatHelper.saveChatVersion(sendDate);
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
          jw.putLong("CompanyKey", SessionState.getCompanyKey());
          jw.putLong("MemberKey", SessionState.getMemberKey());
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
    boolean saved = ChatHelper.saveNoteWithFiles(note, attachments);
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
    jw1.putLong("CompanyKey", SessionState.getCompanyKey());
    jw1.putLong("MemberKey", SessionState.getMemberKey());
    jw1.putInt("Count", 20);
    jw1.putString("Type", "Last");
    sendRequest(7005, jw1.toJsonString());

    JsonWriter jw2 = new JsonWriter();
    jw2.putLong("CompanyKey", SessionState.getCompanyKey());
    jw2.putLong("MemberKey", SessionState.getMemberKey());
    jw2.putInt("Count", 20);
    jw2.putString("Type", "Last");
    sendRequest(7003, jw2.toJsonString());

    JsonWriter jw3 = new JsonWriter();
    jw3.putLong("CompanyKey", SessionState.getCompanyKey());
    jw3.putLong("MemberKey", SessionState.getMemberKey());
    sendRequest(6002, jw3.toJsonString());

    registerDevice();

    JsonWriter jw5 = new JsonWriter();
    jw5.putLong("CompanyKey", SessionState.getCompanyKey());
    jw5.putLong("MemberKey", SessionState.getMemberKey());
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
        contents = CryptoHelper.decryptBase64(CryptoHelper.deriveKey(SessionState.getCompanyKey(), roomKey, roomMemberCount),
            CryptoHelper.deriveIv(SessionState.getCompanyKey(), roomKey, roomMemberCount), contents);
      }

      message.setName(contents);
      message.setSize(emoticonKey);
      message.setType(logType);
      message.setPinned(attachFile);
      message.setDate(sendDate);

      messages.add(message);
    }

    if (!ChatHelper.insertChats(messages)) {
      EventBus.getDefault().post(new BooleanResultEvent(false));
      return;
    }

    // chatMaxKey moves to CurrentChatKey before the follow-up request, so the next page continues
    // from there.
    localVersions.chatMaxKey = currentChatKey;

    // Different keys mean more rows remain, so the next page of 100 is requested through 3200.
    // Matching keys end the paging, and version sync starts.
    if (currentChatKey != lastChatKey) {
      JsonWriter jw = new JsonWriter();
      jw.putLong("CompanyKey", SessionState.getCompanyKey());
      jw.putLong("MemberKey", SessionState.getMemberKey());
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
    notePagesLeft = rows.getArrayLength() >= NOTE_PAGE;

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
      jw.putLong("CompanyKey", SessionState.getCompanyKey());
      jw.putLong("MemberKey", SessionState.getMemberKey());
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


    /**
     * The ItemInfo fields carry note data the same way applyNoteChanges uses them: selected means
     * the note has files, readOnly means the contents are compressed, count holds the raw
     * UpdateDate and description holds the contents.
     */
    private void applyNoteUpdate2(JsonParser parser) {
        long noteKey = parser.getLong("NoteKey");
        long memberKey = parser.getLong("MemberKey");
        String title = parser.getString("Title");
        String contents = parser.getString("Contents");
        long updateTime = parser.getLong("UpdateDate");
        // A note has attachments exactly when "Files" is present and not null. An empty array
        // still counts as having attachments.
        boolean attachFile = !parser.isNull("Files");
        parser.getLong("NoteVersion");
        boolean isCompress = parser.getBoolean("Compress");
        long tag = parser.getLong("Tag");
        ItemInfo note = new ItemInfo();
        note.setKey(noteKey);
        note.ignoreLong(memberKey);
        note.setDescription(contents);
        note.setSelected(attachFile);
        note.setReadOnly(isCompress);
        note.setName(title);
        note.setCount(updateTime);
        ArrayList<FileData> files = new ArrayList<>();
        if (attachFile) {
            JsonParser fileArray = parser.getArray("Files");
            for (int i = 0; i < fileArray.getArrayLength(); i++) {
                JsonParser item = fileArray.getObjectAt(i);
                FileData file = new FileData();
                long fileKey = item.getLong("FileKey");
                long parentFileKey = item.getLong("PFileKey");
                String fileName = item.getString("FileName");
                String filePath = item.getString("FilePath");
                long fileSize = item.getLong("FileSize");
                String extension = item.getString("Extension");
                long sendDate = item.getLong("SendDate");
                boolean isFile = item.getBoolean("IsFile");
                boolean isDocPreview = item.getBoolean("IsDocPreview");
                file.setFileKey(fileKey);
                file.setPFileKey(parentFileKey);
                file.setMemberKey(memberKey);
                file.setType("Note");
                file.setKey(noteKey);
                file.setFileName(fileName);
                file.setFilePath(filePath);
                file.setFileSize(fileSize);
                file.setExtension(extension);
                file.setSendDate(sendDate);
                file.setFile(isFile);
                file.setSharable(isDocPreview);
                files.add(file);
                // An entry that is not a file sends its own 7001 request, starting at key 0 with a
                // page size of 100.
                if (!isFile) {
                    JsonWriter request = new JsonWriter();
                    request.putLong("CompanyKey", SessionState.getCompanyKey());
                    request.putLong("MemberKey", SessionState.getMemberKey());
                    request.putLong("FileKey", fileKey);
                    request.putInt("CurrentKey", 0);
                    request.putInt("Count", 100);
                    sendRequest(7001, request.toJsonString());
                }
                // The recent-files cache is only patched when it is already loaded. Otherwise it
                // is left alone so it loads in full later.
                if (SessionState.isRefreshing()) {
                    FileView recent = new FileView();
                    recent.setMemberKey(memberKey);
                    recent.setFileKey(fileKey);
                    recent.setParentFileKey(parentFileKey);
                    recent.setFileName(fileName);
                    recent.setFileSize(fileSize);
                    recent.setExtension(extension);
                    recent.setFilePath(filePath);
                    // The server sends dates in seconds, while the cached lists use milliseconds.
                    // For example, 1700000000 becomes 1700000000000.
                    recent.setSendDate(sendDate * 1000L);
                    recent.setFile(isFile);
                    // the new file goes in front of the cached recent files
                    ArrayList<FileView> recentFiles = new ArrayList<>();
                    recentFiles.add(recent);
                    recentFiles.addAll(SessionState.getWaitingTasks());
                    SessionState.setWaitingTasks(recentFiles);
                }
            }
        }
        // If the insert fails, the method returns here. The note list is not patched and no events
        // are posted.
        if (!com.pelvomex.officemessenger.projectlib.ChatHelper.saveNoteWithFiles(note, files)) {
            return;
        }
        if (SessionState.isBusy()) {
            MailItem dateItem = new MailItem();
            ArrayList<MailItem> items = new ArrayList<>();
            long date = updateTime * 1000L;
            dateItem.setDate(date);
            dateItem.setType(ViewItemType.DATE);
            items.add(dateItem);
            MailItem noteItem = new MailItem();
            noteItem.setId(noteKey);
            noteItem.ignoreLong(memberKey);
            noteItem.setSubject(title);
            noteItem.setFlagged(attachFile);
            noteItem.setDate(date);
            if (isCompress) {
                noteItem.setContent(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
                noteItem.setUrl(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
            } else {
                noteItem.setContent(ProjectUtil.stripHtml(contents));
                noteItem.setUrl(ProjectUtil.stripHtml(contents));
            }
            items.add(noteItem);
            // This is a copy, so the session list only changes at setNoteList.
            ArrayList<MailItem> oldItems = new ArrayList<>(SessionState.getPendingItems());
            // drop the old leading date header when it falls on the same day as the new note
            if (items.size() != 0 && oldItems.size() != 0) {
                String lastDate = ChatFormatKt.formatDate(items.get(items.size() - 1).getDate());
                if (ChatFormatKt.formatDate(oldItems.get(0).getDate()).equals(lastDate)) {
                    oldItems.remove(0);
                }
            }
            items.addAll(oldItems);
            SessionState.setPendingItems(items);
        }
        EventBus.getDefault().post(new NoteChangedEvent(tag));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
        // Only tag 0 also refreshes the note list view.
        if (tag == 0L) {
            EventBus.getDefault().post(new MyNoteSentEvent());
        }
    }

    /**
     * The checks run in a fixed order: the first full fetch from lastMessageKey, then read, delete
     * and receive-delete versions. A call sends the first request that is needed and returns. Only
     * once all four are up to date does tag 0 go on to notes, while any other tag just refreshes.
     */
    private void syncMessages(int tag) {
        if (!serverVersions.messageSync) {
            // The flag is set before sending, so later calls skip the first fetch and move on to
            // the version checks.
            serverVersions.messageSync = true;
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("LastMessageKey", localVersions.messageMaxKey);
            request.putInt("Count", 100);
            sendRequest(4000, request.toJsonString());
            return;
        }
        if (serverVersions.messageReadVersion > localVersions.messageReadVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("MessageReadVersion", localVersions.messageReadVersion);
            request.putInt("Count", 100);
            sendRequest(4001, request.toJsonString());
            return;
        }
        if (serverVersions.messageDeleteVersion > localVersions.messageDeleteVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("MessageDeleteVersion", localVersions.messageDeleteVersion);
            request.putInt("Count", 100);
            sendRequest(4002, request.toJsonString());
            return;
        }
        if (serverVersions.messageReceiveDeleteVersion > localVersions.messageReceiveDeleteVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("MessageReceiveDeleteVersion", localVersions.messageReceiveDeleteVersion);
            request.putInt("Count", 100);
            sendRequest(4003, request.toJsonString());
            return;
        }
        if (tag == 0) {
            syncNotes(tag);
        } else {
            EventBus.getDefault().post(new RefreshEvent());
        }
        // This is posted only when no message request was sent in this call.
        EventBus.getDefault().post(new MessageListEvent(0L));
    }

    private void applyBookmarkChanges(JsonParser parser) {
        final long cVer = parser.getLong("CurrentVersion");
        JsonParser linkObj = parser.getArray("Insert");
        ArrayList<LinkData> links = new ArrayList<>();
        for (int i = 0; i < linkObj.getArrayLength(); i++) {
            JsonParser item = linkObj.getObjectAt(i);
            long lKey = item.getLong("Index");
            int pos = item.getInt("Position");
            String title = item.getString("Title");
            String url = item.getString("Url");
            LinkData l = new LinkData(com.pelvomex.officemessenger.constants.ListItemType.CUSTOM_BUTTON);
            l.setLinkKey(lKey);
            l.setTitle(title);
            l.setPosition(pos);
            l.setUrl(url);
            links.add(l);
        }
        // The version is stored only after the save succeeds, so a failed save is fetched again
        // next time. The count event is posted either way.
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.saveBookmarks(links)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.saveCustomButtonVersion(cVer);
        }
        EventBus.getDefault().post(new UnreadCountEvent(1L));
    }

    private void applyNoteChanges(JsonParser parser) {
        final long cVer = parser.getLong("CurrentVersion");
        parser.getLong("LastVersion");
        JsonParser deleteObj = parser.getArray("Delete");
        JsonParser insertObj = parser.getArray("InsertOrUpdate");
        ArrayList<Long> noteKeys = new ArrayList<>();
        for (int i = 0; i < deleteObj.getArrayLength(); i++) {
            noteKeys.add(deleteObj.getLongAt(i));
        }
        ArrayList<ItemInfo> notes = new ArrayList<>();
        for (int i = 0; i < insertObj.getArrayLength(); i++) {
            JsonParser item = insertObj.getObjectAt(i);
            long nKey = item.getLong("NoteKey");
            long mKey = item.getLong("MemberKey");
            String title = item.getString("Title");
            String contents = item.getString("Contents");
            boolean attachFile = item.getBoolean("AttachFile");
            long updateTime = item.getLong("UpdateDate");
            boolean isCompress = item.getBoolean("Compress");
            ItemInfo note = new ItemInfo();
            note.setKey(nKey);
            note.ignoreLong(mKey);
            note.setName(title);
            note.setDescription(contents);
            note.setSelected(attachFile);
            note.setCount(updateTime);
            note.setReadOnly(isCompress);
            notes.add(note);
        }
        // On success, the stored version moves to CurrentVersion and syncNotes runs again. It
        // requests the next page while the server is still ahead. On failure the version stays the
        // same and a false result is posted.
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.updateNotes(noteKeys, notes)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.setNoteVersion(cVer);
            localVersions.noteVersion = cVer;
            syncNotes(0);
        } else {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        }
    }

    private void syncNotes(int tag) {
        // While notes are still being fetched, the cached note list and count are emptied so stale
        // entries are not shown alongside the new pages.
        if (serverVersions.noteVersion > localVersions.noteVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("NoteVersion", localVersions.noteVersion);
            request.putInt("Count", 100);
            sendRequest(5000, request.toJsonString());
            SessionState.setPendingItems(new ArrayList<>());
            SessionState.setNoteCount(0);
            EventBus.getDefault().post(new RefreshEvent());
            EventBus.getDefault().post(new NoteChangedEvent(0L));
            return;
        }
        if (tag == 0) {
            syncNotice(tag);
        } else {
            EventBus.getDefault().post(new RefreshEvent());
        }
        EventBus.getDefault().post(new NoteChangedEvent(0L));
    }

    // Skips the 16-byte packet header and the trailing byte.
    private String readPayload(ByteBuf buf) {
        if (buf.capacity() > 16) {
            int length = buf.capacity() - 16 - 1;
            byte[] bytes = new byte[length];
            buf.getBytes(16, bytes, 0, length);
            return new String(bytes);
        }
        return "";
    }

    private void applyMessageTypeChanges(JsonParser parser) {
        final long cVer = parser.getLong("CurrentVersion");
        parser.getLong("LastVersion");
        JsonParser insertObj = parser.getArray("Insert");
        ArrayList<AttachmentOption> messageTypes = new ArrayList<>();
        for (int i = 0; i < insertObj.getArrayLength(); i++) {
            JsonParser item = insertObj.getObjectAt(i);
            long mt = item.getLong("MessageType");
            int pos = item.getInt("Position");
            String title = item.getString("Title");
            AttachmentOption at = new AttachmentOption();
            at.setKey(mt);
            at.setName(title);
            // The item's Position is kept in the count field.
            at.setCount(pos);
            messageTypes.add(at);
        }
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.saveMessageTypes(messageTypes)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.saveCustomMessageAlarmVersion(cVer);
        }
        EventBus.getDefault().post(new UnreadCountEvent(1L));
    }

    /**
     * The unread count is stored through setPageIndex. applyNoticeRemoval later reads it back with
     * getPageIndex.
     */
    private void applyUnreadCount(JsonParser m) {
        m.getLong("MemberKey");
        int unread = m.getInt("Unread");
        SessionState.setPageIndex(unread);
        SessionState.setConnecting(false);
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new BooleanResultEvent(true));
    }

    private void syncNotice(int tag) {
        // The notice table follows the server's NoticeVersion first (6000; applyNotices calls this
        // again), as syncNotes does for notes: a listed notice is then stored, which onNoticeRead needs.
        if (serverVersions.noticeVersion > localVersions.noticeVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("NoticeVersion", localVersions.noticeVersion);
            request.putInt("Count", 100);
            sendRequest(6000, request.toJsonString());
            return;
        }
        long noticeVersion = com.pelvomex.officemessenger.projectlib.ChatHelper.getNoticePopupVersion();
        // A request is sent when the server version is newer, or when it is equal but the popup
        // has not been confirmed. Version 0 sends nothing. For example, with local 5 and server 5
        // confirmed, nothing is sent. With server 5 unconfirmed, or server 6, a request is sent.
        if (serverVersions.noticePopupVersion >= noticeVersion) {
            if (serverVersions.noticePopupVersion != noticeVersion || !com.pelvomex.officemessenger.projectlib.SettingsStore.isNoticePopupConfirm()) {
                if (serverVersions.noticePopupVersion == 0) {
                    return;
                }
                // The confirm flag is reset and the version is saved before the request goes out.
                // A later call with the same version then depends only on the confirm flag.
                com.pelvomex.officemessenger.projectlib.SettingsStore.setNoticePopupConfirm(false);
                com.pelvomex.officemessenger.projectlib.ChatHelper.setNoticePopupVersion(serverVersions.noticePopupVersion);
                SessionState.setEndTime(serverVersions.noticePopupVersion);
                localVersions.noticePopupVersion = serverVersions.noticePopupVersion;
                JsonWriter request = new JsonWriter();
                request.putLong("CompanyKey", SessionState.getCompanyKey());
                request.putLong("MemberKey", SessionState.getMemberKey());
                request.putString("Language", "ko");
                request.putLong("NoticePopupVersion", serverVersions.noticePopupVersion);
                request.putInt("Tag", tag);
                sendRequest(6200, request.toJsonString());
            }
        }
    }

    private void applyLinkChanges(JsonParser parser) {
        final long cVer = parser.getLong("CurrentVersion");
        parser.getLong("LastVersion");
        JsonParser insertObj = parser.getArray("Insert");
        ArrayList<LinkData> links = new ArrayList<>();
        for (int i = 0; i < insertObj.getArrayLength(); i++) {
            JsonParser item = insertObj.getObjectAt(i);
            long lKey = item.getLong("LinkKey");
            int pos = item.getInt("Position");
            String title = item.getString("Title");
            String url = item.getString("Url");
            String display = item.getString("DisplayUrl");
            LinkData l = new LinkData();
            l.setLinkKey(lKey);
            l.setTitle(title);
            l.setUrl(url);
            l.setDisplayTitle(display);
            l.setPosition(pos);
            links.add(l);
        }
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.saveLinks(links)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.setLinkVersion(cVer);
        }
        EventBus.getDefault().post(new UnreadCountEvent(1L));
    }

    private void applyNoticeRemoval(JsonParser parser) {
        long kVal = parser.getLong("NoticeKey");
        long sVer = parser.getLong("NoticeVersion");
        // The stored version moves forward only when the local delete succeeds. Otherwise a false
        // result is posted and the contacts list is left as it was.
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.deleteNotice(kVal)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.setNoticeVersion(sVer);
            localVersions.noticeVersion = sVer;
            ArrayList<MailSummary> summaries = new ArrayList<>(SessionState.getContacts());
            if (summaries.size() > 0) {
                int idx = 0;
                // If the key is not found, idx ends up equal to the size, and neither removal
                // branch below runs.
                while (idx < summaries.size()) {
                    if (kVal == summaries.get(idx).getId()) {
                        break;
                    }
                    idx++;
                }
                // remove the notice, and its date header when no other item is left under it
                if (idx == summaries.size() - 1) {
                    if (summaries.get(idx - 1).getType() == ViewItemType.DATE) {
                        // Removing idx before idx - 1 keeps idx - 1 pointing at the header while
                        // it is removed.
                        summaries.remove(idx);
                        summaries.remove(idx - 1);
                    } else {
                        summaries.remove(idx);
                    }
                } else if (idx < summaries.size()) {
                    // A date header both before and after the notice means the notice is the only
                    // entry for that date.
                    if (
                            summaries.get(idx - 1).getType() == ViewItemType.DATE
                                    && summaries.get(idx + 1).getType() == ViewItemType.DATE
                    ) {
                        summaries.remove(idx);
                        summaries.remove(idx - 1);
                    } else {
                        summaries.remove(idx);
                    }
                }
                SessionState.setContacts(summaries);
            }
            // The 6002 request is sent only while the unread count stored by applyUnreadCount is
            // above zero.
            if (SessionState.getPageIndex() > 0) {
                JsonWriter request = new JsonWriter();
                request.putLong("CompanyKey", SessionState.getCompanyKey());
                request.putLong("MemberKey", SessionState.getMemberKey());
                sendRequest(6002, request.toJsonString());
            }
            EventBus.getDefault().post(new UnreadCountEvent(1L));
        } else {
            EventBus.getDefault().post(new BooleanResultEvent(false));
        }
    }

    /**
     * Emoticons come first, then organization group, member, rank, role and relation, then MyList.
     * Only the first area that is behind is requested in each call. Once everything is current,
     * the collected keys are applied, the caches are reloaded and the follow-up requests are sent.
     */
    private void syncOrganizationAndLists(int tag) {
        String type = "";
        String key = "";
        long ver = 0;
        boolean requestNeeded = true;
        if (serverVersions.emoticonVersion > localVersions.emoticonVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putLong("EmoticonVersion", localVersions.emoticonVersion);
            // This request always sends Tag 0, whatever tag was passed in.
            request.putInt("Tag", 0);
            sendRequest(2302, request.toJsonString());
            return;
        } else if (serverVersions.groupVersion > localVersions.groupVersion) {
            type = "Group";
            key = "OrganizationGroupVersion";
            ver = localVersions.groupVersion;
        } else if (serverVersions.memberVersion > localVersions.memberVersion) {
            type = "Member";
            key = "OrganizationMemberVersion";
            ver = localVersions.memberVersion;
        } else if (serverVersions.rankVersion > localVersions.rankVersion) {
            type = "Rank";
            key = "OrganizationRankVersion";
            ver = localVersions.rankVersion;
        } else if (serverVersions.roleVersion > localVersions.roleVersion) {
            type = "Role";
            key = "OrganizationRoleVersion";
            ver = localVersions.roleVersion;
        } else if (serverVersions.relationVersion > localVersions.relationVersion) {
            type = "Relation";
            key = "OrganizationRelationVersion";
            ver = localVersions.relationVersion;
        } else {
            requestNeeded = false;
        }
        LogHelper.logDebug("조직도 동기화 여부 :: " + requestNeeded);
        if (requestNeeded) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putString("Type", type);
            request.putLong(key, ver);
            request.putInt("Count", 100);
            request.putInt("Tag", tag);
            sendRequest(2000, request.toJsonString());
            return;
        } else if (serverVersions.myListVersion > localVersions.myListVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putString("Type", "MyList");
            request.putLong("MyListVersion", localVersions.myListVersion);
            request.putInt("Count", 100);
            request.putInt("Tag", tag);
            sendRequest(2100, request.toJsonString());
            return;
        } else {
            // The keys go to storage before the lists are cleared and before the caches reload.
            // Clearing them stops a later round from applying them again.
            com.pelvomex.officemessenger.projectlib.ChatHelper.applyPendingKeys(pendingKeys);
            com.pelvomex.officemessenger.projectlib.ChatHelper.deleteGroupKeys(deletedGroupKeys);
            com.pelvomex.officemessenger.projectlib.ChatHelper.deleteMemberKeys(deletedMemberKeys);
            com.pelvomex.officemessenger.projectlib.ChatHelper.deleteRankKeys(deletedRankKeys);
            com.pelvomex.officemessenger.projectlib.ChatHelper.deleteRoleKeys(deletedKeys);
            pendingKeys.clear();
            deletedGroupKeys.clear();
            deletedMemberKeys.clear();
            deletedRankKeys.clear();
            deletedKeys.clear();

            // The caches are reloaded only after the deletions above, so they do not hold removed
            // entries.
            ProjectCache.reloadMembers();
            ProjectCache.reloadAll();

            EventBus.getDefault().post(new MessageEvent());

            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getCompanyKey());
            request.putLong("MemberKey", SessionState.getMemberKey());
            request.putInt("CurrentKey", 0);
            request.putInt("Count", 100);
            sendRequest(2900, request.toJsonString());

            JsonWriter imageReq = new JsonWriter();
            imageReq.putLong("CompanyKey", SessionState.getCompanyKey());
            imageReq.putLong("MemberKey", SessionState.getMemberKey());
            imageReq.putLong("MemberProfileImageVersion", localVersions.memberProfileImageVersion);
            imageReq.putInt("Count", 100);
            imageReq.putInt("Tag", 0);
            sendRequest(2200, imageReq.toJsonString());

            JsonWriter sessionReq = new JsonWriter();
            sessionReq.putLong("CompanyKey", SessionState.getCompanyKey());
            sessionReq.putLong("MemberKey", SessionState.getMemberKey());
            sessionReq.putInt("Tag", 0);
            sendRequest(2201, sessionReq.toJsonString());

            // Only tag 0 continues to syncVersions. Other tags stop after the three requests
            // above.
            if (tag == 0) {
                syncVersions(tag);
            }
        }
    }

    public void requestSearch(MessageSearch param) {
        JsonWriter writer = new JsonWriter();
        writer.putLong("CompanyKey", SessionState.getCompanyKey());
        writer.putLong("MemberKey", SessionState.getMemberKey());
        writer.putInt("Count", 20);
        // The type is "Low" only when a file key above zero is given, and "Last" otherwise.
        String type = (param.getFileKey() > 0) ? "Low" : "Last";
        writer.putString("Type", type);
        writer.putString("SearchText", param.getSearchText());
        writer.putString("Filter", param.getFilter());
        writer.putLong("FileKey", param.getFileKey());

        JsonWriter arrWriter = new JsonWriter();
        // A null member list still sends an empty SendMembers array.
        if (param.getSendMembers() != null) {
            for (Long key : param.getSendMembers()) {
                arrWriter.addLong(key);
            }
        }
        writer.putJsonArray("SendMembers", arrWriter.getJsonArray());

        sendRequest(7011, writer.toJsonString());
    }

    /**
     * Type is "Low" when a positive file key is given and "Last" otherwise. FileKey is sent either
     * way, including 0.
     */
    public void requestMessageSearch(MessageSearch search) {
        JsonWriter w = new JsonWriter();
        // Every request in this class starts with these two keys from SessionState. List requests
        // ask for pages of 20.
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", search.getFileKey() > 0 ? "Low" : "Last");
        w.putString("SearchText", search.getSearchText());
        w.putString("Filter", search.getFilter());
        w.putLong("FileKey", search.getFileKey());

        JsonWriter arr = new JsonWriter();
        // ReceiveMembers is always sent; a null member list yields an empty array.
        if (search.getSendMembers() != null) {
            for (Long l : search.getSendMembers()) {
                arr.addLong(l);
            }
        }
        w.putJsonArray("ReceiveMembers", arr.getJsonArray());

        sendRequest(7009, w.toJsonString());
    }

    public void requestMessageInfo(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("MessageKey", messageKey);

        sendRequest(4106, w.toJsonString());
    }

    public void requestMessageDetail(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("MessageKey", messageKey);

        sendRequest(4105, w.toJsonString());
    }

    /**
     * Uses protocol 4009, as requestMessagesByDirection does. This one asks for the last 20 with
     * filter All.
     */
    public void requestRecentMessages() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("Filter", MessageFilter.All.toString());

        sendRequest(4009, w.toJsonString());
    }

    public void requestMessagesByDirection(long messageKey, String direction) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(4004, w.toJsonString());
    }

    public void requestMessagesFrom(long messageKey, String direction) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("NoteKey", noteKey);

        sendRequest(5103, w.toJsonString());
    }

    public void requestNoteList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(5001, w.toJsonString());
    }

    public void requestNoteSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("SearchText", searchText);

        sendRequest(5002, w.toJsonString());
    }

    public void requestNoticeSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putString("SearchText", searchText);

        sendRequest(6104, w.toJsonString());
    }

    public void requestNoticeRead(long noticeKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("NoticeKey", noticeKey);

        sendRequest(6103, w.toJsonString());
    }

    public void requestNoticeList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(6003, w.toJsonString());
    }

    public void requestNoticeListSearch(String searchText) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");
        w.putString("SearchText", searchText);

        sendRequest(6004, w.toJsonString());
    }

    public void requestReceivedList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(7005, w.toJsonString());
    }

    public void requestMessageRecall(long messageKey) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("MessageKey", messageKey);

        sendRequest(4204, w.toJsonString());
    }

    public void requestSendDateTag(long sendDate, int tag) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("SendDate", sendDate);
        w.putInt("Tag", tag);

        sendRequest(4200, w.toJsonString());
    }

    public void requestSentList() {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putInt("Count", 20);
        w.putString("Type", "Last");

        sendRequest(7003, w.toJsonString());
    }

    public void requestRoomCreate(String roomName) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));

        sendRequest(9001, w.toJsonString());
    }

    public void requestProfileUpdate(String stateMessage, String telephone, String mobilePhone) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        // Email is not a parameter. It is read from the ProjectCache entry for getMemberKey.
        w.putString("Email", ProjectCache.getMember(SessionState.getMemberKey()).getEmail());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());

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
            ByteBuf eb = codec.encryptWithDefaultKey(packet.getData());
            connection.send(eb);
        } else if (protocol == 1002) {
            JsonWriter w = new JsonWriter();
            w.putString("CompanyCode", SessionState.getCompanyCode());
            w.putString("MemberID", SessionState.getMemberId());
            w.putString("Password", SessionState.getPasswordHash());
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
            ByteBuf eb = codec.encryptWithSession(packet.getData());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("MessageKey", messageKey);

        sendRequest(4102, w.toJsonString());
    }

    public void requestChatAttachment(long roomKey, long chatKey, boolean attachFile) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());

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
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("RoomKey", roomKey);
        w.putLong("ChatKey", chatKey);

        sendRequest(3212, w.toJsonString());
    }

    public void requestMessageAttachUpdate(long messageKey, boolean attachFile) {
        JsonWriter w = new JsonWriter();
        w.putLong("CompanyKey", SessionState.getCompanyKey());
        w.putLong("MemberKey", SessionState.getMemberKey());
        w.putLong("MessageKey", messageKey);
        w.putBoolean("AttachFile", attachFile);

        sendRequest(4103, w.toJsonString());
    }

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

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putLong("MessageKey", memberKey);
    in.putBoolean("Check", bool);

    this.sendRequest(4301, in.toJsonString());
  }

  public void setMessageChecked(long memberKey, boolean bool) {
    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putLong("MessageKey", memberKey);
    in.putBoolean("Check", bool);

    this.sendRequest(4300, in.toJsonString());
  }

  /**
   * Asks for 20 messages relative to memberKey, sent as MessageKey, in the given direction.
   */
  public void requestMessageList(long memberKey, String paramString) {
    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putInt("Count", 20);

    in.putString("Type", "Direction");
    in.putString("Direction", paramString);
    in.putLong("MessageKey", memberKey);

    this.sendRequest(4008, in.toJsonString());
  }

  public void updateDnd() {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    // DnD comes from isDnd() and DnDIM from isDndIm().
    in.putBoolean("DnD", SessionState.isDnd());
    in.putBoolean("DnDIM", SessionState.isDndIm());

    this.sendRequest(8400, in.toJsonString());
  }

  /**
   * Same body as requestFileListDirected; only the code differs (7003 here, 7005 there).
   */
  public void requestFileHistory(long memberKey, String paramString) {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putInt("Count", 20);
    in.putString("Type", "Direction");
    in.putString("Direction", paramString);
    in.putLong("FileKey", memberKey);

    this.sendRequest(7003, in.toJsonString());

  }

  public void requestFileListDirected(long memberKey, String paramString) {

    JsonWriter in = new JsonWriter();

    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putInt("Count", 20);

    in.putString("Type", "Direction");

    in.putString("Direction", paramString);
    in.putLong("FileKey", memberKey);

    this.sendRequest(7005, in.toJsonString());

  }

  public void requestFileInfo(Long fileKey) {
    JsonWriter in = new JsonWriter();
    in.putLong("CompanyKey", SessionState.getCompanyKey());
    in.putLong("MemberKey", SessionState.getMemberKey());
    in.putLong("FileKey", fileKey);
    this.sendRequest(10030, in.toJsonString());
  }

  public void createRoomWithMembers(int paramInt1, int paramInt2,
                                           ArrayList<Long> paramArrayList) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putLong("RoomKey", roomKey);

    this.sendRequest(3105, jsonWriterIn.toJsonString());
  }

  public void setRoomNotification(long roomKey, boolean noti) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putLong("RoomKey", roomKey);
    jsonWriterIn.putBoolean("Noti", noti);

    this.sendRequest(3103, jsonWriterIn.toJsonString());
  }

  public void requestNotice(long noticeKey) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
    jw.putLong("NoticeKey", noticeKey);
    this.sendRequest(6101, jw.toJsonString());
  }

  public void unregisterDevice(String paramString1, String paramString2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putLong("RoomKey", memberKey);
    jsonWriterIn.putString("RoomName", paramString);
    this.sendRequest(3104, jsonWriterIn.toJsonString());
  }

  public void setPresenceState(PresenceStatus paramPresenceStatus) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
    // The enum constant's name() is what goes out, so renaming a PresenceStatus constant changes
    // the value the server receives.
    temp0.putString("State", paramPresenceStatus.name());

    this.sendRequest(8201, temp0.toJsonString());
  }

  public void requestDeviceList() {
    JsonWriter temp0 = new JsonWriter();
    long comp = SessionState.getCompanyKey();
    long mem = SessionState.getMemberKey();
    temp0.putLong("CompanyKey", comp);
    temp0.putLong("MemberKey", mem);
    this.sendRequest(8300, temp0.toJsonString());
  }

  public void requestMessageRestore(long memberKey) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
    temp0.putLong("MessageKey", memberKey);
    this.sendRequest(4202, temp0.toJsonString());
  }

  public void searchNotes(long memberKey, String paramString1, String paramString2) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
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

    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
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

  /** Notes asked for per page (5001, 5002). */
  private static final int NOTE_PAGE = 20;
  /** The last note list or search page was full, so an older one may follow; a shorter page is the last. */
  private boolean notePagesLeft;

  public boolean hasMoreNotes() {
    return notePagesLeft;
  }

  public void requestNoteList(long memberKey, String paramString) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
    temp0.putInt("Count", 20);
    temp0.putString("Type", "Direction");

    temp0.putString("Direction", paramString);
    temp0.putLong("NoteKey", memberKey);

    this.sendRequest(5001, temp0.toJsonString());
  }

  public void requestNoticeList(long memberKey, String paramString) {
    JsonWriter temp0 = new JsonWriter();
    temp0.putLong("CompanyKey", SessionState.getCompanyKey());
    temp0.putLong("MemberKey", SessionState.getMemberKey());
    temp0.putInt("Count", 20);
    temp0.putString("Type", "Direction");

    temp0.putString("Direction", paramString);
    temp0.putLong("NoticeKey", memberKey);

    this.sendRequest(6003, temp0.toJsonString());
  }

  public void searchNoticeList(long memberKey, String paramString1,
                               String paramString2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putInt("Count", 20);
    jsonWriterIn.putString("Type", "Direction");
    jsonWriterIn.putString("Direction", paramString1);
    jsonWriterIn.putLong("NoticeKey", memberKey);
    jsonWriterIn.putString("SearchText", paramString2);

    this.sendRequest(6004, jsonWriterIn.toJsonString());
  }

  public void registerDevice() {
    long comp = SessionState.getCompanyKey();
    long member = SessionState.getMemberKey();
    // With either key still 0 the method returns silently and nothing is sent.
    if (comp == 0 || member == 0) {
      return;
    }
    NotificationSettings oSettings = ChatHelper.getNotificationSettings();

    JsonWriter jw = new JsonWriter();
    jw.putLong("CompanyKey", comp);
    jw.putLong("MemberKey", member);
    // Device is the enum name, so renaming Platform.Android changes the value sent.
    jw.putString("Device", Platform.Android.name());
    // FirebaseInstanceId.getToken() returns null until a token has been issued, in which case
    // Token carries null.
    jw.putString("Token", FirebaseInstanceId.getInstance().getToken());
    jw.putString("ClientUUID", AndroidUtils.getDeviceId(OMMan.getAppContext()));

      jw.putBoolean("Noti", oSettings.isSound());
      jw.putBoolean("Chat", oSettings.isVibration());
      jw.putBoolean("Message", oSettings.isPopup());

      jw.putBoolean("Notice", oSettings.isLed());
      jw.putBoolean("MessageRead", oSettings.isBanner());
      jw.putBoolean("Sound", oSettings.isPreview());

      jw.putBoolean("Vibrate", oSettings.isAlert());
      jw.putBoolean("NotiPopup", oSettings.isReply());

      jw.putInt("NotiType", oSettings.getMode());


      this.sendRequest(8100, jw.toJsonString());
  }

  public void requestRoomChat(long memberKey, long paramLong2) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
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

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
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

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
    jw.putInt("Count", 20);

    jw.putString("Type", "Last");

    jw.putLong("RoomKey", memberKey);

    this.sendRequest(3202, jw.toJsonString());
  }

  public void addRoomMembers(long roomKey, ArrayList<Long> paramArrayList) {

    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());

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
    long comp = SessionState.getCompanyKey();
    long member = SessionState.getMemberKey();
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

  public void sendMessage(MessageSendData oMessageRegister) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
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
  public void sendMessageWithDate(MessageSendData oMessageRegister) {
    JsonWriter jw = new JsonWriter();

    jw.putLong("CompanyKey", SessionState.getCompanyKey());
    jw.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());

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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putLong("MessageKey", paramLong);

    this.sendRequest(4203, jsonWriterIn.toJsonString());
  }

  /**
   * Same pairing rule as deleteNotes: each MessageKey takes the AttachFile flag at the same index,
   * and paramList2 must not be shorter than paramList.
   */
  public void deleteMessages(List<Long> paramList, List<Boolean> paramList2) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());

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

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());

    // Spaces become underscores as in createRoom. renameChatRoom sends its name unchanged.
    jsonWriterIn.putString("RoomName", paramString.replaceAll(" ", "_"));

    jsonWriterIn.putLong("RoomKey", paramLong);

    this.sendRequest(10011, jsonWriterIn.toJsonString());
  }

  public void leaveRoom(long roomKey) {
    JsonWriter jsonWriterIn = new JsonWriter();

    jsonWriterIn.putLong("CompanyKey", SessionState.getCompanyKey());
    jsonWriterIn.putLong("MemberKey", SessionState.getMemberKey());
    jsonWriterIn.putLong("RoomKey", roomKey);

    jsonWriterIn.putInt("LogType", 11);

    this.sendRequest(3102, jsonWriterIn.toJsonString());
  }
}
