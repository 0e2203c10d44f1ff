/*
 * Renders a call or remote-meeting message row that can show the sender's photo and name, using
 * ChatItemBinding. bind looks up the sender in ProjectCache and fills or clears the profile area.
 * It then counts room members who pass a version test against the chat's key, sets the date and
 * leftLayout, picks title and action strings by type, and routes rootLayout taps to the listener.
 * bind can run repeatedly on one binding, so both profile branches set every visibility and the
 * photo listener.
 */
package com.pelvomex.officemessenger.ui.main.chat.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.ChatItemBinding
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.chat.ChatView
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData
import com.pelvomex.officemessenger.ui.main.chat.formatTime
import java.util.ArrayList

class PhotoCallChatItemHolder constructor(context: Context, private val listener: ChatItem.ChatItemListener) : ChatItem {
    private val binding: ChatItemBinding = ChatItemBinding.inflate(LayoutInflater.from(context))
    /**
     * Updated on each bind and read by the click lambdas when tapped, so taps report the latest
     * bound type, or 18 before any bind.
     */
    private var viewType: Int = 18;

    override fun bind(stData:ChatView, strSearchText:String, isSearchMode:Boolean, arrRoomMemberList:ArrayList<MessageVersionData>, isRangeMode:Boolean) {
        viewType = stData.type;

        // The loop below shadows this name with each room member, so inside the loop oneMemberData
        // means the list entry, not this cached sender.
        val oneMemberData = ProjectCache.getMember(stData.memberKey)

        if(stData.isShowMemberProfile) {
            binding.rightLayout.setVisibility(View.VISIBLE);
            binding.photoImage.setVisibility(View.VISIBLE);
            binding.nameText.setVisibility(View.VISIBLE);

            // Otherwise the default drawable is set, so an image from an earlier bind does not
            // stay on screen.
            if(oneMemberData.isProfile) { //프로파일 사진 파일명이 있다면
                ProjectUtil.loadImageFileOrFetchFlagged(binding.photoImage, stData.memberKey, oneMemberData.profileFilePath);
            } else {
                binding.photoImage.setImageResource(R.drawable.add_bg_photo_default);
            }
            binding.nameText.setText(oneMemberData.statusLabel);
            binding.photoImage.setOnClickListener {
                listener.onProfileClick(stData.memberKey)
            }
        } else {
            binding.rightLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the photo's space in the row while the name and
            // right layout collapse. Clearing the listener stops a hidden photo from opening a
            // profile set by an earlier bind.
            binding.photoImage.setVisibility(View.INVISIBLE);
            binding.nameText.setVisibility(View.GONE);
            binding.photoImage.setOnClickListener(null)
        }

        var nReadCount = 0;

        var i = 0;
        while (i <= arrRoomMemberList.size-1) {
            val oneMemberData =arrRoomMemberList.get(i);
            var isRead = false;

            // Members whose minVersion equals the chat's memberKey are skipped, unlike the call
            // holder, which compares against SessionState.memberKey.
            if(oneMemberData.minVersion == stData.memberKey) {
                isRead = false;
            } else {
                // Range mode counts a member only if readVersion <= chatKey <= deleteVersion; for
                // example, versions 4 and 8 count chatKey 6 but not 9. The other mode checks just
                // chatKey <= deleteVersion.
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
            // Only range mode adds a space and the number, giving the read label plus " 2" for two
            // members. Otherwise the bare label shows for any positive count.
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

        if(!stData.isShowMemberProfile && stData.isChangeTime) {
            binding.leftLayout.setVisibility(View.VISIBLE);
        } else {
            binding.leftLayout.setVisibility(View.GONE);
        }

        // Types 20, 18 and 22 pick the title and action strings; any other type sets neither text.
        when (stData.type) {
            20 -> {
                binding.titleText.setText(R.string.office_call_chat_content);
                binding.actionText.setText(R.string.office_call_chat_content_btn);
            }
            18 -> {
                binding.titleText.setText(R.string.video_call_chat_content);
                binding.actionText.setText(R.string.video_call_chat_content_btn);
            }
            22 -> {
                binding.titleText.setText(R.string.message_view_remote_meeting_title);
                binding.actionText.setText(R.string.message_view_remote_meeting_content);
            }
        }

        binding.rootLayout.setClickable((stData.type == 20)
                || (stData.type == 18))

        binding.rootLayout.setOnClickListener {
            listener.onItemClick(viewType, stData)
        }
        // The false result leaves the long press unconsumed, so a normal click may still reach the
        // listener on release.
        binding.rootLayout.setOnLongClickListener {
            listener.onItemLongClick(viewType, stData)

            return@setOnLongClickListener false
        }
    }

    override fun getView(): View {
        return binding.root
    }
}
