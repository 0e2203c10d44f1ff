package com.pelvomex.officemessenger.projectlib;

/** Marks a fragment that reports member selections to the callback it is given. */
public interface SelectionListenerProvider extends OnDoneCallback {
}
