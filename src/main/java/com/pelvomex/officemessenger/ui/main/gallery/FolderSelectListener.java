/*
 * Callback that GalleryFragment uses to report the tapped folder's path and title.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

interface FolderSelectListener {
    void onFolderSelected(String folderName, String title);
}
