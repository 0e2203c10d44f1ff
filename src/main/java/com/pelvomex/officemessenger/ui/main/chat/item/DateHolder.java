/*
 * Renders a date divider row: the inflated layout holds one text view, and bind writes the
 * ChatView's send date into it through ChatFormatKt.formatDate.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;
import com.pelvomex.officemessenger.ui.main.chat.ChatFormatKt;

import java.util.ArrayList;

public class DateHolder implements ChatItem {
    private final View root;
    private final AppCompatTextView dateText;

    public DateHolder(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.layout_chat_date, null, false);
        dateText = root.findViewById(R.id.tvDate);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled) {
        // Only the send date is used; search text, selection, the read-version list and the purge
        // flag have no effect here, and no listeners are installed.
        dateText.setText(ChatFormatKt.formatDate(chatView.getSendDate()));
    }
}
