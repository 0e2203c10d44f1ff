/*
 * Declares a callback that reports a clicked name's row position.
 */
package com.pelvomex.officemessenger.ui.main.org.drawer;

interface OnNameClickListener {

    void onNameClick(int position);
}
