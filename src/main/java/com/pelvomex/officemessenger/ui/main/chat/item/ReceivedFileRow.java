/*
 * Fills an inflated chat row for a file or folder that another member sent. The row shows the
 * sender's profile picture and name, a read count worked out from the MessageVersionData list, the
 * send time, and the file's icon, name and size. The constructor looks the child views up once.
 * bind may then run again on the same object with another ChatView, so every branch sets
 * visibility and listeners on both sides. Clicks and long presses go to the ChatItemListener with
 * code 10.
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
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class ReceivedFileRow implements ChatItem {
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;
    private final ChatItemListener listener;

    /**
     * Inflates the layout with a null parent, so this call creates no layout params for the root.
     * Every ID looked up here must exist in layout_chat_file_recv, because bind uses these fields
     * without checking them.
     */
    public ReceivedFileRow(Context context, ChatItemListener listener){
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_chat_file_recv, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        profileImage = rootView.findViewById(R.id.ivProfile);
        nameText = rootView.findViewById(R.id.tvName);
        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);
        chatItem = rootView.findViewById(R.id.llChatItem);
        fileIcon = rootView.findViewById(R.id.ivFileIcon);
        fileNameText = rootView.findViewById(R.id.tvFileName);
        fileSizeText = rootView.findViewById(R.id.tvFileSize);
    }

    @Override
    public void bind(final ChatView chatView, String query, boolean ignoreCase, ArrayList<MessageVersionData> versionDataList, boolean isDefaultRoom){
        long memberKey = chatView.getMemberKey();

        OrganizationMemberData2 memberData = ProjectCache.getMember(memberKey);

        // Showing the profile makes the top gap, picture and name visible. When isProfile() is
        // false the default drawable is set, so the picture from an earlier bind does not stay on
        // the row.
        if(chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

            if(memberData.isProfile()) {
                ProjectUtil.loadImageFileOrFetchFlagged(profileImage, memberKey, memberData.getProfileFilePath());
            }else{
                profileImage.setImageResource(R.drawable.add_bg_photo_default);
            }

            nameText.setText(memberData.getInitial());
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileClick(chatView.getMemberKey());
                }
            });
        }else{
            // INVISIBLE keeps the picture's layout space while the name and top gap collapse. The
            // click listener is cleared so no handler from an earlier bind stays attached.
            gapTop.setVisibility(View.GONE);
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            profileImage.setOnClickListener(null);
        }

        // Skips the entry whose getMinVersion() equals the sender's member key. In the default
        // room an entry counts when readVersion <= chatKey <= deleteVersion; elsewhere it counts
        // when chatKey <= deleteVersion. Example with bounds 100 and 250: chat key 90 counts only
        // outside the default room, and 300 counts nowhere. An empty list gives 0.
        int readCount = 0;

        for(int i = 0; i < versionDataList.size(); ++i){
            MessageVersionData versionData = versionDataList.get(i);

            if(versionData.getMinVersion() != chatView.getMemberKey()){
                if(isDefaultRoom){
                    if(versionData.getReadVersion() <= chatView.getChatKey() && chatView.getChatKey() <= versionData.getDeleteVersion()){
                        readCount++;
                    }
                }else{
                    if(chatView.getChatKey() <= versionData.getDeleteVersion()){
                        readCount++;
                    }
                }
            }
        }

        // In the default room the label is followed by a space and the number, for example the
        // label then " 3". Other rooms show the label alone, and a count of 0 hides the text.
        if(readCount > 0) {
            if (isDefaultRoom) {
                StringBuilder sb = new StringBuilder();

                sb.append(OMMan.getAppContext().getString(R.string.Chat_Chat_Read)).append(" ").append(readCount);
                readCountText.setText(sb.toString());
            }else{
                readCountText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_Read));
            }

            readCountText.setVisibility(View.VISIBLE);
        }else{
            readCountText.setVisibility(View.GONE);
        }

        if(chatView.isShowTime()) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(ChatFormatKt.formatTime(chatView.getSendDate()));
        }else{
            dateText.setVisibility(View.GONE);
        }

        // The middle gap needs both a hidden profile and isChangeTime(). Because of this, the top
        // and middle gaps are never visible together.
        if(!chatView.isShowMemberProfile() && chatView.isChangeTime()){
            gapMiddle.setVisibility(View.VISIBLE);
        }else{
            gapMiddle.setVisibility(View.GONE);
        }

        // The FileView is looked up by chat key only while the ChatView holds none. It is then
        // stored on the ChatView, so later binds of the same message reuse it.
        FileView fileView = chatView.getFileView();

        if(fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());
            chatView.setFileView(fileView);
        }

        fileIcon.setBackgroundResource(fileView.isFile() ? ProjectUtil.getFileIconRes(fileView.getExtension()) : R.drawable.b_file_folder);

        // An empty query shows the plain name; any other query goes through highlightSearchText
        // with the given ignoreCase.
        fileNameText.setText(query.isEmpty() ? fileView.getFileName() : ChatFormatKt.highlightSearchText(fileView.getFileName(), query, ignoreCase));
        fileNameText.setTextSize(SessionState.getTextScale());
        fileSizeText.setText(AndroidUtils.formatFileSize(fileView.getFileSize()));

        // New listeners are attached on every bind so they capture the current ChatView. The
        // listener receives code 10 with it and decides what to do.
        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(10, chatView);
            }
        });

        chatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(10, chatView);
                // Returning true consumes the long press, so Android does not also deliver the
                // click when the touch is released.
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
