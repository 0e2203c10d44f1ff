/*
 * Binds a received video-file row: profile header, read label, time, then file name and size. The
 * ChatView's FileView is used when present; otherwise it is looked up by chat key through
 * ChatHelper and stored back on the ChatView, so later binds skip the lookup. Click and long-click
 * on the bubble report type 14. No touch listener or long-press flag is used, because a long-click
 * listener that returns true already keeps Android from sending a click for that gesture.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.AndroidUtils;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class VideoReceivedHolder implements ChatItem {
    private final View root;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatLayout;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;
    private final ChatItemListener listener;

    public VideoReceivedHolder(Context context, ChatItemListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the unattached root is returned by getView.
        root = inflater.inflate(R.layout.layout_chat_video_recv, null, false);
        gapTop = root.findViewById(R.id.llGap_Top);
        gapMiddle = root.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = root.findViewById(R.id.llGap_Bottom);
        profileImage = root.findViewById(R.id.ivProfile);
        nameText = root.findViewById(R.id.tvName);
        readCountText = root.findViewById(R.id.tvReadCount);
        dateText = root.findViewById(R.id.tvDate);
        chatLayout = root.findViewById(R.id.llChatItem);
        fileNameText = root.findViewById(R.id.tvFileName);
        fileSizeText = root.findViewById(R.id.tvFileSize);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled) {
        long memberKey = chatView.getMemberKey();
        // The member is read from ProjectCache on every bind, even when the header is hidden.
        OrganizationMemberData2 member = ProjectCache.getMember(memberKey);

        // 프로필
        if (chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            if (member.isProfile()) {
                ProjectUtil.loadImageFileOrFetchFlagged(profileImage, memberKey, member.getProfileFilePath());
            } else {
                profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }
            nameText.setText(member.getStatusLabel());

            // Recreated on each bind so it reports the member key of the current ChatView.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileClick(chatView.getMemberKey());
                }
            });
        } else {
            gapTop.setVisibility(View.GONE);
            // INVISIBLE keeps the image's width in the layout while the gap and name are removed
            // with GONE; the listener is then cleared so the hidden image reports no taps.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            profileImage.setOnClickListener(null);
        }

        // Entries whose min version equals this message's member key are skipped. With purge on,
        // read 100 and delete 200 count chat key 150 but not 250; with purge off key 50 also
        // counts, because only the upper bound is checked.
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
            // Purge on shows the read string plus the count; purge off shows the read string
            // alone. A count of zero hides the label.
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

        // Shown only when the header is hidden and isChangeTime is true, so it never appears
        // together with the top gap.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        FileView fileView = chatView.getFileView();

        if (fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());
            // If neither source has a FileView, bind returns here: file name, size and the bubble
            // listeners keep whatever this view held before.
            if (fileView == null) return;
            // Caching the found FileView on the ChatView avoids repeating the lookup for this
            // message.
            chatView.setFileView(fileView);
        }

        // searchText must not be null; a non-empty value highlights matches in the file name.
        fileNameText.setText(
                !searchText.isEmpty() ?
                        ChatFormatKt.highlightSearchText(fileView.getFileName(), searchText, isSelected) :
                        fileView.getFileName()
        );
        // The file size is formatted for display by AndroidUtils.
        fileSizeText.setText(AndroidUtils.formatFileSize(fileView.getFileSize()));

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(14, chatView);
            }
        });
        chatLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true marks the long click handled, so no click follows when the finger
                // lifts.
                listener.onItemLongClick(14, chatView);

                return true;
            }
        });
    }
}
