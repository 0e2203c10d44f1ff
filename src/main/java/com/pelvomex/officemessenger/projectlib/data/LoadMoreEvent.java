package com.pelvomex.officemessenger.projectlib.data;

/**
 * messageKey is the server's last key of the starred list, stored as given.
 */
public class LoadMoreEvent {
    private final long messageKey;

    public LoadMoreEvent(long messageKey) {
        this.messageKey = messageKey;
    }

    public long getMessageKey() {
        return messageKey;
    }
}
