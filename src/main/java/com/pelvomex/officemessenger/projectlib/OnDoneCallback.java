package com.pelvomex.officemessenger.projectlib;

/** Called once a gesture or task has finished. */
public interface OnDoneCallback {
    void onDone();
}
