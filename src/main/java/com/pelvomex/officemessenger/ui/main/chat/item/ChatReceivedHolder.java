/*
 * Binds a received text or emoticon message row: profile header, read label, time, emoticon and
 * contents. Each bind reads the ChatView's show-profile, show-time and change-time flags to toggle
 * spacers, counts read-version entries for the read label, and reinstalls listeners that capture
 * the current ChatView. The longPressed field is shared by the contents text and the bubble, so a
 * release ending a long press on either is swallowed instead of becoming a click. Every listener
 * callback reports type 6.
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
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager;

import java.util.ArrayList;

public class ChatReceivedHolder implements ChatItem {
    private final View root;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatLayout;
    private final AppCompatImageView emoticonImage;
    private final AppCompatTextView contentsText;
    private final ChatItem.ChatItemListener listener;

    /**
     * Set by either long-click listener and cleared on each ACTION_DOWN, so it only describes the
     * current gesture; the touch listeners read it on ACTION_UP.
     */
    private boolean longPressed = false;

    public ChatReceivedHolder(Context context, ChatItemListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.layout_chat_chat_recv, null, false);
        gapTop = root.findViewById(R.id.llGap_Top);
        gapMiddle = root.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = root.findViewById(R.id.llGap_Bottom);
        profileImage = root.findViewById(R.id.ivProfile);
        nameText = root.findViewById(R.id.tvName);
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
        chatView.getChatKey();
        long memberKey = chatView.getMemberKey();
        OrganizationMemberData2 member = ProjectCache.getMember(memberKey);

        // 프로필
        if (chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            if (member.isProfile()) {
                // Loading is delegated to ProjectUtil with the member key and stored profile path;
                // without a profile the default photo resource is used.
                ProjectUtil.loadImageFileOrFetchFlagged(profileImage, memberKey, member.getProfileFilePath());
            } else {
                profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }
            nameText.setText(member.getStatusLabel());

            // Installed on every bind so the callback reports the member of the ChatView bound
            // last, not an earlier one.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileClick(chatView.getMemberKey());
                }
            });
        } else {
            gapTop.setVisibility(View.GONE);
            // INVISIBLE keeps the image's space in the layout, while the gap and name use GONE and
            // take no space.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            // Cleared so a hidden image left from an earlier bind no longer reports profile taps.
            profileImage.setOnClickListener(null);
        }

        // Entries whose min version equals this message's member key are skipped. With purge on,
        // read 30 and delete 40 count chat key 35 but not 45; with purge off only chat key <=
        // delete is checked, so key 5 counts too. An empty list leaves 0 and hides the label.
        int readCount = 0;

        for (int j = 0; j < messageVersionDataArrayList.size(); j++) {
            MessageVersionData v = messageVersionDataArrayList.get(j);

            if (v.getMinVersion() == chatView.getMemberKey()) {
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

        if (readCount > 0) {
            // With purge on the label shows the count, for example the read string, a space and 3;
            // otherwise it shows the read string alone.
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

        // Shown only when the header is hidden and isChangeTime is true, so the middle and top
        // gaps are never visible together.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        // 이모티콘
        if (chatView.getEmoticonKey() > 0) {
            emoticonImage.setVisibility(View.VISIBLE);
            // Only keys above zero are resolved to a URI through the shared EmoticonManager; zero
            // or negative keys hide the image.
            Uri uri = EmoticonManager.getSharedInstance().getUriForEmoticonKey(chatView.getEmoticonKey());
            emoticonImage.setImageURI(uri);
        } else {
            emoticonImage.setVisibility(View.GONE);
        }

        // A release ending a long press is consumed so the text adds no click; otherwise
        // performClick runs and returning false lets default handling continue.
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

        // Same flag check, but a normal release returns false, leaving the click to the layout's
        // default handling and the click listener set below.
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
                }

                return false;
            }
        });

        // 내용
        if (!chatView.getContents().isEmpty()) {
            contentsText.setVisibility(View.VISIBLE);
            // searchText must not be null; when it is non-empty the contents are highlighted with
            // the selection state, else shown as plain text.
            contentsText.setText(
                    !searchText.isEmpty() ?
                            ChatFormatKt.highlightSearchText(chatView.getContents(), searchText, isSelected) :
                            chatView.getContents()
            );

            contentsText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(6, chatView);
                    longPressed = true;
                    return true;
                }
            });
        } else {
            contentsText.setVisibility(View.GONE);
            // Cleared so a listener left from an earlier bind can't fire while the contents are
            // hidden.
            contentsText.setOnLongClickListener(null);
        }

        // Re-applied on every bind; a plain float size is taken as sp.
        contentsText.setTextSize(SessionState.getTextScale());

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(6, chatView);
            }
        });

        chatLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(6, chatView);
                // Returning true marks the long click as handled, and the flag lets the touch
                // listeners drop the release that follows.
                longPressed = true;

                return true;
            }
        });
    }
}
