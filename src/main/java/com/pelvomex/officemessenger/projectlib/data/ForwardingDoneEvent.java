package com.pelvomex.officemessenger.projectlib.data;

/**
 * Posted when the file server has copied a forwarded file. Only the new file key is kept; the
 * request tag is accepted and discarded.
 */
public class ForwardingDoneEvent {
    private final long fileKey;

    public ForwardingDoneEvent(long fileKey, int tag) {
        this.fileKey = fileKey;
    }

    public long getFileKey() {
        return fileKey;
    }
}
