/*
 * Renders a call or remote-meeting message row from a ChatView into an inflated CallSendBinding,
 * whose root getView returns. bind is the single entry point. It sets the visibility of the
 * profile, time and center areas from ChatView flags, and counts room members who pass a version
 * test against the chat's key. It then picks title and button strings by message type and routes
 * taps on leftLayout to the listener. bind can run many times on one holder, so each visibility is
 * set on both branches.
 */
package com.pelvomex.officemessenger.ui.main.chat.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.CallSendBinding
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.chat.ChatView
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData
import com.pelvomex.officemessenger.ui.main.chat.formatTime
import java.util.ArrayList

class CallChatItemHolder constructor(context: Context, private val listener: ChatItem.ChatItemListener) : ChatItem {
    private val binding: CallSendBinding = CallSendBinding.inflate(LayoutInflater.from(context))
    /**
     * Refreshed on every bind. The click lambdas read this field when tapped, so they report the
     * type of the most recent bind, or 19 before any bind.
     */
    private var viewType: Int = 19;

    override fun bind(stData:ChatView, strSearchText:String, isSearchMode:Boolean, arrRoomMemberList:ArrayList<MessageVersionData>, isRangeMode:Boolean) {
        viewType = stData.type;

        if(stData.isShowMemberProfile) {
            binding.rightLayout.setVisibility(View.VISIBLE);
        } else {
            binding.rightLayout.setVisibility(View.GONE);
        }

        // With an empty member list the loop never runs, the count stays 0 and the read text is
        // hidden.
        var nReadCount = 0;

        var i = 0;
        while (i <= arrRoomMemberList.size-1) {
            val oneMemberData =arrRoomMemberList.get(i);
            var isRead = false;

            // A member whose minVersion equals SessionState.memberKey is never counted, whatever its
            // versions.
            if(oneMemberData.minVersion == SessionState.memberKey) {
                isRead = false;
            } else {
                // Range mode needs chatKey within readVersion..deleteVersion, ends included: with
                // 5 and 9, chatKey 7 counts and 10 does not. The other mode applies only the upper
                // bound and ignores readVersion.
                if(isRangeMode) {
                    //데이터 영역을 지나야 한다.
                    if (oneMemberData.readVersion <= stData.chatKey && stData.chatKey <= oneMemberData.deleteVersion)
                        isRead = true;
                } else {
                    if(stData.chatKey <= oneMemberData.deleteVersion)
                        isRead = true;
                }
            }

            if(isRead)
                nReadCount++;

            i++;
        }

        if(nReadCount > 0) {
            binding.contentText.setVisibility(View.VISIBLE);
            var strReadText = "";
            // Range mode appends a space and the count, for example the read label followed by "
            // 3". The other mode shows the label alone.
            if(isRangeMode) {
                strReadText = OMMan.getAppContext()
                    .getString(com.pelvomex.officemessenger.R.string.Chat_Chat_Read);
                strReadText += " ";
                strReadText += nReadCount;
                binding.contentText.setText(strReadText);
            } else {
                strReadText = OMMan.getAppContext()
                    .getString(com.pelvomex.officemessenger.R.string.Chat_Chat_Read);
                binding.contentText.setText(strReadText);
            }
        } else {
            binding.contentText.setVisibility(View.GONE);
        }

        if(stData.isShowTime) {
            binding.dateText.setVisibility(View.VISIBLE);
            val formattedTime = formatTime(stData.sendDate)
            binding.dateText.setText(formattedTime);
        } else {
            binding.dateText.setVisibility(View.GONE);
        }

        if(!stData.isShowMemberProfile && stData.isChangeTime) {
            binding.centerLayout.setVisibility(View.VISIBLE);
        } else {
            binding.centerLayout.setVisibility(View.GONE);
        }

        // Types 19, 17 and 21 each set both texts from a pair of string resources. Any other type
        // writes neither, so the views keep their earlier text.
        when (stData.type) {
            19 -> {
                binding.countText.setText(R.string.office_call_chat_content);
                binding.titleText.setText(R.string.office_call_chat_content_btn);
            }
            17 -> {
                binding.countText.setText(R.string.video_call_chat_content);
                binding.titleText.setText(R.string.video_call_chat_content_btn);
            }
            21 -> {
                binding.countText.setText(R.string.message_view_remote_meeting_title);
                binding.titleText.setText(R.string.message_view_remote_meeting_content);
            }
        }

        binding.leftLayout.setClickable((stData.type == 19)
                || (stData.type == 17))

        binding.leftLayout.setOnClickListener {
            listener.onItemClick(viewType, stData)
        }
        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // ordinary click when the finger lifts.
        binding.leftLayout.setOnLongClickListener {
            listener.onItemLongClick(viewType, stData)

            return@setOnLongClickListener false
        }
    }

    override fun getView(): View {
        return binding.root
    }
}
