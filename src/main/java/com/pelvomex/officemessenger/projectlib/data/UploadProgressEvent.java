package com.pelvomex.officemessenger.projectlib.data;

/**
 * progress is a whole percentage, stored without a range check.
 */
public class UploadProgressEvent {
    private final int progress;

    public UploadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
