/*
 * Fills the row for a file that is still being sent. The row shows a stop control or a resend
 * control, the file's icon and name, and a progress percentage. bind chooses between the two
 * controls from ChatView.isStop(). Both controls write a flag on the ChatView and then call the
 * ChatItemListener with code 15.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.ProjectUtil;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.file.FileView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;
import java.util.Locale;

public class SendingFileRow implements ChatItem {
    private final View rootView;
    private final LinearLayout gapTop;
    private final LinearLayout gapMiddle;
    private final AppCompatImageView fileIcon;
    private final AppCompatTextView fileNameText;
    private final AppCompatTextView percentText;
    private final LinearLayout stopLayout;
    private final AppCompatImageView stopIcon;
    private final LinearLayout resendLayout;
    private final AppCompatImageView resendIcon;
    private final ChatItemListener listener;

    /**
     * Inflates layout_chat_file_sending and keeps the controls that bind updates. The bubble
     * container is looked up but not kept in a field.
     */
    public SendingFileRow(Context context, ChatItemListener listener){
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_chat_file_sending, null, false);

        gapTop = rootView.findViewById(R.id.llGap_Top);
        gapMiddle = rootView.findViewById(R.id.llGap_Middle);
        LinearLayout gapBottom = rootView.findViewById(R.id.llGap_Bottom);

        LinearLayout chatItem = rootView.findViewById(R.id.llChatItem);
        fileIcon = rootView.findViewById(R.id.ivFileIcon);
        fileNameText = rootView.findViewById(R.id.tvFileName);
        percentText = rootView.findViewById(R.id.tvPercent);
        stopLayout = rootView.findViewById(R.id.llStop);
        stopIcon = rootView.findViewById(R.id.ivStop);
        resendLayout = rootView.findViewById(R.id.llMenuFileReSend);
        resendIcon = rootView.findViewById(R.id.ivReSend);
    }

    @Override
    public void bind(final ChatView chatView, String query, boolean ignoreCase, ArrayList<MessageVersionData> versionDataList, boolean isDefaultRoom) {
        // Exactly one of the resend and stop controls is visible, chosen by the ChatView's stop
        // flag.
        if(chatView.isStop()) {
            resendLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.GONE);
        }else{
            resendLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.VISIBLE);
        }

        // Stopping sets the flag and swaps the controls at once, so the row shows resend without
        // waiting for a rebind. Only then is the listener notified.
        stopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatView.setStop(true);
                resendLayout.setVisibility(View.VISIBLE);
                stopLayout.setVisibility(View.GONE);
                listener.onItemClick(15, chatView);
            }
        });

        // Resend only sets the reSend flag and notifies the listener. The controls change on the
        // next bind, through isStop().
        resendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatView.setReSend(true);
                listener.onItemClick(15, chatView);
            }
        });

        // These listeners and gaps are set before the FileView check below, so they stay up to
        // date even when bind returns early.
        if(chatView.isShowMemberProfile()) {
            gapTop.setVisibility(View.VISIBLE);
        }else{
            gapTop.setVisibility(View.GONE);
        }

        if(!chatView.isShowMemberProfile() && chatView.isChangeTime()){
            gapMiddle.setVisibility(View.VISIBLE);
        }else{
            gapMiddle.setVisibility(View.GONE);
        }

        // Unlike the sent and received rows, no lookup by chat key is done here. Without a
        // FileView, the icon, name and percentage keep whatever an earlier bind set.
        FileView fileView = chatView.getFileView();

        if(fileView == null) {
            return;
        }

        fileIcon.setBackgroundResource(fileView.isFile() ? ProjectUtil.getFileIconRes(fileView.getExtension()) : R.drawable.b_file_folder);

        fileNameText.setText(query.isEmpty() ? fileView.getFileName() : ChatFormatKt.highlightSearchText(fileView.getFileName(), query, ignoreCase));
        // The percentage is formatted with the default locale's digits, and "%%" gives a literal
        // percent sign; 42 becomes "42%".
        percentText.setText(String.format(Locale.getDefault(), "%d%%", fileView.getPercent()));
    }

    @Override
    public View getView() {
        return rootView;
    }
}
