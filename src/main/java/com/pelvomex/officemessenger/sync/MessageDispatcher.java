/*
 * Singleton front end that turns UI requests into calls on one SyncTask, the network session
 * running on this class's executor. Nearly every public method forwards its arguments to a single
 * task method and does nothing while no task exists, so calls made before startSession are
 * dropped, not queued. The dispatcher's method names often differ from the task methods they call,
 * so go by the call. startSession creates and submits the task. scheduleHandlerReset arms a cancel
 * of that task two seconds later, cancelPendingReset or startSession disarms it, and release arms
 * it and forgets the singleton.
 */
package com.pelvomex.officemessenger.sync;

import android.os.Handler;
import android.os.Message;

import com.pelvomex.officemessenger.constants.MessageQuery;
import com.pelvomex.officemessenger.constants.MessageSearch;
import com.pelvomex.officemessenger.constants.MessageSendData;
import com.pelvomex.officemessenger.constants.PresenceStatus;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MessageDispatcher {
    /**
     * Set back to null by release, so the next getInstance builds a new dispatcher with its own
     * handler and executor.
     */
    private static MessageDispatcher instance;
    /**
     * The current session task. It stays null until startSession first runs, and startSession
     * replaces it only when it does not report itself connected.
     */
    private SyncTask listener = null;
    /**
     * startSession replaces this pool with a single-thread executor before submitting a task, so
     * each SyncTask runs on an executor of its own.
     */
    private ExecutorService executor = new ThreadPoolExecutor(2, 2, 120, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * This Handler constructor binds to the Looper of the thread that builds the dispatcher, so
     * the first getInstance call decides which thread delivers the delayed cancel. Any message
     * cancels the current task. Returning false also lets Handler.handleMessage run, and it does
     * nothing here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener == null) return false;
            listener.cancel();
            return false;
        }
    });

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void requestReadStatus(long messageId) {
        if (listener == null) return;
        listener.requestMessageInfo(messageId);
    }

    public void requestMessage(long messageId) {
        if (listener == null) return;
        listener.requestMessageDetail(messageId);
    }

    public void refreshReceiveList() {
        if (listener == null) return;
        listener.requestRecentMessages();
    }

    public void requestReceiveList(long messageId, String direction) {
        if (listener == null) return;
        listener.requestMessagesByDirection(messageId, direction);
    }

    public void searchReceiveList(MessageQuery query) {
        if (listener == null) return;
        listener.requestFilteredMessages(query);
    }

    public void requestReserveList() {
        if (listener == null) return;
        listener.requestLastMessages();
    }

    public void refreshSendList() {
        if (listener == null) return;
        listener.requestLatestMessages();
    }

    public void requestSendList(long messageId, String type) {
        if (listener == null) return;
        listener.requestMessagesFrom(messageId, type);
    }

    public void searchSendList(MessageQuery query) {
        if (listener == null) return;
        listener.requestMessageSearchByMembers(query);
    }

    public void requestMyNote(long id) {
        if (listener == null) return;
        listener.requestNoteDelete(id);
    }

    public void refreshMyNotes() {
        if (listener == null) return;
        listener.requestNoteList();
    }

    public void refreshSearch(String keyword) {
        if (listener == null) return;
        listener.requestNoteSearch(keyword);
    }

    public void requestNoticeSearch(String keyword) {
        if (listener == null) return;
        // The notice search is sent only while the session's page index is above zero; at zero the
        // request is dropped.
        if (SessionState.getPageIndex() > 0) {
            listener.requestNoticeSearch(keyword);
        }
    }

    public void markRead(long id) {
        if (listener == null) return;
        // 6101: its reply (NoticeKey, NoticeReadVersion) is the one SyncTask handles as a read mark
        listener.requestNotice(id);
    }

    public void requestNoticeList() {
        if (listener == null) return;
        listener.requestNoticeList();
    }

    public void requestNoticeListSearch(String keyword) {
        if (listener == null) return;
        listener.requestNoticeListSearch(keyword);
    }

    public void requestReserveMessage(long messageId) {
        if (listener == null) return;
        listener.requestMessageRecall(messageId);
    }

    public void checkReserveTime(long lastId, int direction) {
        if (listener == null) return;
        listener.requestSendDateTag(lastId, direction);
    }

    public void requestSentList() {
        if (listener == null) return;
        listener.requestSentList();
    }

    public void joinVideoCall(String roomName) {
        if (listener == null) return;
        listener.requestRoomCreate(roomName);
    }

    /**
     * False when there is no task; otherwise the task's own answer.
     */
    public boolean isConnected() {
        return (listener != null) && listener.isConnected();
    }

    /**
     * Whether the note list MyNoteAct pages has an older page left: the last 5001/5002 reply was a
     * full page. False while no session exists.
     */
    public boolean hasMore() {
        return (listener != null) && listener.hasMoreNotes();
    }

    public void updateProfile(String url, String userId, String name) {
        if (listener == null) return;
        listener.requestProfileUpdate(url, userId, name);
    }

    public void deleteProfilePhoto() {
        if (listener == null) return;
        // Only asks the task for user info; no request that names a photo is sent from here.
        listener.requestUserInfo();
    }

    /**
     * Sent only while unread messages are left (the count the message lists keep with setPageSize).
     */
    public void readAll(MessageQuery query) {
        if (listener == null) return;
        if (SessionState.getPageSize() > 0) {
            listener.requestMessageReadList(query);
        }
    }

    public void sendReadConfirm(long userId) {
        if (listener == null) return;
        listener.requestMessageRead(userId);
    }

    public void deleteReceiveMessages(List<Long> messageIds, List<Boolean> flags) {
        if (listener == null) return;
        listener.requestMessageDeleteBatch(messageIds, flags);
    }

    public void startSession() {
        // Disarms any pending delayed cancel first, so it cannot hit the task that is kept or
        // created below.
        cancelPendingReset();

        // A connected task is kept, so repeated calls while connected do nothing beyond the disarm
        // above.
        if (listener != null && listener.isConnected()) return;

        // shutdownNow interrupts whatever the old executor is running. The call is skipped only
        // when that executor is already shut down but still terminating.
        if (!executor.isShutdown() || executor.isTerminated()) {
            executor.shutdownNow();
        }

        // Each session gets a fresh single-thread executor and task. Host and port come from
        // SessionState and are set before submit, so the task holds them when it starts on the
        // executor thread.
        executor = Executors.newSingleThreadExecutor();
        listener = new SyncTask();
        listener.setConnectionInfo(SessionState.getChatServerHost(), SessionState.getChatServerPort());
        executor.submit(listener);
    }

    public void recallMessage(long messageId, boolean isUpdate) {
        if (listener == null) return;
        listener.requestMessageAttachUpdate(messageId, isUpdate);
    }

    public void deleteMessage(long left, long right, boolean includeMedia) {
        if (listener == null) return;
        listener.requestChatAttachment(left, right, includeMedia);
    }

    public void sendMessage(MessageSendData payload) {
        if (listener == null) return;
        listener.sendMessage(payload);
    }

    /**
     * Restarts the countdown: any pending cancel is removed, then message 0 is posted for 2000 ms
     * later. For example, calls at t=0 and t=1500 ms cancel the task at t=3500 ms, not at t=2000.
     */
    public void scheduleHandlerReset() {
        cancelPendingReset();
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * messageIds and readFlags are parallel lists that this method shrinks in place, so the
     * caller's lists change. An empty id list returns before any request is sent.
     */
    public void removeAcceptedIds(List<Long> messageIds, List<Boolean> readFlags) {
        if (listener == null) return;
        if (messageIds.size() == 0) return;
        // Walks backwards so that removing entry i never shifts an entry not yet visited. An id
        // found among SessionState's starred items gets its own requestMessageDelete and is
        // removed from both lists at the same index. For example, ids [10, 20, 30] with 20 starred
        // send one single delete for 20 and leave [10, 30].
        for (int i = messageIds.size() - 1; i >= 0; i--) {
            long messageId = messageIds.get(i);
            for (int j = 0; j < SessionState.getStarredItems().size(); j++) {
                MessageView item = SessionState.getStarredItems().get(j);
                long key = item.getMessageKey();
                if (messageId == key) {
                    listener.requestMessageDelete(key);
                    messageIds.remove(i);
                    readFlags.remove(i);
                    break;
                }
            }
        }
        // The remaining ids go as one batch, even when every id was starred and both lists are now
        // empty.
        listener.deleteMessages(messageIds, readFlags);
    }

    public void updateLastRead(long targetId, long groupId) {
        if (listener == null) return;
        listener.requestChatRemove(targetId, groupId);
    }

    public void sendNotiSettings() {
        if (listener == null) return;
        listener.registerDevice();
    }

    /**
     * Removes only messages with what 0, the code that scheduleHandlerReset posts.
     */
    public void cancelPendingReset() {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    /**
     * True while the cancel posted by scheduleHandlerReset is still waiting (BaseActivity reads it).
     */
    public boolean isResetPending() {
        return handler.hasMessages(0);
    }

    public void deleteNotesOnServer(List<Long> noteIds, List<Boolean> readFlags) {
        if (listener == null) return;
        listener.deleteNotes(noteIds, readFlags);
    }

    public void sendGroupMessage(int roomType, int flagValue, ArrayList<Long> memberIds, int logType,
                            String message, long senderId, long chatId) {
        if (listener == null) return;
        listener.sendChatLog(roomType, flagValue, memberIds, logType, message, senderId, chatId);
    }

    public void sendMyNote(String recipients, String subject, ArrayList<Long> groupList, int role) {
        if (listener == null) return;
        listener.sendNote(recipients, subject, groupList, role);
    }

    public void addReceivers(long roomId, ArrayList<Long> recipients) {
        if (listener == null) return;
        listener.addRoomMembers(roomId, recipients);
    }

    public void modifyNote(long noteId, String subject, String recipients,
                                   ArrayList<Long> groupList, int role) {
        if (listener == null) return;
        listener.sendNoteWithDelete(noteId, subject, recipients, groupList, role);
    }

    public void setNotification(long roomId, boolean isEnabled) {
        if (listener == null) return;
        listener.setRoomNotification(roomId, isEnabled);
    }

    public void setPresenceState(PresenceStatus status) {
        if (listener == null) return;
        listener.setPresenceState(status);
    }

    public void leaveRoom(long roomId) {
        if (listener == null) return;
        listener.leaveRoom(roomId);
    }

    public void fetchNotice(long noticeId) {
        if (listener == null) return;
        // 6103: its reply is the notice itself, which SyncTask stores for NoticeViewAct
        listener.requestNoticeRead(noticeId);
    }

    public void sendRoomMessage(long roomId, String subject, int roomType,
                             long jobType, long uploadType) {
        if (listener == null) return;
        listener.sendRoomChat(roomId, subject, roomType, jobType, uploadType);
    }

    /**
     * Arms the delayed cancel and forgets the singleton. The handler still belongs to this
     * dispatcher, so a new instance's startSession cannot disarm it. The current task is cancelled
     * two seconds later unless cancelPendingReset is called on this same object first.
     */
    public void release() {
        scheduleHandlerReset();
        instance = null;
    }

    public void updatePushSetting(long roomId, boolean isEnabled) {
        if (listener == null) return;
        listener.updatePushSetting(roomId, isEnabled);
    }

    public void updateRoomTitle(String newName, long roomId) {
        if (listener == null) return;
        listener.renameRoom(newName, roomId);
    }

    public void requestDevices() {
        if (listener == null) return;
        listener.requestDeviceList();
    }

    public void requestVideoRoom(String roomName, ArrayList<String> members) {
        if (listener == null) return;
        listener.createRoom(roomName, members);
    }

    public void removeDevice(String userId, String deviceId) {
        if (listener == null) return;
        listener.unregisterDevice(userId, deviceId);
    }

    public void deleteReserveMessage(long messageId) {
        if (listener == null) return;
        listener.requestMessageDelete(messageId);
    }

    public void loadReceived(long messageId, String direction) {
        if (listener == null) return;
        listener.requestFileListDirected(messageId, direction);
    }

    public void sendReserveMessage(MessageSendData payload) {
        if (listener == null) return;
        listener.sendMessageWithDate(payload);
    }

    public void loadSent(long roomId, String keyword) {
        if (listener == null) return;
        listener.requestFileHistory(roomId, keyword);
    }

    public void sendReserveMessageNow(long messageId) {
        if (listener == null) return;
        listener.requestMessageRestore(messageId);
    }

    public void requestStarredList(long lastId, String direction) {
        if (listener == null) return;
        listener.requestMessageList(lastId, direction);
    }

    public void updateRoomName(long chatId, String roomName) {
        if (listener == null) return;
        listener.renameChatRoom(chatId, roomName);
    }

    public void requestMyNotes(long fileId, String query) {
        if (listener == null) return;
        listener.requestNoteList(fileId, query);
    }

    public void resetRoomPhoto(long roomId) {
        if (listener == null) return;
        listener.exitRoom(roomId);
    }

    public void requestSearchNotes(long lastId, String direction, String keyword) {
        if (listener == null) return;
        listener.searchNotes(lastId, direction, keyword);
    }

    public void requestSecretRoom(int roomType, int memberCount, ArrayList<Long> members) {
        if (listener == null) return;
        listener.createRoomWithMembers(roomType, memberCount, members);
    }

    public void requestNoticeList(long lastId, String direction) {
        if (listener == null) return;
        listener.requestNoticeList(lastId, direction);
    }

    public void updateSettings() {
        if (listener == null) return;
        listener.updateDnd();
    }

    public void searchNoticeList(long lastId, String direction, String keyword) {
        if (listener == null) return;
        listener.searchNoticeList(lastId, direction, keyword);
    }

    public void setReceiveBookmark(long targetId, boolean isStarred) {
        if (listener == null) return;
        listener.setMessageStarred(targetId, isStarred);
    }

    public void requestRoomChat(long lastId, long groupId) {
        if (listener == null) return;
        listener.requestRoomChat(lastId, groupId);
    }

    public void setSendBookmark(long targetId, boolean checked) {
        if (listener == null) return;
        listener.setMessageChecked(targetId, checked);
    }

    public void requestLastChats(long roomId) {
        if (listener == null) return;
        listener.requestLastChats(roomId);
    }

    public void requestMessages(long messageId, long chatId, String direction) {
        if (listener == null) return;
        listener.requestChatsByDirection(messageId, chatId, direction);
    }

    public void requestPreview(Long messageId) {
        if (listener == null) return;
        listener.requestFileInfo(messageId);
    }

    public void requestClientRegistration() {
        if (listener == null) return;
        listener.requestClientRegistration();
    }

    public void searchReceived(MessageSearch payload) {
        if (listener == null) return;
        listener.requestSearch(payload);
    }

    public void searchSent(MessageSearch payload) {
        if (listener == null) return;
        listener.requestMessageSearch(payload);
    }
}
