package com.pelvomex.officemessenger.projectlib.data;

/**
 * limitTime is the server's reserve date in seconds, kept even when success is true.
 */
public class ReserveResultEvent {
    private final boolean success;
    private final long limitTime;

    public ReserveResultEvent(boolean success, long limitTime) {
        this.success = success;
        this.limitTime = limitTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getLimitTime() {
        return limitTime;
    }
}
