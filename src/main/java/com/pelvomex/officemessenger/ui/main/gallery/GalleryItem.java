/*
 * Parcelable model for one gallery image: paths, name, title, times, size, id and selection state.
 * GalleryAdapter writes the selected flag and selectionOrder. Parcelling lets the list travel
 * inside a Bundle to GalleryDetailFragment.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryItem implements Parcelable {
    private String path;
    private String name;

    private String title;
    private String thumbnailPath;
    private String previewPath;
    private boolean selected;

    private long modifiedTime;
    private long takenTime;
    private long fileSize;

    /**
     * 1-based rank among selected items; deselection sets -1, and an item never selected keeps 0.
     */
    private int selectionOrder;

    private int itemId;

    GalleryItem() {
    }

    public int getId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSelectionOrder() {
        return selectionOrder;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setId(int itemId) {
        this.itemId = itemId;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelectionOrder(int selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of fields here must match the Parcel constructor exactly; the boolean is
        // written as one byte, 1 or 0.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(thumbnailPath);
        dest.writeString(previewPath);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(modifiedTime);
        dest.writeLong(takenTime);
        dest.writeLong(fileSize);
        dest.writeInt(selectionOrder);
        dest.writeInt(itemId);
    }

    private GalleryItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        title = in.readString();
        thumbnailPath = in.readString();
        previewPath = in.readString();
        // Any non-zero byte reads as selected.
        selected = in.readByte() != 0;
        modifiedTime = in.readLong();
        takenTime = in.readLong();
        fileSize = in.readLong();
        selectionOrder = in.readInt();
        itemId = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Bundle.getParcelableArrayList uses this creator to rebuild items on the receiving side.
     */
    public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
