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

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Each on... handler reads one JSON reply, updates cached or session state, and reports the result
 * as EventBus events.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String className = SyncTask.class.getName();
    private final CryptoHelper codec = new CryptoHelper();
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    private final VersionData serverVersions = new VersionData();
    private final VersionData localVersions = new VersionData();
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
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
        option.setNoticeKey(noticeKey);
        option.setTitle(subject);
        option.setContents(content);
        option.setAttachFile(hasAttachment);
        // The date is stored as sent, without the milliseconds scaling used when building list
        // entries.
        option.setCreateDate(createDate);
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
                if (group1.get(index - 1).getViewType() == PushType.DATE) {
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
                if (group1.get(index - 1).getViewType() == PushType.DATE &&
                        group1.get(index + 1).getViewType() == PushType.DATE) {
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
                if (group2.get(index - 1).getViewType() == PushType.DATE) {
                    group2.remove(index);
                    group2.remove(index - 1);
                } else {
                    group2.remove(index);
                }
            } else if (index != group2.size()) {
                if (group2.get(index - 1).getViewType() == PushType.DATE &&
                        group2.get(index + 1).getViewType() == PushType.DATE) {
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
                    notice.setViewType(ViewItemType.DATE);
                    tempList.add(notice);
                    lastDate = createDate;
                }
                // Once an item within the last week has been seen, no further DATE headers are
                // added for the rest of this page. The item that trips the check still gets its
                // own header.
                if (ProjectUtil.isWithinLastWeek(createDate)) isLater = false;
            }
            notice = new MailSummary();
            notice.setNoticeKey(noticeKey);
            notice.setTitle(subject);
            notice.setContents(content);
            notice.setAttachFile(hasAttachment);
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
                device.setClientVersion(item.getString("ClientVersion"));
                device.setDevice(item.getString("Device"));
                device.setDeviceModel(item.getString("DeviceModel"));
                device.setDeviceName(item.getString("DeviceName"));
                device.setDeviceVersion(item.getString("DeviceVersion"));
                device.setIp(item.getString("IP"));
                device.setInUse(item.getBoolean("InUse"));
                device.setClientUuid(item.getString("ClientUUID"));
                device.setLanguageCode(item.getString("LanguageCode"));
                device.setLocalIp(item.getString("LocalIP"));
                device.setName(item.getString("Name"));
                device.setUpdateDate(item.getLong("UpdateDate") * 1000L);
                // This key is read in lowercase as "online", unlike the other fields.
                device.setOnline(item.getBoolean("online"));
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
        ChatHelper.setMessageReadVersion(newVersion);
        localVersions.noticeReadVersion = newVersion;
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
                if (noticeKey == groupList.get(i).getNoticeKey()) {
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
        EventBus.getDefault().post(new MemberChangedEvent(SessionState.getCallId()));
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
        ChatHelper.setMessageReadVersion(currentVersion);
        localVersions.noticeReadVersion = currentVersion;
        syncNotice(0);
    }

    private void onDoNotDisturbChanged(JsonParser json) {
        // Missing flags count as off.
        boolean push = json.optBoolean("DnD", false);
        boolean sound = json.optBoolean("DnDIM", false);
        SessionState.setHasData(push);
        SessionState.setInitialized(sound);
        EventBus.getDefault().post(new MemberChangedEvent(SessionState.getCallId()));
    }

    private void onNoticeReceived(JsonParser json) {
        long noticeKey = json.getLong("NoticeKey");
        String subject = json.getString("Title");
        String content = json.getString("Contents");
        boolean hasAttachment = json.getBoolean("AttachFile");
        long createDate = json.getLong("CreateDate");
        long newVersion = json.getLong("NoticeVersion");
        ListItemOption option = new ListItemOption();
        option.setNoticeKey(noticeKey);
        option.setTitle(subject);
        option.setContents(content);
        option.setAttachFile(hasAttachment);
        option.setCreateDate(createDate);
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
            dateNotice.setViewType(ViewItemType.DATE);
            groupList.add(dateNotice);
            MailSummary notice = new MailSummary();
            notice.setNoticeKey(noticeKey);
            notice.setTitle(subject);
            notice.setContents(content);
            notice.setAttachFile(hasAttachment);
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
                    notice.setViewType(ViewItemType.DATE);
                    groupList.add(notice);
                    lastDate = createDate;
                }
                if (ProjectUtil.isWithinLastWeek(createDate)) isLater = false;
            }
            notice = new MailSummary();
            notice.setNoticeKey(noticeKey);
            notice.setTitle(subject);
            notice.setContents(content);
            notice.setAttachFile(hasAttachment);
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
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
}
