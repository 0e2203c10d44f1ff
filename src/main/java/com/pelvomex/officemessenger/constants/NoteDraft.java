package com.pelvomex.officemessenger.constants;

import java.util.ArrayList;

/**
 * A note being written, kept as JSON (Gson) in SettingsStore.newNote when the screen is left.
 */
public class NoteDraft {
    public ArrayList<String> fileList;
    public String html;
    public String subject;

    /** No files, no text and no subject. */
    public boolean isEmpty() {
        return (fileList == null || fileList.isEmpty()) && (html == null || html.isEmpty())
                && (subject == null || subject.isEmpty());
    }
}
