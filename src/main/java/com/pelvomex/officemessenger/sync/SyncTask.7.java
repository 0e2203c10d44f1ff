package com.pelvomex.officemessenger.sync;

import com.pelvomex.officemessenger.constants.PushType;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.data.BooleanResultEvent;
import com.pelvomex.officemessenger.projectlib.data.FileEvent;
import com.pelvomex.officemessenger.projectlib.data.LoadMoreEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageDeletedEvent;
import com.pelvomex.officemessenger.projectlib.data.MessageListEvent;
import com.pelvomex.officemessenger.projectlib.data.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.model.message.MessageView;
import app.common.JsonParser;
import app.net.TcpClient.ConnectionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns sync responses into MessageView lists kept in SessionState, and tells listeners about each
 * change through the default EventBus.
 */
class SyncTask implements Runnable, ConnectionListener {

    private final String TAG = SyncTask.class.getName();

    private final ArrayList<Long> pendingKeys = new ArrayList<>();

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
        if (ChatHelper.removeMessage(messageKey) == false) {
            EventBus.getDefault().post(new BooleanResultEvent(false));
            return;
        }

        List<MessageView> listA = new ArrayList<>(SessionState.getRecentItems());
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
                if (listA.get(i - 1).getType() == PushType.DATE) {
                    listA.remove(i);
                    listA.remove(i - 1);
                } else {
                    listA.remove(i);
                }
            } else if (i < listA.size()) {
                // In the middle, the header goes only when the next item is also a DATE, meaning
                // this message was the only one under its header. For example, deleting A from
                // [DATE, A, DATE, B] leaves [DATE, B].
                if (listA.get(i - 1).getType() == PushType.DATE && listA.get(i + 1).getType() == PushType.DATE) {
                    listA.remove(i);
                    listA.remove(i - 1);
                } else {
                    listA.remove(i);
                }
            }
            SessionState.setRecentItems(listA);
        }

        // Applies the same removal rule as the recent list to the favorite items.
        List<MessageView> listB = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB.size() > 0) {
            int i = 0;
            for (; i < listB.size(); i++) {
                if (messageKey == listB.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB.size() - 1) {
                if (listB.get(i - 1).getType() == PushType.DATE) {
                    listB.remove(i);
                    listB.remove(i - 1);
                } else {
                    listB.remove(i);
                }
            } else if (i < listB.size()) {
                if (listB.get(i - 1).getType() == PushType.DATE && listB.get(i + 1).getType() == PushType.DATE) {
                    listB.remove(i);
                    listB.remove(i - 1);
                } else {
                    listB.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB);
        }
        List<MessageView> listB2 = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB2.size() > 0) {
            int i = 0;
            for (; i < listB2.size(); i++) {
                if (messageKey == listB2.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB2.size() - 1) {
                if (listB2.get(i - 1).getType() == PushType.DATE) {
                    listB2.remove(i);
                    listB2.remove(i - 1);
                } else {
                    listB2.remove(i);
                }
            } else if (i < listB2.size()) {
                if (listB2.get(i - 1).getType() == PushType.DATE && listB2.get(i + 1).getType() == PushType.DATE) {
                    listB2.remove(i);
                    listB2.remove(i - 1);
                } else {
                    listB2.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB2);
        }

        List<MessageView> listB3 = new ArrayList<>(SessionState.getFavoriteItems());
        if (listB3.size() > 0) {
            int i = 0;
            for (; i < listB3.size(); i++) {
                if (messageKey == listB3.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listB3.size() - 1) {
                if (listB3.get(i - 1).getType() == PushType.DATE) {
                    listB3.remove(i);
                    listB3.remove(i - 1);
                } else {
                    listB3.remove(i);
                }
            } else if (i < listB3.size()) {
                if (listB3.get(i - 1).getType() == PushType.DATE && listB3.get(i + 1).getType() == PushType.DATE) {
                    listB3.remove(i);
                    listB3.remove(i - 1);
                } else {
                    listB3.remove(i);
                }
            }
            SessionState.setFavoriteItems(listB3);
        }

        // Applies the same removal rule to the history items.
        List<MessageView> listC = new ArrayList<>(SessionState.getHistoryItems());
        if (listC.size() > 0) {
            int i = 0;
            for (; i < listC.size(); i++) {
                if (messageKey == listC.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listC.size() - 1) {
                if (listC.get(i - 1).getType() == PushType.DATE) {
                    listC.remove(i);
                    listC.remove(i - 1);
                } else {
                    listC.remove(i);
                }
            } else if (i < listC.size()) {
                if (listC.get(i - 1).getType() == PushType.DATE && listC.get(i + 1).getType() == PushType.DATE) {
                    listC.remove(i);
                    listC.remove(i - 1);
                } else {
                    listC.remove(i);
                }
            }
            SessionState.setHistoryItems(listC);
        }

        // Applies the same removal rule to the archived items.
        List<MessageView> listD = new ArrayList<>(SessionState.getArchivedItems());
        if (listD.size() > 0) {
            int i = 0;
            for (; i < listD.size(); i++) {
                if (messageKey == listD.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD.size() - 1) {
                if (listD.get(i - 1).getType() == PushType.DATE) {
                    listD.remove(i);
                    listD.remove(i - 1);
                } else {
                    listD.remove(i);
                }
            } else if (i < listD.size()) {
                if (listD.get(i - 1).getType() == PushType.DATE && listD.get(i + 1).getType() == PushType.DATE) {
                    listD.remove(i);
                    listD.remove(i - 1);
                } else {
                    listD.remove(i);
                }
            }
            SessionState.setArchivedItems(listD);
        }

        List<MessageView> listD2 = new ArrayList<>(SessionState.getArchivedItems());
        if (listD2.size() > 0) {
            int i = 0;
            for (; i < listD2.size(); i++) {
                if (messageKey == listD2.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD2.size() - 1) {
                if (listD2.get(i - 1).getType() == PushType.DATE) {
                    listD2.remove(i);
                    listD2.remove(i - 1);
                } else {
                    listD2.remove(i);
                }
            } else if (i < listD2.size()) {
                if (listD2.get(i - 1).getType() == PushType.DATE && listD2.get(i + 1).getType() == PushType.DATE) {
                    listD2.remove(i);
                    listD2.remove(i - 1);
                } else {
                    listD2.remove(i);
                }
            }
            SessionState.setArchivedItems(listD2);
        }

        List<MessageView> listD3 = new ArrayList<>(SessionState.getArchivedItems());
        if (listD3.size() > 0) {
            int i = 0;
            for (; i < listD3.size(); i++) {
                if (messageKey == listD3.get(i).getMessageKey()) {
                    break;
                }
            }
            if (i == listD3.size() - 1) {
                if (listD3.get(i - 1).getType() == PushType.DATE) {
                    listD3.remove(i);
                    listD3.remove(i - 1);
                } else {
                    listD3.remove(i);
                }
            } else if (i < listD3.size()) {
                if (listD3.get(i - 1).getType() == PushType.DATE && listD3.get(i + 1).getType() == PushType.DATE) {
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
        EventBus.getDefault().post(new MessageDeletedEvent(Collections.singletonList(messageKey)));
        EventBus.getDefault().post(new FileEvent(1L));
        EventBus.getDefault().post(new RefreshEvent());
    }
}
