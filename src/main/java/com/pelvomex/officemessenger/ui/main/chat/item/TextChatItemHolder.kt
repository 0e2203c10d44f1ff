/*
 * Renders a text-message row through TextChatItemBinding, whose inflated root getView returns.
 * bind sets the right layout, left layout and date from ChatView flags. It shows a read label when
 * room members pass a version test against the chat's key, skipping members whose minVersion
 * equals SessionState.memberKey. contentLayout receives click and long-click handlers with empty
 * bodies.
 */
package com.pelvomex.officemessenger.ui.main.chat.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.pelvomex.officemessenger.databinding.TextChatItemBinding
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.SessionState
import com.pelvomex.officemessenger.projectlib.chat.ChatView
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData
import com.pelvomex.officemessenger.ui.main.chat.formatTime
import java.util.ArrayList

class TextChatItemHolder constructor(context: Context, private val listener: ChatItem.ChatItemListener) : ChatItem {
    private val binding: TextChatItemBinding = TextChatItemBinding.inflate(LayoutInflater.from(context))

    override fun bind(stData:ChatView, strSearchText:String, isSearchMode:Boolean, arrRoomMemberList:ArrayList<MessageVersionData>, isRangeMode:Boolean) {
        var viewType = stData.type;

        if(stData.isShowMemberProfile) {
            binding.rightLayout.setVisibility(View.VISIBLE);
        } else {
            binding.rightLayout.setVisibility(View.GONE);
        }

        // An empty member list skips the loop, leaving the count at 0 and hiding readCountText.
        var nReadCount = 0;

        var i = 0;
        while (i <= arrRoomMemberList.size-1) {
            val oneMemberData =arrRoomMemberList.get(i);
            var isRead = false;

            // A member whose minVersion equals SessionState.memberKey is never counted as read.
            if(oneMemberData.minVersion == SessionState.memberKey) {
                isRead = false;
            } else {
                // Range mode requires readVersion <= chatKey <= deleteVersion, so readVersion 2
                // and deleteVersion 5 admit chatKeys 2 to 5. The other mode ignores readVersion
                // and admits any chatKey up to 5.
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
            binding.readCountText.setVisibility(View.VISIBLE);
            var strReadText = "";
            // The count is shown only in range mode, as the read label, a space and the number,
            // for example " 4".
            if(isRangeMode) {
                strReadText = OMMan.getAppContext()
                    .getString(com.pelvomex.officemessenger.R.string.Chat_Chat_Read);
                strReadText += " ";
                strReadText += nReadCount;
                binding.readCountText.setText(strReadText);
            } else {
                strReadText = OMMan.getAppContext()
                    .getString(com.pelvomex.officemessenger.R.string.Chat_Chat_Read);
                binding.readCountText.setText(strReadText);
            }
        } else {
            binding.readCountText.setVisibility(View.GONE);
        }

        if(stData.isShowTime) {
            binding.dateText.setVisibility(View.VISIBLE);
            val formattedTime = formatTime(stData.sendDate)
            binding.dateText.setText(formattedTime);
        } else {
            binding.dateText.setVisibility(View.GONE);
        }

        // leftLayout shows only on rows where the profile is hidden and isChangeTime is set.
        if(!stData.isShowMemberProfile && stData.isChangeTime) {
            binding.leftLayout.setVisibility(View.VISIBLE);
        } else {
            binding.leftLayout.setVisibility(View.GONE);
        }

        // The empty click handler still makes contentLayout clickable, and the long-click handler
        // returning false leaves long presses unconsumed.
        binding.contentLayout.setOnClickListener {
        }
        binding.contentLayout.setOnLongClickListener {
            return@setOnLongClickListener false
        }
    }

    override fun getView(): View {
        return binding.root
    }
}
