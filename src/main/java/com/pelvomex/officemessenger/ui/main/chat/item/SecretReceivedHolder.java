/*
 * Provides a fixed row whose content comes entirely from its layout: the constructor inflates it
 * and bind changes nothing, so every ChatView shows the same view.
 */
package com.pelvomex.officemessenger.ui.main.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.R;
import com.pelvomex.officemessenger.projectlib.chat.ChatView;
import com.pelvomex.officemessenger.projectlib.member.MessageVersionData;

import java.util.ArrayList;

public class SecretReceivedHolder implements ChatItem {
    private final View root;

    public SecretReceivedHolder(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and left unattached; getView returns this root for the caller to
        // place.
        root = inflater.inflate(R.layout.layout_secret_re_in, null, false);
        AppCompatTextView textView = root.findViewById(R.id.tvText);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void bind(ChatView chatView, String searchText, boolean isSelected, ArrayList<MessageVersionData> messageVersionDataArrayList, boolean purgeEnabled) {

    }
}
