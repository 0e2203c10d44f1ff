package com.pelvomex.officemessenger.constants;

import com.pelvomex.officemessenger.projectlib.member.FileData;

import java.util.ArrayList;

/**
 * A message being written, kept as JSON (Gson) in SettingsStore when the screen is left.
 */
public class MessageDraft {
    public ArrayList<String> fileList;
    public ArrayList<Long> receiveMemberList;
    public ArrayList<Long> referMemberList;
    public ArrayList<Long> hiddenMemberList;
    public ArrayList<FileData> al_shareFile;
    public String html;
    public boolean isNotice;
    public boolean isReserve;
    public boolean isImportant;
    public String reserveDate;
    public int writeType;
    public String title;

    /** Nothing the user wrote or chose: no files, members, forwarded files or text. */
    public boolean isEmpty() {
        return empty(fileList) && empty(receiveMemberList) && empty(referMemberList)
                && empty(hiddenMemberList) && empty(al_shareFile) && (html == null || html.isEmpty());
    }

    private static boolean empty(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }
}
