/*
 * Declares one no-argument callback, onDismiss, for callers to implement.
 */
package com.pelvomex.officemessenger.projectlib;

public interface OnDismissListener {
    void onDismiss();
}
