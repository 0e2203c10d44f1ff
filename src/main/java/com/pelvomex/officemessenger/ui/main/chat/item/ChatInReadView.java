/*
 * Renders a one-line notice row from a localized format string. The constructor inflates the
 * layout once and keeps its text view. bind fills that text with the sender's label and a
 * comma-separated list of other room members' labels. The member list comes from
 * ChatHelper.getRoomMembers for the chat's room; bind ignores the versions argument and the filter
 * arguments.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ChatHelper;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import java.util.ArrayList;
import java.util.Locale;

public class ChatInReadView implements ChatItem
{
    private final View rootView;

    private final AppCompatTextView contentText;

    public ChatInReadView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.layout_chat_in, null, false);

        contentText = rootView.findViewById(R.id.tvText);
    }

    @Override
    public void bind(ChatView chatView, String filterText, boolean isContents, ArrayList<MessageVersionData> versions, boolean isRange) {
        // Rows are looked up by room key; each row's min version is compared with member keys and
        // its read version with the chat key.
        ArrayList<MessageVersionData> versions2 = ChatHelper.getRoomMembers(chatView.getRoomKey());
        // Comma-separated names of the other members, limited to this chat in range mode
        String name = "";
        for (int i = 0; i < versions2.size(); i++) {
            MessageVersionData data = versions2.get(i);
            if (isRange) {
                // In range mode a member is listed only when their read version equals this chat's
                // key exactly: with chat key 50, a member at read version 50 is listed and one at
                // 49 is not.
                if (chatView.getMemberKey() != data.getMinVersion() &&
                        chatView.getChatKey() == data.getReadVersion()) {
                    if (!name.isEmpty()) {
                        name += ", ";
                    }
                    name += ProjectCache.getMember(data.getMinVersion()).getStatusLabel();
                }
            } else {
                if (chatView.getMemberKey() != data.getMinVersion()) {
                    if (!name.isEmpty()) {
                        name += ", ";
                    }
                    name += ProjectCache.getMember(data.getMinVersion()).getStatusLabel();
                }
            }
        }

        // The sender's label is the first format argument and the joined names the second; when no
        // member matches, the second argument is an empty string.
        contentText.setText(String.format(Locale.getDefault(),
                OMMan.getAppContext().getString(R.string.Chat_Chat_In),
                ProjectCache.getMember(chatView.getMemberKey()).getStatusLabel(), name));
    }

    @Override
    public View getView() {
        return rootView;
    }
}
