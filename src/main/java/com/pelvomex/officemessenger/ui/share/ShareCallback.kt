/*
 * Lets the share tabs report the chosen room or the selected members to their host.
 */
package com.pelvomex.officemessenger.ui.share

import com.pelvomex.officemessenger.projectlib.chat.ChatMessage

interface ShareCallback
{
    fun onRoomListLoaded(room : ChatMessage)
    fun onMemberSelectionChanged(members : ArrayList<String>)
}
