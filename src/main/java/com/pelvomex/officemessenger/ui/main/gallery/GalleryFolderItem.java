/*
 * Row model for the folder list: either a header or a folder with name, title, thumbnail and item
 * count. It keeps its own path, title and thumbnail fields and overrides GalleryItem's accessors
 * to use them. GalleryItem's fields of the same names therefore stay unset.
 * GalleryItem.writeToParcel writes only its own fields, so it does not carry these values.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

public class GalleryFolderItem extends GalleryItem {
    private String path;
    private String folderName;

    private String title;
    private String thumbnailPath;

    private ItemType type;

    private int itemCount;

    public GalleryFolderItem(final String path, final String folderName, final String title, final String thumbnailPath, ItemType type, int itemCount) {
        this.path = path;
        this.folderName = folderName;
        this.title = title;
        this.thumbnailPath = thumbnailPath;
        this.type = type;
        this.itemCount = itemCount;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getFolderName() {
        return folderName;
    }

    public ItemType getType() {
        return type;
    }

    public void setItemCount(int pItemCount) {
        itemCount = pItemCount;
    }

    public void setFolderName(String pFolderName) {
        folderName = pFolderName;
    }

    /**
     * Sets only the type; strings stay null and the count 0.
     */
    public GalleryFolderItem(ItemType type) {
        this.type = type;
    }

    /**
     * GalleryFolderAdapter gives header its own layout and draws both other values as folder rows.
     */
    public enum ItemType {
        content_favorite,
        header,
        content
    }
}
