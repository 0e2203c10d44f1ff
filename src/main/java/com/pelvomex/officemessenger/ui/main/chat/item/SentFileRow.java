/*
 * Fills an inflated chat row for a file or folder sent by the signed-in member. It sets the top
 * and middle gaps, a read count, the send time, and the file's icon, name and size. The FileView
 * is resolved by chat key and cached on the ChatView the first time. When none exists, bind stops
 * before the file views and listeners are set. Clicks and long presses reach the ChatItemListener
 * with code 9.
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
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class SentFileRow implements ChatItem {
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView fileSizeText;
    private final ChatItemListener listener;

    /**
     * Inflates layout_chat_file_send and keeps the views that bind changes. There is no profile
     * picture or name in this row.
     */
    public SentFileRow(Context context, ChatItemListener listener){
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_chat_file_send, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);
        chatItem = rootView.findViewById(R.id.llChatItem);
        fileIcon = rootView.findViewById(R.id.ivFileIcon);
        fileNameText = rootView.findViewById(R.id.tvFileName);
        fileSizeText = rootView.findViewById(R.id.tvFileSize);
    }

    @Override
    public void bind(final ChatView chatView, String query, boolean ignoreCase, ArrayList<MessageVersionData> versionDataList, boolean isDefaultRoom) {
        // The top gap follows the ChatView's profile flag, even though this row shows no profile.
        if(chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
        }else{
            gapTop.setVisibility(View.GONE);
        }

        // Same rule as the received rows: [readVersion, deleteVersion] in the default room, and
        // only the upper bound elsewhere. Entries are excluded by SessionState.getMemberKey() instead
        // of the message's member key.
        int readCount = 0;

        for(int i = 0; i < versionDataList.size(); ++i){
            MessageVersionData versionData = versionDataList.get(i);

            if(versionData.getMinVersion() != SessionState.getMemberKey()){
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

        // A positive count shows the read label. The default room adds a space and the number, for
        // example the label then " 2", while other rooms show the label alone. A count of 0 hides
        // the text.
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

        // The middle gap needs a hidden profile header and a time change. Because of this it is
        // never visible together with the top gap.
        if(!chatView.isShowMemberProfile() && chatView.isChangeTime()){
            gapMiddle.setVisibility(View.VISIBLE);
        }else{
            gapMiddle.setVisibility(View.GONE);
        }

        FileView fileView = chatView.getFileView();

        // If ChatHelper.findFileView also finds nothing, bind returns here. The ChatView keeps a
        // null FileView, so the next bind tries the lookup again.
        if(fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());

            if(fileView == null) {
                return;
            }

            chatView.setFileView(fileView);
        }

        // The extension picks the icon only when isFile() is true; otherwise the folder drawable
        // is used.
        fileIcon.setBackgroundResource(fileView.isFile() ? ProjectUtil.getFileIconRes(fileView.getExtension()) : R.drawable.b_file_folder);

        // Search matches are highlighted only for a non-empty query. The session text scale is
        // then applied as the name's size on every bind.
        fileNameText.setText(query.isEmpty() ? fileView.getFileName() : ChatFormatKt.highlightSearchText(fileView.getFileName(), query, ignoreCase));
        fileNameText.setTextSize(SessionState.getTextScale());
        fileSizeText.setText(AndroidUtils.formatFileSize(fileView.getFileSize()));

        // Listeners are created on each bind so they refer to the ChatView currently bound. They
        // pass code 9 to the listener, which decides the action.
        chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(9, chatView);
            }
        });

        chatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(9, chatView);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
