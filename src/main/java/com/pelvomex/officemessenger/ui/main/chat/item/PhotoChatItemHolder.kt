/*
 * Renders a photo-message row with an optional sender photo and name through PhotoChatItemBinding,
 * whose root getView returns from construction on. bind resolves the sender from ProjectCache and
 * sets the profile area. It then derives the read label from a version test over the room members
 * and sets the date and leftLayout. The listener is reached only through profile taps, and
 * emptyLayout gets click and long-click handlers with empty bodies.
 */
package com.pelvomex.officemessenger.ui.main.chat.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.pelvomex.officemessenger.R
import com.pelvomex.officemessenger.databinding.PhotoChatItemBinding
import com.pelvomex.officemessenger.projectlib.OMMan
import com.pelvomex.officemessenger.projectlib.ProjectCache
import com.pelvomex.officemessenger.projectlib.ProjectUtil
import com.pelvomex.officemessenger.projectlib.chat.ChatView
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData
import com.pelvomex.officemessenger.ui.main.chat.formatTime
import java.util.ArrayList

class PhotoChatItemHolder constructor(context: Context, private val listener: ChatItem.ChatItemListener) : ChatItem {
    private val binding: PhotoChatItemBinding = PhotoChatItemBinding.inflate(LayoutInflater.from(context))

    override fun bind(stData:ChatView, strSearchText:String, isSearchMode:Boolean, arrRoomMemberList:ArrayList<MessageVersionData>, isRangeMode:Boolean) {
        var viewType = stData.type;

        // Used only for the profile area; the loop below declares its own oneMemberData for each
        // room member, shadowing this one.
        val oneMemberData = ProjectCache.getMember(stData.memberKey)
        if(stData.isShowMemberProfile) {
            binding.rightLayout.setVisibility(View.VISIBLE);
            binding.photoImage.setVisibility(View.VISIBLE);
            binding.nameText.setVisibility(View.VISIBLE);

            // A member with a profile file has it loaded through ProjectUtil with the sender's
            // key. Otherwise the default drawable replaces any image left from an earlier bind.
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
            // The photo becomes INVISIBLE so it still takes its space, and its listener is removed
            // so it no longer reports a profile tap.
            binding.photoImage.setVisibility(View.INVISIBLE);
            binding.nameText.setVisibility(View.GONE);
            binding.photoImage.setOnClickListener(null)
        }

        var nReadCount = 0;

        var i = 0;
        while (i <= arrRoomMemberList.size-1) {
            val oneMemberData =arrRoomMemberList.get(i);
            var isRead = false;

            // Here members are skipped when minVersion equals the chat's memberKey, not
            // SessionState.memberKey.
            if(oneMemberData.minVersion == stData.memberKey) {
                isRead = false;
            } else {
                // In range mode chatKey must lie between readVersion and deleteVersion inclusive,
                // so versions 3 and 6 accept chatKeys 3 through 6. In the other mode any chatKey
                // up to deleteVersion counts.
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

        // A count of zero hides the label. A positive count shows it, with the number appended
        // only in range mode.
        if(nReadCount > 0) {
            binding.readCountText.setVisibility(View.VISIBLE);
            var strReadText = "";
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

        // Setting a click listener makes emptyLayout clickable, so taps on it end in this empty
        // handler instead of reaching views behind it. The long-click handler returns false,
        // leaving long presses unconsumed.
        binding.emptyLayout.setOnClickListener {
        }
        binding.emptyLayout.setOnLongClickListener {
            return@setOnLongClickListener false
        }
    }

    override fun getView(): View {
        return binding.root
    }
}
