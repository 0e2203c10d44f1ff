/*
 * Renders a received message row with the sender's avatar and name, a read count, the send time,
 * an optional emoticon and the message text. The constructor inflates the layout once and caches
 * the child views. Each bind call resets every visibility, text and listener from the given
 * ChatView, so state from a previous bind on the same instance is overwritten. Taps, long presses
 * and avatar taps go to the ChatItemListener. Item callbacks always pass the fixed code 8 together
 * with the bound ChatView. getView hands the root to whatever places it on screen.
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
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;
import com.pelvomex.officemessenger.ui.main.emoticon.EmoticonManager;

import java.util.ArrayList;

public class LongChatRecvView implements ChatItem
{
    private final View rootView;

    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;

    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;

    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;

    private final LinearLayout chatItem;

    private final AppCompatImageView emoticonImage;
    private final AppCompatTextView contentsText;

    /**
     * Receives avatar taps and item click and long-click callbacks from every bind.
     */
    private final ChatItemListener listener;

    public LongChatRecvView(Context context, ChatItemListener listener) {
        this.listener = listener;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent and attachToRoot false, the root gets no layout params until the
        // caller of getView adds it to a container.
        rootView = layoutInflater.inflate(R.layout.layout_chat_longchat_recv, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        profileImage = rootView.findViewById(R.id.ivProfile);
        nameText = rootView.findViewById(R.id.tvName);

        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);

        chatItem = rootView.findViewById(R.id.llChatItem);
        emoticonImage = rootView.findViewById(R.id.ivEmoticon);
        contentsText = rootView.findViewById(R.id.tvContents);
    }

    @Override
    public void bind(ChatView chatView, String filterText, boolean isContents, ArrayList<MessageVersionData> versions, boolean isRange) {
        long senderKey = chatView.getMemberKey();
        // The sender's cached member data supplies the profile flag, image path and display label
        // used below.
        OrganizationMemberData2 memberData = ProjectCache.getMember(senderKey);

        if (chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);

            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            if (memberData.isProfile()) {
                // Members without a profile get the default drawable, so the avatar never keeps a
                // photo from an earlier bind on this instance.
                ProjectUtil.loadImageFileOrFetchFlagged(profileImage, senderKey, memberData.getProfileFilePath());
            } else {
                profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }

            nameText.setText(memberData.getStatusLabel());

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProfileClick(chatView.getMemberKey());
                }
            });
        } else {
            gapTop.setVisibility(View.GONE);

            // INVISIBLE keeps the avatar's width reserved, so the bubble keeps the same indent as
            // rows showing a profile, while the name collapses with GONE.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);

            // Clears the avatar listener set by an earlier bind, so a hidden avatar no longer
            // reports profile taps.
            profileImage.setOnClickListener(null);
        }

        // Count other members whose read range covers this chat
        int readCount = 0;
        // Example with chat key 50: in range mode a member with read version 40 and delete version
        // 60 counts, but one with delete version 45 does not. Outside range mode only delete
        // version 50 or higher is required.
        for (int i = 0; i < versions.size(); i++) {
            MessageVersionData data = versions.get(i);
            // Skips the row whose min version equals the chat's sender key, so the sender never
            // counts as a reader of their own message.
            if (data.getMinVersion() != chatView.getMemberKey()) {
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

        // Range mode shows the label followed by the count, such as the label then 3; otherwise
        // the label appears alone with no number. A count of zero hides the view entirely.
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

        // The middle gap appears only when there is no profile header and the time has changed;
        // the header's top gap already separates rows that have one.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        // Only positive emoticon keys show an image; zero or negative keys hide the image view.
        if (chatView.getEmoticonKey() > 0) {
            emoticonImage.setVisibility(View.VISIBLE);
            emoticonImage.setImageURI(EmoticonManager.getSharedInstance().getUriForEmoticonKey(chatView.getEmoticonKey()));
        } else {
            emoticonImage.setVisibility(View.GONE);
        }

        CharSequence contents;
        // filterText must be non-null because isEmpty is called on it. An empty filter shows the
        // raw contents without highlighting.
        if (!filterText.isEmpty()) {
            contents = ChatFormatKt.highlightSearchText(chatView.getContents(), filterText, isContents);
        } else {
            contents = chatView.getContents();
        }
        contentsText.setText(contents);
        // The text size is reapplied on every bind from the current session scale, so scale
        // changes take effect when rows are bound again.
        contentsText.setTextSize(SessionState.getTextScale());

        // Both the container and the text view get the same listeners, because a clickable text
        // view takes its own touches and the container would otherwise miss taps on the text.
        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(8, chatView);
            }
        });

        chatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(8, chatView);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        contentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(8, chatView);
            }
        });

        contentsText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(8, chatView);
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
