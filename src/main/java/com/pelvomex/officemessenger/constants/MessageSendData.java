/*
 * Holds one outgoing message as fixed values. The constructor takes all of them at once and the
 * getters return them, so a change means building a new instance.
 */
package com.pelvomex.officemessenger.constants;

import java.util.ArrayList;

/**
 * A message to send (4100) or to send at a set date (4201).
 */
public class MessageSendData {
    /**
     * The message body as given; no escaping or trimming happens here.
     */
    private final String contents;
    private final ArrayList<Long> fileKeys;
    private final ArrayList<Long> receiveMembers;
    private final ArrayList<Long> referMembers;
    private final ArrayList<Long> hiddenReferMembers;
    private final long tag;
    private final boolean confirm;
    /** The message's own key: 0 until the server has given it one. */
    private final long messageKey;
    private final boolean important;
    /** 1 for an answer, 2 for a forward, 0 otherwise. */
    private final int responseType;
    /** The message answered or forwarded. */
    private final long responseMessageKey;
    private final long sendDate;

    /**
     * Arguments go in field order, so swapping two longs or two booleans still compiles and stores
     * the wrong values.
     */
    public MessageSendData(String contents, ArrayList<Long> fileKeys, ArrayList<Long> receiveMembers,
                           ArrayList<Long> referMembers, ArrayList<Long> hiddenReferMembers, long tag,
                           boolean confirm, long messageKey, boolean important, int responseType,
                           long responseMessageKey, long sendDate) {
        this.contents = contents;
        // The lists are kept by reference, not copied. Changes a caller makes to them later show
        // through the getters, and final only fixes which list is held.
        this.fileKeys = fileKeys;
        this.receiveMembers = receiveMembers;
        this.referMembers = referMembers;
        this.hiddenReferMembers = hiddenReferMembers;
        this.tag = tag;
        this.confirm = confirm;
        this.messageKey = messageKey;
        this.important = important;
        this.responseType = responseType;
        this.responseMessageKey = responseMessageKey;
        this.sendDate = sendDate;
    }

    /**
     * The getters return the stored lists themselves, so a caller that edits one edits this
     * message.
     */
    public String getContents() { return contents; }
    public ArrayList<Long> getFileKeys() { return fileKeys; }
    public ArrayList<Long> getReceiveMembers() { return receiveMembers; }
    public ArrayList<Long> getReferMembers() { return referMembers; }
    public ArrayList<Long> getHiddenReferMembers() { return hiddenReferMembers; }
    public long getTag() { return tag; }
    public boolean isConfirm() { return confirm; }
    public boolean isImportant() { return important; }
    public int getResponseType() { return responseType; }
    public long getResponseMessageKey() { return responseMessageKey; }
    public long getSendDate() { return sendDate; }
}
