/*
 * Renders the current user's own message row with a read count, the send time, an optional
 * emoticon and the message text, but no avatar or name. The constructor inflates the layout once
 * and caches the child views. Each bind resets every visibility, text and listener from the given
 * ChatView. Item taps and long presses go to the ChatItemListener with the fixed code 7 and the
 * bound ChatView.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager;

import java.util.ArrayList;

public class LongChatSendView implements ChatItem
{
    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;

    private final LinearLayout chatItem;

    private final AppCompatImageView emoticonImage;
    private final AppCompatTextView contentsText;

    private final ChatItemListener listener;

    public LongChatSendView(Context context, ChatItemListener listener) {
        this.listener = listener;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.layout_chat_longchat_send, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);

        chatItem = rootView.findViewById(R.id.llChatItem);
        emoticonImage = rootView.findViewById(R.id.ivEmoticon);
        contentsText = rootView.findViewById(R.id.tvContents);
    }

    @Override
    public void bind(ChatView chatView, String filterText, boolean isContents, ArrayList<MessageVersionData> versions, boolean isRange) {
        // Only the top gap depends on the profile flag here, since this layout holds no avatar or
        // name views.
        if (chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
        } else {
            gapTop.setVisibility(View.GONE);
        }

        // Count other members (not the current user) whose read range covers this chat
        int readCount = 0;
        for (int i = 0; i < versions.size(); i++) {
            MessageVersionData data = versions.get(i);
            // Excludes the current user by SessionState.getMemberKey(), whereas the received row
            // excludes the chat's sender key.
            if (data.getMinVersion() != SessionState.getMemberKey()) {
                // Example with chat key 50: in range mode a member with read version 40 and delete
                // version 60 counts, but one with read version 55 does not. Outside range mode any
                // delete version of 50 or more counts.
                if (isRange) {
                    if (data.getReadVersion() <= chatView.getChatKey() &&
                            chatView.getChatKey() <= data.getDeleteVersion()) {
                        readCount++;
                    }
                } else {
                    if (chatView.getChatKey() <= data.getDeleteVersion()) {
                        readCount++;
                    }
                }
            }
        }

        // A positive count in range mode shows the label, a space and the number; otherwise the
        // label appears alone. A zero count hides the view.
        if (readCount > 0) {
            if (isRange) {
                String s = OMMan.getAppContext().getString(R.string.Chat_Chat_Read) + " " + readCount;
                readCountText.setText(s);
            } else {
                readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read));
            }
            readCountText.setVisibility(View.VISIBLE);
        } else {
            readCountText.setVisibility(View.GONE);
        }

        if (chatView.isShowTime()) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(ChatFormatKt.formatTime(chatView.getSendDate()));
        } else {
            dateText.setVisibility(View.GONE);
        }

        // The middle gap shows only when the top gap is hidden and the time has changed.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        // Only positive emoticon keys show an image; other keys hide the view.
        if (chatView.getEmoticonKey() > 0) {
            emoticonImage.setVisibility(View.VISIBLE);
            emoticonImage.setImageURI(EmoticonManager.getSharedInstance().getUriForEmoticonKey(chatView.getEmoticonKey()));
        } else {
            emoticonImage.setVisibility(View.GONE);
        }

        CharSequence contents;
        // filterText must be non-null because isEmpty is called on it; an empty filter leaves the
        // contents unhighlighted.
        if (!filterText.isEmpty()) {
            contents = ChatFormatKt.highlightSearchText(chatView.getContents(), filterText, isContents);
        } else {
            contents = chatView.getContents();
        }
        contentsText.setText(contents);
        // The text size is taken from the session on every bind, so a changed scale applies the
        // next time the row is bound.
        contentsText.setTextSize(SessionState.getTextScale());

        // The container and the text view both forward clicks, since a clickable text view takes
        // its own touches.
        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(7, chatView);
            }
        });

        contentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(7, chatView);
            }
        });

        chatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(7, chatView);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        contentsText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(7, chatView);
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
