package com.pelvomex.officemessenger.projectlib.data;

/**
 * receive tells which lists the message belongs to: true for received, false for sent.
 */
public class ReadStatusEvent {
    private final long messageKey;
    private final boolean bookmark;
    private final boolean receive;

    public ReadStatusEvent(long messageKey, boolean bookmark, boolean receive) {
        this.messageKey = messageKey;
        this.bookmark = bookmark;
        this.receive = receive;
    }

    public long getMessageKey() {
        return messageKey;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public boolean isReceive() {
        return receive;
    }
}
