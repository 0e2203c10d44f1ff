package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.SettingsStore;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.ListRefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.MessagesDeletedEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.FileData;
import com.pelvomex.officemessenger.projectlib.member.Folder;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import app.common.JsonParser;
import app.common.JsonWriter;
import app.net.TcpClient;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.EventExecutorGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

class SyncTask implements Runnable, TcpClient.ConnectionListener {
    private final String tag = SyncTask.class.getName();
    private final CryptoHelper codec = new CryptoHelper();

    private final ArrayList<Long> deletedGroupKeys = new ArrayList<>();
    private final ArrayList<Long> deletedMemberKeys = new ArrayList<>();
    private final ArrayList<Long> deletedKeys = new ArrayList<>();
    private final ArrayList<Long> deletedRankKeys = new ArrayList<>();
    private final ArrayList<Long> pendingKeys = new ArrayList<>();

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
                    fileRequest.putLong("CompanyKey", SessionState.getUserId());
                    fileRequest.putLong("MemberKey", SessionState.getCallId());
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
            displayItem.setType(PushType.lookup.fromCode(messageType));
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
        EventBus.getDefault().post(new MessagesDeletedEvent(Collections.singletonList(messageKey)));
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
        EventBus.getDefault().post(new MessagesDeletedEvent(keysToRemove));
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
            entry.setType(PushType.lookup.fromCode(typeCode));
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
            entry.setType(PushType.lookup.fromCode(typeCode));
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

        SessionState.setUserId(companyKey);
        SessionState.setCallId(memberKey);
        SessionState.setLastSender(endpoint);
        SessionState.stubCount(heartbeat);

        SettingsStore.setCompanyKey(companyKey);
        SettingsStore.setMemberKey(memberKey);

        // ChatHelper.init reads the user and call ids through SessionState, so they must be set
        // above first. NotificationHelper then reads settings that exist only after init.
        ChatHelper.reset();
        ChatHelper.init(OMMan.getAppContext(), SessionState.getUserId(), SessionState.getCallId());
        ChatHelper.setUserName(SessionState.getUserName());
        ChatHelper.setServerAddress(SessionState.getServerAddress());
        ChatHelper.setAuthToken(SessionState.getAuthToken());
        NotificationHelper.setSettings(ChatHelper.getSettings());

        PathConfig.initPaths(OMMan.getAppContext(), SessionState.getUserId());

        // These lists are cleared on every connect, so nothing from an earlier connection carries
        // over.
        pendingKeys.clear();
        deletedGroupKeys.clear();
        deletedMemberKeys.clear();
        deletedRankKeys.clear();
        deletedKeys.clear();
    }
}
