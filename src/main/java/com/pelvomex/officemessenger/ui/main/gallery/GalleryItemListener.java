/*
 * Callback that reports a toggled gallery item and its position.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

interface GalleryItemListener {
    void onItemChanged(final GalleryItem item, int pos);
}
