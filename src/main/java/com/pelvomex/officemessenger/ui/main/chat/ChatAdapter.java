/*
 * Feeds a chat room's rows to a ListView. The rows shown are the room's loaded messages followed
 * by locally queued file uploads, copied into visibleMessages whenever either list is reloaded or
 * extended. Each row's type picks the ChatItem holder that draws it. switchRoom or switchRoomPaged
 * set the room, its member list and the read mark before loading messages, and
 * loadPreviousMessages prepends older history. The pending-upload methods add, update and drop
 * rows keyed by an int tag. Search keeps a list of message ids and a cursor, and the message under
 * the cursor is bound as highlighted.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.common.AndroidUtils;

import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatMessage;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.item.CallChatItemHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatInReadView;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatItem;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatLastReadView;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatOutHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatReceivedHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.ChatSentHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.DateHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.LongChatRecvView;
import com.pelvomex.officemessenger.ui.main.chat.item.LongChatSendView;
import com.pelvomex.officemessenger.ui.main.chat.item.PhotoCallChatItemHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.PhotoChatItemHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.ReceivedFileRow;
import com.pelvomex.officemessenger.ui.main.chat.item.ReceivedImageRow;
import com.pelvomex.officemessenger.ui.main.chat.item.SecretReceivedHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.SendingFileRow;
import com.pelvomex.officemessenger.ui.main.chat.item.SentFileRow;
import com.pelvomex.officemessenger.ui.main.chat.item.SentImageRow;
import com.pelvomex.officemessenger.ui.main.chat.item.TextChatItemHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.VideoReceivedHolder;
import com.pelvomex.officemessenger.ui.main.chat.item.VideoSentHolder;

import java.io.File;
import java.util.ArrayList;

class ChatAdapter extends BaseAdapter {

  /**
   * Guards pendingMessages in the three upload methods only. The reload methods,
   * updateMemberReadTime and getView read and write the lists without it.
   */
  private final Object lock = new Object();
  /**
   * The list the ListView actually sees. getCount, getItem and getItemViewType all index into it,
   * so each change to it is followed by notifyDataSetChanged before the ListView reads it again.
   */
  private final ArrayList<ChatView> visibleMessages = new ArrayList<>();
  private final ArrayList<ChatView> pendingMessages = new ArrayList<>();
  /**
   * Maps an upload tag to the row view last bound for it. It is filled only for type 15 rows in
   * getView and emptied per tag by removePendingMessage.
   */
  private final SparseArray<View> viewCache = new SparseArray<>();
  private final ChatItem.ChatItemListener listener;
  private long roomId = 0;
  private ChatMessage room = null;
  private ArrayList<ChatView> messages = new ArrayList<>();
  private ArrayList<MessageVersionData> members = new ArrayList<>();
  private String searchText = "";
  private ArrayList<Long> messageIds = new ArrayList<>();
  /**
   * currentMessageId holds the id at currentIndex in messageIds, or 0 when there are no results.
   * getView highlights the row whose chat key equals it.
   */
  private int currentIndex = 0;
  private long currentMessageId = 0;

  /**
   * The context is not stored; each holder takes its Context from the parent ViewGroup in getView.
   */
  public ChatAdapter(Context context, ChatItem.ChatItemListener itemListener) {
    this.listener = itemListener;
  }

  public long getLastMessageId() {
    if (messages != null && messages.size() > 0) {
      // Returns the key of the last loaded message, ignoring pending uploads. It returns 0 when
      // nothing is loaded.
      return messages.get(messages.size() - 1).getChatKey();
    }
    return 0;
  }

  public long getCurrentMessageId() {
    // Throws IndexOutOfBoundsException when the search list is empty, because currentIndex is 0
    // then.
    return messageIds.get(currentIndex);
  }

  public SparseArray<View> getViewCache() {
    return viewCache;
  }

  public void reloadMessages(long messageId) {
    // Reloads the current room only; room, members and the read mark stay as switchRoom set them.
    messages = ChatHelper.getMessages(roomId, messageId);
    visibleMessages.clear();
    visibleMessages.addAll(messages);
    visibleMessages.addAll(pendingMessages);
    notifyDataSetChanged();
  }

  public void switchRoom(long roomId, long messageId) {
    this.roomId = roomId;
    room = ChatHelper.getRoom(roomId);
    members = ChatHelper.getRoomMembers(this.roomId);
    // Finds the first synced member entry whose getMinVersion equals the signed-in member key and
    // passes its getDeleteVersion to ChatHelper.updateLastRead. Any later match is ignored.
    for (int i = 0; i < members.size(); ++i) {
      MessageVersionData member = members.get(i);
      if (member.isSynced() && member.getMinVersion() == SessionState.getMemberKey()) {
        ChatHelper.updateLastRead(this.roomId, member.getDeleteVersion());
        break;
      }
    }

    messages = ChatHelper.getMessages(roomId, messageId);
    visibleMessages.clear();
    visibleMessages.addAll(messages);
    visibleMessages.addAll(pendingMessages);
    notifyDataSetChanged();
  }

  public void switchRoomPaged(long roomId, long messageId, long messageIdOffset) {
    this.roomId = roomId;
    room = ChatHelper.getRoom(roomId);
    members = ChatHelper.getRoomMembers(this.roomId);
    for (int i = 0; i < members.size(); ++i) {
      MessageVersionData member = members.get(i);
      if (member.isSynced() && member.getMinVersion() == SessionState.getMemberKey()) {
        ChatHelper.updateLastRead(this.roomId, member.getDeleteVersion());
        break;
      }
    }

    // The offset is added to the anchor id, so messageId 500 with offset -20 passes 480 to
    // ChatHelper.getMessages.
    messages = ChatHelper.getMessages(roomId, messageId + messageIdOffset);
    visibleMessages.clear();
    visibleMessages.addAll(messages);
    visibleMessages.addAll(pendingMessages);
    notifyDataSetChanged();
  }

  public void loadPreviousMessages(long limit) {
    long tempMessageId = 0;
    // The older page is anchored on the second row, or the third when the second has key 0. With
    // two rows or fewer, the anchor is 0.
    if (visibleMessages.size() > 2) {
      if (visibleMessages.get(1).getChatKey() != 0) {
        tempMessageId = visibleMessages.get(1).getChatKey();
      } else {
        tempMessageId = visibleMessages.get(2).getChatKey();
      }
    }
    ArrayList<ChatView> tempMessages = ChatHelper.getMessagesBefore(roomId, tempMessageId, limit);
    // When older messages arrive, the last fetched one is compared by formatted date with the
    // first loaded row. On the same date that first row is removed, and if the new first row has
    // the same sender, the fetched message hides its time and that row hides its profile. For
    // example, a fetched message by member 7 followed by a same-day loaded message by member 7
    // displays as one run.
    if (tempMessages.size() != 0) {
      ChatView lastMessage = tempMessages.get(tempMessages.size() - 1);
      String oldDate = ChatFormatKt.formatDate(lastMessage.getSendDate());
      String newDate = ChatFormatKt.formatDate(messages.get(0).getSendDate());

      if (oldDate.equals(newDate)) {
        messages.remove(0);
        if (messages.size() > 0
            && lastMessage.getMemberKey() == messages.get(0).getMemberKey()) {
          tempMessages.get(tempMessages.size() - 1).setShowTime(false);
          messages.get(0).setShowMemberProfile(false);
        }
      }
    }

    // Older messages go in front: tempMessages takes the loaded list after its own rows and then
    // replaces it. Pending uploads stay at the end.
    tempMessages.addAll(messages);
    messages.clear();
    messages.addAll(tempMessages);
    visibleMessages.clear();
    visibleMessages.addAll(messages);
    visibleMessages.addAll(pendingMessages);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return visibleMessages.size();
  }

  @Override
  public Object getItem(int position) {
    return visibleMessages.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an id does not follow its message when older rows are prepended.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // getView handles types 0 to 22, and ListView requires every getItemViewType result to be
    // below this count. A new type above 22 needs this raised.
    return 23;
  }

  @Override
  public int getItemViewType(int position) {
    return visibleMessages.get(position).getType();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ChatItem holder;
    ChatView chat = (ChatView) getItem(position);

    // A holder is built only for a fresh view. A recycled view comes back for the same view type,
    // so for the listed types its tag already holds the matching holder.
    if (view == null) {
      int type = getItemViewType(position);
      if (type == 0) {
        DateHolder h = new DateHolder(parent.getContext());
        holder = h;
      } else if (type == 1) {
        ChatLastReadView h = new ChatLastReadView(parent.getContext());
        holder = h;
      } else if (type == 2) {
        ChatInReadView h = new ChatInReadView(parent.getContext());
        holder = h;
      } else if (type == 3) {
        ChatOutHolder h = new ChatOutHolder(parent.getContext());
        holder = h;
      } else if (type == 4) {
        ChatOutHolder h = new ChatOutHolder(parent.getContext());
        holder = h;
      } else if (type == 5) {
        ChatSentHolder h = new ChatSentHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 6) {
        ChatReceivedHolder h = new ChatReceivedHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 7) {
        LongChatSendView h = new LongChatSendView(parent.getContext(), listener);
        holder = h;
      } else if (type == 8) {
        LongChatRecvView h = new LongChatRecvView(parent.getContext(), listener);
        holder = h;
      } else if (type == 9) {
        SentFileRow h = new SentFileRow(parent.getContext(), listener);
        holder = h;
      } else if (type == 10) {
        ReceivedFileRow h = new ReceivedFileRow(parent.getContext(), listener);
        holder = h;
      } else if (type == 11) {
        SentImageRow h = new SentImageRow(parent.getContext(), listener);
        holder = h;
      } else if (type == 12) {
        ReceivedImageRow h = new ReceivedImageRow(parent.getContext(), listener);
        holder = h;
      } else if (type == 13) {
        VideoSentHolder h = new VideoSentHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 14) {
        VideoReceivedHolder h = new VideoReceivedHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 17 || type == 19 || type == 21) {
        CallChatItemHolder h = new CallChatItemHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 18 || type == 20 || type == 22) {
        PhotoCallChatItemHolder h = new PhotoCallChatItemHolder(parent.getContext(), listener);
        holder = h;
      } else if (type == 15) {
        SendingFileRow h = new SendingFileRow(parent.getContext(), listener);
        holder = h;
      } else if (type == 16) {
        SecretReceivedHolder h = new SecretReceivedHolder(parent.getContext());
        holder = h;
      } else {
        // Any other type picks its holder by sender: the signed-in member's own messages get
        // TextChatItemHolder, and everyone else's get PhotoChatItemHolder.
        if (chat.getMemberKey() == SessionState.getMemberKey()) {
          TextChatItemHolder ttt = new TextChatItemHolder(parent.getContext(), listener);
          holder = ttt;
        } else {
          PhotoChatItemHolder h = new PhotoChatItemHolder(parent.getContext(), listener);
          holder = h;
        }
      }

      view = holder.getView();
      view.setTag(holder);
    } else {
      holder = (ChatItem) view.getTag();
    }

    // Binding runs for new and recycled views alike. It passes the search text, whether this row
    // is the current search hit, the member list, and the room's visibility flag, which is false
    // when no room is loaded.
    holder.bind(
        chat,
        searchText,
        chat.getChatKey() == currentMessageId,
        members,
        this.room != null && this.room.isVisible());
    // Only pending uploads are cached, keyed by their tag, so the row view for an upload can be
    // looked up later.
    if (getItemViewType(position) == 15) {
      viewCache.put(chat.getTag(), view);
    }
    return view;
  }

  /**
   * Drops only the first upload with this tag, plus its cached view. visibleMessages is not
   * rebuilt and no refresh is triggered, so the row leaves the list at the next rebuild.
   */
  public void removePendingMessage(int tag) {
    synchronized (lock) {
      for (int i = 0; i < pendingMessages.size(); ++i) {
        ChatView temp = pendingMessages.get(i);
        if (temp.getTag() != tag) continue;
        pendingMessages.remove(i);
        viewCache.delete((int) tag);
        break;
      }
    }
  }

  /**
   * Queues an upload row of type 15 at 0 percent, with the size read from disk (File.length gives
   * 0 for a missing file). Tags should be unique among pending rows, since removal and progress
   * updates act on the first match.
   */
  public void addFileMessage(int tag, String filePath) {
    synchronized (lock) {
      FileView temp = new FileView();
      temp.setFile(true);
      temp.setFilePath(filePath);
      temp.setFileName(AndroidUtils.getFileName(filePath));
      temp.setExtension(AndroidUtils.getExtension(filePath));
      temp.setFileSize(new File(filePath).length());
      temp.setPercent(0);

      ChatView chat = new ChatView();
      chat.setTag(tag);
      chat.setType(15);
      chat.setFileView(temp);
      pendingMessages.add(chat);
      visibleMessages.clear();
      visibleMessages.addAll(messages);
      visibleMessages.addAll(pendingMessages);
      SessionState.setDebugMode(false);
    }
    notifyDataSetChanged();
  }

  public void setPendingProgress(int tag, int percent) {
    synchronized (lock) {
      for (int i = 0; i < pendingMessages.size(); ++i) {
        ChatView message = pendingMessages.get(i);
        if (message.getTag() != tag) continue;

        // Only the FileView's percent changes and no notifyDataSetChanged follows, so the new
        // value appears when the row is next bound.
        message.getFileView().setPercent(percent);
        break;
      }
    }
  }

  /**
   * Matches the member by getMinVersion and stores readTime with setDeleteVersion, the same pair
   * switchRoom reads for the last-read mark. The change reaches the holders at their next bind,
   * since no refresh is triggered here.
   */
  public void updateMemberReadTime(long roomId, long memberId, long readTime) {
    for (int i = 0; i < members.size(); ++i) {
      MessageVersionData member = members.get(i);
      if (member.isSynced() && member.getMinVersion() == memberId) {
        member.setDeleteVersion(readTime);
        break;
      }
    }
  }

  /**
   * The caller's list is kept by reference, and the cursor restarts at the first result. An empty
   * list sets the highlighted id to 0.
   */
  public void setSearchResults(String text, ArrayList<Long> query) {
    currentIndex = 0;

    searchText = text;
    messageIds = query;
    if (messageIds.size() > 0) {
      currentMessageId = messageIds.get(currentIndex);
    } else {
      currentMessageId = 0;
    }
    notifyDataSetChanged();
  }

  /**
   * Moves the cursor one step and reports whether it moved; at either end it stays put. For
   * example, with three results and currentIndex 2, a forward move returns false. No refresh is
   * triggered here.
   */
  public boolean moveToAdjacentResult(boolean forward) {
    boolean updated = false;
    if (forward) {
      if (currentIndex < messageIds.size() - 1) {
        updated = true;
        currentMessageId = messageIds.get(++currentIndex);
      }
    } else {
      if (currentIndex > 0) {
        updated = true;
        currentMessageId = messageIds.get(--currentIndex);
      }
    }
    return updated;
  }
}
