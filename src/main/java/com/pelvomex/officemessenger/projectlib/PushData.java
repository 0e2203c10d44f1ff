package com.pelvomex.officemessenger.projectlib;

/** Data that a push can refer to by key; subclasses keep the key equal to their own key. */
public class PushData {
    private long key;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }
}
