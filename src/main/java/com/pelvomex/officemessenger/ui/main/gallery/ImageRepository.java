/*
 * Reads image records from the MediaStore, optionally joined with thumbnail paths, and turns them
 * into GalleryItem objects. getImages first builds an image-id to thumbnail map, then walks the
 * images newest first by date taken. It drops rows whose file is missing, empty, a directory, or
 * stored under "/Android/data/", and stops once count items are accepted. formatSize converts a
 * byte count to a KB, MB or GB string through toFileSize. A null result from getImages means one
 * of the queries returned no cursor.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRepository {
    /**
     * Size split into a unit code (see toFileSize) and a value in that unit.
     */
    public class FileSize {
        int unit = 0;
        double value = 0;
    }

    private static ImageRepository instance = null;

    /**
     * A file counts only if it exists, is a regular non-directory, and has a nonzero length.
     */
    private boolean isValidFile(File file) {
        if (file == null) return false;
        if (file.exists() == false) return false;

        if (file.length() == 0) return false;
        if (file.isDirectory()) return false;
        return true;
    }

    private boolean isValidPath(String path) {
        if (path == null) return false;

        File file = new File(path);
        return isValidFile(file);
    }

    /**
     * Newest first: rows are ordered by date taken, with modification date breaking ties.
     */
    private Cursor queryImages(Context context, int count) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " desc " + "," + MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc " );
        return cursor;
    }

    /**
     * Maps image id to thumbnail file path; if an image has several thumbnails, the last row read
     * wins.
     */
    private Map<Integer, String> queryThumbnails(Context context) {
        Map<Integer, String> map = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        // Null signals failure, and getImages passes it on as a null result.
        if (cursor == null) return null;

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            map.put(id, path);
        }
        cursor.close();
        return map;
    }

    public static ImageRepository getInstance() {
        if (instance == null) instance = new ImageRepository();
        return instance;
    }

    // unit: 0 = KB, 1 = MB, 2 = GB
    private FileSize toFileSize(long size) {
        // Zero bytes gives unit 0 and value 0, printed as "0.0 KB".
        if (size == 0) return new FileSize();
        else if (size < 1024) {
            FileSize fileSize = new FileSize();
            fileSize.unit = 0;
            fileSize.value = 1.0;
            return fileSize;
        }

        FileSize fileSize = new FileSize();
        double bytes = size / 1024.0;
        if (bytes / 1024.0 < 1.0) {
            fileSize.unit = 0;
            // KB values are rounded up: 1536 bytes is 1.5 KB, which becomes 2.0.
            fileSize.value = Math.ceil(bytes);
            return fileSize;
        }

        bytes /= 1024.0;
        if (bytes / 1024.0 < 1.0) {
            fileSize.unit = 1;
            // MB and GB values stay unrounded here; 5,767,168 bytes gives 5.5 MB.
            fileSize.value = bytes;
            return fileSize;
        }

        fileSize.unit = 2;
        bytes /= 1024.0;
        fileSize.value = bytes;
        return fileSize;
    }

    /**
     * count <= 0 means no limit; otherwise it caps the accepted items, so rows that are skipped do
     * not count toward it.
     */
    public List<GalleryItem> getImages(Context context, boolean loadThumbnails, int count) {
        List<GalleryItem> images = new ArrayList<>();
        Map<Integer, String> thumbnailMap = null;

        if (loadThumbnails) {
            thumbnailMap = queryThumbnails(context);
            // Without a thumbnail map the whole load fails rather than continuing without
            // thumbnails.
            if (thumbnailMap == null) return null;
        }

        Cursor cursor = queryImages(context, count);
        if (cursor == null) return null;

        // The finally block closes the cursor even when reading a column throws.
        try {
        while ((count <= 0 || images.size() < count) && cursor.moveToNext()) {
            String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // The timestamp comes from the date-taken column; a zero value leaves the item's
            // modified time unset.
            long modifiedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            int imageSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            String fileType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));

            if (imageFilePath == null || imageFilePath.contains("./")) continue;
            if(imageFilePath.contains("/Android/data/"))
                continue;
            // Touches the file system for each row, so rows whose file has been deleted since
            // indexing are dropped.
            if (isValidPath(imageFilePath) == false) continue;

            GalleryItem item = new GalleryItem();
            item.setId(photoId);
            item.setTitle(fileName);
            item.setFileSize(imageSize);

            // Everything before the last "/" is the containing folder, which is stored as the
            // item's name.
            int dotPoint = imageFilePath.lastIndexOf("/");
            String folder = imageFilePath.substring(0, dotPoint);

            item.setPath(imageFilePath);
            // The MIME type is what gets stored through setPreviewPath.
            item.setPreviewPath(fileType);
            item.setName(folder);

            if (modifiedTime != 0) item.setModifiedTime(modifiedTime);

            if (loadThumbnails) {
                String thumbnailPath = thumbnailMap.get(photoId);
                // A thumbnail path is kept only if that file passes the same validity check.
                if (isValidPath(thumbnailPath)) item.setThumbnailPath(thumbnailPath);
            }

            images.add(item);
        }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * KB values print as-is, e.g. "2.0 KB"; MB and GB values are cut, not rounded, to one decimal,
     * so 1.58 MB becomes 15.8, then 15, and prints "1.5 MB".
     */
    public String formatSize(long size) {
        FileSize fileSize = toFileSize(size);
        double value;
        switch (fileSize.unit) {
            case 0:
                return fileSize.value + " KB";
            case 1:
            case 2:
                value = (double) ((int) (fileSize.value * 10)) / 10;
                return value + (fileSize.unit == 1 ? " MB" : " GB");
        }
        return null;
    }
}
