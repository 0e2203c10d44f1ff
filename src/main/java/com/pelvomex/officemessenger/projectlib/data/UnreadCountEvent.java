package com.pelvomex.officemessenger.projectlib.data;

/**
 * count is stored as given: positive, 0 and -1 are the values posted.
 */
public class UnreadCountEvent {
    private final long count;

    public UnreadCountEvent(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
