/*
 * Binds a sent video-file row: top gap, read label, time, then file name and size from the
 * message's FileView. A missing FileView is looked up by chat key through ChatHelper and cached on
 * the ChatView; if none is found, bind stops before the file fields and listeners. Click and
 * long-click on the bubble report type 13, and the long-click listener returns true so no click
 * follows the same gesture.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.common.AndroidUtils;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class VideoSentHolder implements ChatItem {
    private final View root;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatLayout;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;
    private final ChatItemListener listener;

    public VideoSentHolder(Context context, ChatItemListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller attaches the root from getView.
        root = inflater.inflate(R.layout.layout_chat_video_send, null, false);
        gapTop = root.findViewById(R.id.llGap_Top);
        gapMiddle = root.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = root.findViewById(R.id.llGap_Bottom);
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
        // 프로필
        if (chatView.isShowMemberProfile()) {
            // Show-profile only controls the top gap here, since this row has no profile image or
            // name.
            gapTop.setVisibility(View.VISIBLE);
        } else {
            gapTop.setVisibility(View.GONE);
        }

        // Unlike the received row, entries are skipped when their min version equals the session's
        // member key. The range rules match: with purge on, read 10 and delete 20 count chat key 15
        // but not 25.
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

        // With no qualifying entry, including an empty list, the label is hidden; purge on appends
        // the count after the read string and a space.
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

        // Visible only when the top gap is hidden and isChangeTime is true, so the two gaps never
        // show together.
        if (!chatView.isShowMemberProfile() && chatView.isChangeTime()) {
            gapMiddle.setVisibility(View.VISIBLE);
        } else {
            gapMiddle.setVisibility(View.GONE);
        }

        FileView fileView = chatView.getFileView();
        if (fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());
            // Returning here leaves the file name, size and bubble listeners as an earlier bind
            // set them.
            if(fileView==null) return ;
            // Stored on the ChatView so the next bind of this message uses it without a lookup.
            chatView.setFileView(fileView);
        }
        // searchText must not be null; a non-empty value highlights the file name with the
        // selection state.
        fileNameText.setText(
                !searchText.isEmpty() ?
                        ChatFormatKt.highlightSearchText(fileView.getFileName(), searchText, isSelected) :
                        fileView.getFileName()
        );
        // The file size is turned into display text by AndroidUtils.
        fileSizeText.setText(AndroidUtils.formatFileSize(fileView.getFileSize()));

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receives every ordinary tap on the bubble, since no touch listener is installed
                // on it.
                listener.onItemClick(13, chatView);
            }
        });
        chatLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true below consumes the gesture, so the click listener does not also
                // run.
                listener.onItemLongClick(13, chatView);

                return true;
            }
        });
    }
}
