package com.pelvomex.officemessenger.projectlib.data;

/**
 * Posted when the file server has taken an upload. Only the file key is kept; the local directory
 * is accepted and discarded.
 */
public class FileUploadedEvent {
    private final long fileKey;

    public FileUploadedEvent(long fileKey, String localDir) {
        this.fileKey = fileKey;
    }

    public long getFileKey() {
        return fileKey;
    }
}
