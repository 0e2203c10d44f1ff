/*
 * Renders a one-line notice row for a chat member, filling a format string with that member's
 * status label taken from ProjectCache; the search, selection, read-version and purge inputs of
 * bind are ignored.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.ProjectCache;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import java.util.ArrayList;
import java.util.Locale;

public class ChatOutHolder implements ChatItem {

    private final View root;
    private final AppCompatTextView textView;

    public ChatOutHolder(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and not attached; the caller places the returned root view
        // itself.
        root = inflater.inflate(R.layout.layout_chat_out, null, false);
        textView = root.findViewById(R.id.tvText);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled) {
        // The format uses the device's default locale, and the member is looked up by the chat's
        // member key on every bind.
        textView.setText(String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Chat_Chat_Out), ProjectCache.getMember(chatView.getMemberKey()).getStatusLabel()));
    }
}
