package com.pelvomex.officemessenger.projectlib.data;

/**
 * resultCount carries either a status (positive, 0 or -1) or a request tag, as the poster passes
 * it. deleted is the only field that changes after construction.
 */
public class MessageListEvent {
    private final long resultCount;
    private final boolean reset;
    private boolean deleted;

    public MessageListEvent(long resultCount) {
        this(resultCount, false);
    }

    public MessageListEvent(long resultCount, boolean reset) {
        this.resultCount = resultCount;
        this.reset = reset;
    }

    public long getResultCount() {
        return resultCount;
    }

    public boolean IsReset() {
        return reset;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
