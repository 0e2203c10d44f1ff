/*
 * Fills an inflated chat row for an image sent by the signed-in member. It sets the gaps, the read
 * count, the send time and the image. The FileView is found by chat key and cached on the
 * ChatView. ProjectUtil.loadBitmapOrFetch then tries to show the image from a cache key built from
 * the room's image directory and the file key. Its result, with SessionState.getStartTime(),
 * selects one of three states. Each state sets the FileView's request flag and SessionState's
 * per-file flag to the same value.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.PathConfig;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class SentImageRow implements ChatItem {
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView image;
    private final ChatItemListener listener;

    /**
     * Inflates layout_chat_image_send once and keeps the views that bind updates.
     */
    public SentImageRow(Context context, ChatItemListener listener){
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_chat_image_send, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);
        chatItem = rootView.findViewById(R.id.llChatItem);
        image = rootView.findViewById(R.id.ivImage);
    }

    @Override
    public void bind(final ChatView chatView, String query, boolean ignoreCase, ArrayList<MessageVersionData> versionDataList, boolean isDefaultRoom) {
        // This row has no profile views, so the profile flag only controls the top gap.
        if(chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
        }else{
            gapTop.setVisibility(View.GONE);
        }

        // Entries matching SessionState.getMemberKey() are excluded. Otherwise the rule is
        // [readVersion, deleteVersion] in the default room and chatKey <= deleteVersion elsewhere.
        // Example: with bounds 100 and 250, key 200 counts everywhere.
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

        // Zero hides the label. Otherwise the default room shows the label, a space and the count,
        // and other rooms show only the label.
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

        // At most one of the two gaps is visible, because this one needs the profile header to be
        // hidden.
        if(!chatView.isShowMemberProfile() && chatView.isChangeTime()){
            gapMiddle.setVisibility(View.VISIBLE);
        }else{
            gapMiddle.setVisibility(View.GONE);
        }

        // The FileView is found by chat key only when the ChatView has none. It is then stored so
        // later binds reuse it.
        FileView fileView = chatView.getFileView();

        if(fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());
            chatView.setFileView(fileView);
        }

        // The cache key is the directory string with the file key appended directly. The load call
        // also receives the room key and file key separately.
        String chatImageDir = PathConfig.getChatImageDir(chatView.getRoomKey(), true);
        String cacheKey = chatImageDir + fileView.getFileKey();

        // An image already flagged as requested is passed false here, because the argument is the
        // negation of isRequest().
        boolean hadResourceId = ProjectUtil.loadBitmapOrFetch(image, cacheKey, chatView.getRoomKey(), fileView.getFileKey(), !fileView.isRequest());

        // Loaded: both flags are cleared, chatItem is made visible, and listeners with code 11 are
        // attached. Only this branch changes chatItem's visibility.
        if(hadResourceId){
            fileView.setRequest(false);
            SessionState.setFlagById(fileView.getFileKey(), false);

            chatItem.setVisibility(View.VISIBLE);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(11, chatView);
                }
            });
            
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(11, chatView);
                    return true;
                }
            });
        }else if(fileView.getFileKey() <= SessionState.getStartTime()){
            // Not loaded, and the file key is at or below the session start time. For example, key
            // 300 against 800 lands here. Both flags are cleared, the no-image drawable is shown,
            // and click and long press stay active.
            fileView.setRequest(false);
            SessionState.setFlagById(fileView.getFileKey(), false);

            image.setImageResource(R.drawable.chat_my_noimg);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(11, chatView);
                }
            });

            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(11, chatView);
                    return true;
                }
            });
        }else{
            // Otherwise both flags become true and a placeholder is shown. The listeners are
            // removed, so the image does not respond until a later bind loads it or reaches the
            // branch above.
            fileView.setRequest(true);
            SessionState.setFlagById(fileView.getFileKey(), true);

            image.setImageResource(R.drawable.chat_my_img_default);
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }
}
