package com.pelvomex.officemessenger.ui.main.gallery;

/**
 * Reports a selected position as a plain integer index.
 */
interface PositionListener {
    void onPositionSelected(int position);
}
