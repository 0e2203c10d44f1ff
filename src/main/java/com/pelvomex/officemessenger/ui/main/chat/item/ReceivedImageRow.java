/*
 * Fills an inflated chat row for an image that another member sent. The header, read count, time
 * and gap handling work as in the other received row. The image is the main part: the FileView is
 * found by chat key and cached on the ChatView. ProjectUtil.loadBitmapOrFetch then tries to put
 * the bitmap into the view. Its boolean result, with SessionState.getStartTime(), picks one of
 * three states. Each state keeps the FileView's request flag and SessionState's per-file flag
 * equal.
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
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.projectlib.member.OrganizationMemberData2;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class ReceivedImageRow implements ChatItem {
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatImageView profileImage;
    private final AppCompatTextView nameText;
    private final AppCompatTextView readCountText;
    private final AppCompatTextView dateText;
    private final LinearLayout chatItem;
    private final AppCompatImageView image;
    private final ChatItemListener listener;

    /**
     * Looks up the child views of layout_chat_image_recv once. bind then changes only their
     * content, visibility and listeners.
     */
    public ReceivedImageRow(Context context, ChatItemListener listener){
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_chat_image_recv, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        profileImage = rootView.findViewById(R.id.ivProfile);
        nameText = rootView.findViewById(R.id.tvName);
        readCountText = rootView.findViewById(R.id.tvReadCount);
        dateText = rootView.findViewById(R.id.tvDate);
        chatItem = rootView.findViewById(R.id.llChatItem);
        image = rootView.findViewById(R.id.ivImage);
    }

    @Override
    public void bind(final ChatView chatView, String query, boolean ignoreCase, ArrayList<MessageVersionData> versionDataList, boolean isDefaultRoom) {
        long memberKey = chatView.getMemberKey();

        OrganizationMemberData2 memberData = ProjectCache.getMember(memberKey);

        // The member comes from ProjectCache by the message's member key. The picture comes from
        // the member's profile file path, or the default drawable when isProfile() is false.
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
            gapTop.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the picture still takes its space. The listener is
            // cleared so one left from a previous ChatView cannot fire.
            profileImage.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.GONE);
            profileImage.setOnClickListener(null);
        }

        // Same counting as the received file row: the sender's own entry is skipped, and the
        // default room also checks the lower bound readVersion.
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

        // Shown only without a profile header and with isChangeTime(), so it never appears
        // together with the top gap.
        if(!chatView.isShowMemberProfile() && chatView.isChangeTime()){
            gapMiddle.setVisibility(View.VISIBLE);
        }else{
            gapMiddle.setVisibility(View.GONE);
        }

        FileView fileView = chatView.getFileView();

        if(fileView == null) {
            fileView = ChatHelper.findFileView(chatView.getChatKey());
            chatView.setFileView(fileView);
        }

        // The cache key is the room's chat image directory joined directly to the file key. No
        // separator is added here, so any separator must come from PathConfig.getChatImageDir.
        String chatImageDir = PathConfig.getChatImageDir(chatView.getRoomKey(), true);
        String cacheKey = chatImageDir + fileView.getFileKey();

        // The last argument is the negation of the request flag. After a bind that set the flag to
        // true, the next bind passes false.
        boolean hadResourceId = ProjectUtil.loadBitmapOrFetch(image, cacheKey, chatView.getRoomKey(), fileView.getFileKey(), !fileView.isRequest());

        // When the bitmap loaded, both flags for this file are cleared. Only this branch makes
        // chatItem visible, and it attaches listeners with code 12.
        if(hadResourceId){
            fileView.setRequest(false);
            SessionState.setFlagById(fileView.getFileKey(), false);

            chatItem.setVisibility(View.VISIBLE);
            
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(12, chatView);
                }
            });
            
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(12, chatView);
                    // Returning true consumes the long press so the click does not also fire.
                    return true;
                }
            });
        }else if(fileView.getFileKey() <= SessionState.getStartTime()){
            // Not loaded, and the file key is at or below SessionState.getStartTime(). For
            // example, key 500 against 800 lands here and 900 goes to the last branch. Both flags
            // are cleared, the no-image drawable is set, and the listeners stay active.
            fileView.setRequest(false);
            SessionState.setFlagById(fileView.getFileKey(), false);

            image.setImageResource(R.drawable.chat_you_noimg);
            
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(12, chatView);
                }
            });
            
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(12, chatView);
                    return true;
                }
            });
        }else{
            // Otherwise both flags are set to true and a placeholder is shown. The listeners are
            // removed, so the image cannot be clicked until a later bind takes one of the other
            // branches.
            fileView.setRequest(true);
            SessionState.setFlagById(fileView.getFileKey(), true);
            
            image.setImageResource(R.drawable.chat_you_img_default);
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }
}
