package com.pelvomex.officemessenger.sync;

import app.common.JsonParser;
import app.common.JsonWriter;
import app.common.LogHelper;
import app.net.TcpClient;
import com.pelvomex.officemessenger.constants.MessageSearch;
import com.pelvomex.officemessenger.constants.ViewItemType;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteChangedEvent;
import com.pelvomex.officemessenger.projectlib.data.NoteListEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.data.UnreadCountEvent;
import com.pelvomex.officemessenger.projectlib.model.file.RecentFile;
import com.pelvomex.officemessenger.projectlib.model.summary.MailSummary;
import com.pelvomex.officemessenger.projectlib.member.AttachmentOption;
import com.pelvomex.officemessenger.projectlib.member.ItemInfo;
import com.pelvomex.officemessenger.projectlib.member.LinkData;
import com.pelvomex.officemessenger.projectlib.model.member.NoteFile;
import com.pelvomex.officemessenger.projectlib.member.VersionData;
import com.pelvomex.officemessenger.projectlib.model.note.NoteListItem;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

/**
 * Pulls server-side changes into local storage by comparing serverVersions with localVersions.
 * Each sync method sends at most one request per call and then returns, so it must be called again
 * before it moves to the next area. applyNoteChanges does this for notes by calling syncNotes(0)
 * once it has applied a page.
 */
class SyncTask implements Runnable, TcpClient.ConnectionListener {

    private final String logTag = SyncTask.class.getName();
    private final CountDownLatch latch = new CountDownLatch(1);
    private final VersionData serverVersions = new VersionData();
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

    /**
     * The ItemInfo fields carry note data the same way applyNoteChanges uses them: selected means
     * the note has files, readOnly means the contents are compressed, count holds the raw
     * UpdateDate and description holds the contents.
     */
    private void applyNoteDetail(JsonParser parser) {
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
        note.setMemberKey(memberKey);
        note.setDescription(contents);
        note.setSelected(attachFile);
        note.setReadOnly(isCompress);
        note.setName(title);
        note.setCount(updateTime);
        ArrayList<NoteFile> files = new ArrayList<>();
        if (attachFile) {
            JsonParser fileArray = parser.getArray("Files");
            for (int i = 0; i < fileArray.getArrayLength(); i++) {
                JsonParser item = fileArray.getObjectAt(i);
                NoteFile file = new NoteFile();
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
                file.setParentFileKey(parentFileKey);
                file.setMemberKey(memberKey);
                file.setOwnerType("Note");
                file.setOwnerKey(noteKey);
                file.setFileName(fileName);
                file.setFilePath(filePath);
                file.setFileSize(fileSize);
                file.setExtension(extension);
                file.setSendDate(sendDate);
                file.setIsFile(isFile);
                file.setDocPreview(isDocPreview);
                files.add(file);
                // An entry that is not a file sends its own 7001 request, starting at key 0 with a
                // page size of 100.
                if (!isFile) {
                    JsonWriter request = new JsonWriter();
                    request.putLong("CompanyKey", SessionState.getUserId());
                    request.putLong("MemberKey", SessionState.getCallId());
                    request.putLong("FileKey", fileKey);
                    request.putInt("CurrentKey", 0);
                    request.putInt("Count", 100);
                    sendRequest(7001, request.toJsonString());
                }
                // The recent-files cache is only patched when it is already loaded. Otherwise it
                // is left alone so it loads in full later.
                if (SessionState.isRecentFilesLoaded()) {
                    RecentFile recent = new RecentFile();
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
                    recent.setIsFile(isFile);
                    // the new file goes in front of the cached recent files
                    ArrayList<RecentFile> recentFiles = new ArrayList<>();
                    recentFiles.add(recent);
                    recentFiles.addAll(SessionState.getRecentFiles());
                    SessionState.setRecentFiles(recentFiles);
                }
            }
        }
        // If the insert fails, the method returns here. The note list is not patched and no events
        // are posted.
        if (!com.pelvomex.officemessenger.projectlib.ChatHelper.insertNote(note, files)) {
            return;
        }
        if (SessionState.isNoteListLoaded()) {
            NoteListItem dateItem = new NoteListItem();
            ArrayList<NoteListItem> items = new ArrayList<>();
            long date = updateTime * 1000L;
            dateItem.setDate(date);
            dateItem.setType(ViewItemType.DATE);
            items.add(dateItem);
            NoteListItem noteItem = new NoteListItem();
            noteItem.setNoteKey(noteKey);
            noteItem.setMemberKey(memberKey);
            noteItem.setTitle(title);
            noteItem.setAttachFile(attachFile);
            noteItem.setDate(date);
            if (isCompress) {
                noteItem.setContents(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
                noteItem.setPreview(ProjectUtil.stripHtml(ProjectUtil.decompressString(contents)));
            } else {
                noteItem.setContents(ProjectUtil.stripHtml(contents));
                noteItem.setPreview(ProjectUtil.stripHtml(contents));
            }
            items.add(noteItem);
            // This is a copy, so the session list only changes at setNoteList.
            ArrayList<NoteListItem> oldItems = new ArrayList<>(SessionState.getNoteList());
            // drop the old leading date header when it falls on the same day as the new note
            if (items.size() != 0 && oldItems.size() != 0) {
                String lastDate = ChatFormatKt.formatMessageDate(items.get(items.size() - 1).getDate());
                if (ChatFormatKt.formatMessageDate(oldItems.get(0).getDate()).equals(lastDate)) {
                    oldItems.remove(0);
                }
            }
            items.addAll(oldItems);
            SessionState.setNoteList(items);
        }
        EventBus.getDefault().post(new NoteChangedEvent(tag));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
        // Only tag 0 also refreshes the note list view.
        if (tag == 0L) {
            EventBus.getDefault().post(new NoteListEvent());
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putLong("LastMessageKey", localVersions.lastMessageKey);
            request.putInt("Count", 100);
            sendRequest(4000, request.toJsonString());
            return;
        }
        if (serverVersions.messageReadVersion > localVersions.messageReadVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putLong("MessageReadVersion", localVersions.messageReadVersion);
            request.putInt("Count", 100);
            sendRequest(4001, request.toJsonString());
            return;
        }
        if (serverVersions.messageDeleteVersion > localVersions.messageDeleteVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putLong("MessageDeleteVersion", localVersions.messageDeleteVersion);
            request.putInt("Count", 100);
            sendRequest(4002, request.toJsonString());
            return;
        }
        if (serverVersions.messageReceiveDeleteVersion > localVersions.messageReceiveDeleteVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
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
            LinkData l = new LinkData();
            l.setLinkKey(lKey);
            l.setTitle(title);
            l.setPosition(pos);
            l.setUrl(url);
            links.add(l);
        }
        // The version is stored only after the save succeeds, so a failed save is fetched again
        // next time. The count event is posted either way.
        if (com.pelvomex.officemessenger.projectlib.ChatHelper.saveBookmarks(links)) {
            com.pelvomex.officemessenger.projectlib.ChatHelper.setBookmarkVersion(cVer);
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
            note.setMemberKey(mKey);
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putLong("NoteVersion", localVersions.noteVersion);
            request.putInt("Count", 100);
            sendRequest(5000, request.toJsonString());
            SessionState.clearNoteList();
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
            com.pelvomex.officemessenger.projectlib.ChatHelper.setMessageTypeVersion(cVer);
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
                request.putLong("CompanyKey", SessionState.getUserId());
                request.putLong("MemberKey", SessionState.getCallId());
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
                request.putLong("CompanyKey", SessionState.getUserId());
                request.putLong("MemberKey", SessionState.getCallId());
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putString("Type", type);
            request.putLong(key, ver);
            request.putInt("Count", 100);
            request.putInt("Tag", tag);
            sendRequest(2000, request.toJsonString());
            return;
        } else if (serverVersions.myListVersion > localVersions.myListVersion) {
            JsonWriter request = new JsonWriter();
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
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
            com.pelvomex.officemessenger.projectlib.ChatHelper.deleteKeys(deletedKeys);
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
            request.putLong("CompanyKey", SessionState.getUserId());
            request.putLong("MemberKey", SessionState.getCallId());
            request.putInt("CurrentKey", 0);
            request.putInt("Count", 100);
            sendRequest(2900, request.toJsonString());

            JsonWriter imageReq = new JsonWriter();
            imageReq.putLong("CompanyKey", SessionState.getUserId());
            imageReq.putLong("MemberKey", SessionState.getCallId());
            imageReq.putLong("MemberProfileImageVersion", localVersions.memberProfileImageVersion);
            imageReq.putInt("Count", 100);
            imageReq.putInt("Tag", 0);
            sendRequest(2200, imageReq.toJsonString());

            JsonWriter sessionReq = new JsonWriter();
            sessionReq.putLong("CompanyKey", SessionState.getUserId());
            sessionReq.putLong("MemberKey", SessionState.getCallId());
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
        writer.putLong("CompanyKey", SessionState.getUserId());
        writer.putLong("MemberKey", SessionState.getCallId());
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
}
