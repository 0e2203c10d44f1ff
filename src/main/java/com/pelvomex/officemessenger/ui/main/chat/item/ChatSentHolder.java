/*
 * Binds a sent text or emoticon message row. It mirrors the received layout without a profile
 * image or name: the show-profile flag only toggles the top gap, read-version entries are skipped
 * by the session's own member key rather than the message's, and the bubble's touch listener
 * performs the click itself. The longPressed flag is shared between the contents text and the
 * bubble, so a release ending a long press on either is dropped. Every listener callback reports
 * type 5.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class ChatSentHolder implements ChatItem {
    private final View root;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatLayout;
    private final AppCompatImageView emoticonImage;
    private final AppCompatTextView contentsText;
    private final ChatItemListener listener;

    /**
     * Written by both long-click listeners and reset on each ACTION_DOWN; read on ACTION_UP by
     * both touch listeners.
     */
    private boolean longPressed = false;

    public ChatSentHolder(Context context, ChatItemListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller attaches the root returned by getView.
        root = inflater.inflate(R.layout.layout_chat_chat_send, null, false);
        gapTop = root.findViewById(R.id.llGap_Top);
        gapMiddle = root.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = root.findViewById(R.id.llGap_Bottom);
        readCountText = root.findViewById(R.id.tvReadCount);
        dateText = root.findViewById(R.id.tvDate);
        chatLayout = root.findViewById(R.id.llChatItem);
        emoticonImage = root.findViewById(R.id.ivEmoticon);
        contentsText = root.findViewById(R.id.tvContents);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled) {
        // 프로필
        if (chatView.isShowMemberProfile()) {
            // Without a profile header, show-profile only decides the spacing above the bubble.
            gapTop.setVisibility(View.VISIBLE);
        } else {
            gapTop.setVisibility(View.GONE);
        }

        // Entries whose min version equals the session's member key are skipped. With purge on, read
        // 10 and delete 20 count chat key 15 but not 25. With purge off, only key <= delete is
        // checked.
        int readCount = 0;
        for (int j = 0; j < messageVersionDataArrayList.size(); j++) {
            MessageVersionData v = messageVersionDataArrayList.get(j);
            if (v.getMinVersion() == SessionState.getMemberKey()) {
                continue;
            }

            if (purgeEnabled) {
                if (v.getReadVersion() <= chatView.getChatKey() && chatView.getChatKey() <= v.getDeleteVersion()) {
                    readCount += 1;
                }
            } else {
                if (chatView.getChatKey() <= v.getDeleteVersion()) {
                    readCount += 1;
                }
            }
        }

        // The read label is hidden when no entry qualifies, including an empty list; with purge on
        // it appends the count, as in the read string, a space and 2.
        if (readCount > 0) {
            if (purgeEnabled) {
                String countText = OMMan.getAppContext().getString(R.string.Chat_Chat_Read) + " " + readCount;
                readCountText.setText(countText);
            } else {
                readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read));
            }

            readCountText.setVisibility(View.VISIBLE);
        } else {
            readCountText.setVisibility(View.GONE);
        }

        // 날짜
        if (chatView.isShowTime()) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(ChatFormatKt.formatTime(chatView.getSendDate()));
        } else {
            dateText.setVisibility(View.GONE);
        }

        // Shown only when the top gap is hidden and isChangeTime is true, so the two gaps never
        // appear together.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        // 이모티콘
        if (chatView.getEmoticonKey() > 0) {
            // Only positive emoticon keys are resolved, through the shared EmoticonManager; other
            // keys hide the image.
            emoticonImage.setVisibility(View.VISIBLE);
            Uri uri = EmoticonManager.getSharedInstance().getUriForEmoticonKey(chatView.getEmoticonKey());
            emoticonImage.setImageURI(uri);
        } else {
            emoticonImage.setVisibility(View.GONE);
        }

        // A release after a long press is consumed so the text adds no click; otherwise
        // performClick runs on the text and returning false lets the TextView's default handling
        // continue.
        contentsText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (longPressed) {
                        longPressed = false;
                        return true;
                    }

                    view.performClick();
                }

                return false;
            }
        });

        // Same flag handling as the text. A release without a long press calls performClick on the
        // layout, ends the press and returns true so default handling adds no second click.
        chatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (longPressed) {
                        longPressed = false;
                        return true;
                    }

                    view.performClick();
                    view.cancelLongPress();
                    view.setPressed(false);
                    return true;
                }

                return false;
            }
        });

        // 내용
        if (!chatView.getContents().isEmpty()) {
             // searchText must not be null; a non-empty value highlights matches using the
             // selection state, otherwise the contents are shown as plain text.
             contentsText.setVisibility(View.VISIBLE);
             contentsText.setText(
                    !searchText.isEmpty() ?
                            ChatFormatKt.highlightSearchText(chatView.getContents(), searchText, isSelected) :
                            chatView.getContents()
            );

             contentsText.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View view) {
                     // Reported before the flag is set, so the release of this gesture is
                     // swallowed by the touch listener.
                     listener.onItemLongClick(5, chatView);
                     longPressed = true;
                     return true;
                 }
             });
        } else {
             contentsText.setVisibility(View.GONE);
             // Cleared so a listener from an earlier bind can't fire while the contents are
             // hidden.
             contentsText.setOnLongClickListener(null);
        }

        // Re-read on every bind, so the session text scale applies to rows as they are rebound;
        // the float is taken as sp.
        contentsText.setTextSize(SessionState.getTextScale());

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached through the bubble's touch listener, which calls performClick on release
                // without a long press.
                listener.onItemClick(5, chatView);
            }
        });

        chatLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(5, chatView);
                // The flag makes the bubble's touch listener drop the release and return true.
                longPressed = true;

                return true;
            }
        });
    }
}
