/*
 * Shows a fixed marker row. The constructor inflates its layout and keeps the text view, and bind
 * sets the same localized string on every call, ignoring all of its arguments.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import java.util.ArrayList;

public class ChatLastReadView implements ChatItem
{
    private final View rootView;

    private final AppCompatTextView contentText;

    public ChatLastReadView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.layout_chat_lastread, null, false);

        contentText = rootView.findViewById(R.id.tvText);
    }

    @Override
    public void bind(ChatView chatView, String filterText, boolean isContents, ArrayList<MessageVersionData> versions, boolean isRange) {
        // The string is looked up through the application-wide context from OMMan, not the context
        // given to the constructor.
        contentText.setText(OMMan.getAppContext().getString(R.string.Chat_Chat_LastRead));
    }

    @Override
    public View getView() {
        return rootView;
    }
}
