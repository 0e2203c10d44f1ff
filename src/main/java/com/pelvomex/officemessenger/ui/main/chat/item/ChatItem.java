/*
 * Contract for chat row holders: bind fills an already inflated row from a ChatView with search,
 * selection and read-version inputs, getView returns that row, and ChatItemListener reports taps
 * back to the owner.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import java.util.ArrayList;

public interface ChatItem {
    interface ChatItemListener {
        void onItemClick(int type, ChatView chatItem);

        void onItemLongClick(int type, ChatView chatItem);

        void onProfileClick(long memberKey);
    }

    void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled);

    View getView();
}
