/*
 * Keeps the image rows inserted during a run in memory and serves them back as a cursor over the
 * media store's image columns. insert fills each row in COLUMNS order and numbers it by its
 * position. query copies the rows, sorts them by DATE_TAKEN with the newest first and returns
 * them, but only for the external images URI. The rows list is the only state the two share;
 * delete and update change nothing.
 */
package com.pelvomex.officemessenger.ui.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's media store (authority "media"): the images a run inserts, kept in
 * memory and answered to any query of the image table, newest taken first.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The order here is the row layout. Index 0 is the ID that insert makes up, and query sorts on
     * index 3 (DATE_TAKEN), so reordering this array changes both.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.MIME_TYPE};
    /**
     * One Object[] per insert, in insertion order; rows are never removed, since delete returns 0.
     */
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Any other URI still gets a cursor with the seven columns but no rows. Projection,
        // selection, args and order are ignored in both cases.
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            List<Object[]> sorted = new ArrayList<>(rows);
            // Comparing b's value to a's puts larger DATE_TAKEN values first: 100, 300, 200 come
            // out as 300, 200, 100. The copy is sorted, so rows keeps its insertion order.
            sorted.sort((a, b) -> Long.compare((Long) b[3], (Long) a[3]));
            for (Object[] row : sorted) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // IDs follow the count of rows: the third insert gets 3 and returns the given URI with
        // "/3" appended.
        long id = rows.size() + 1;
        Object[] row = new Object[COLUMNS.length];
        row[0] = id;
        for (int i = 1; i < COLUMNS.length; i++) {
            // A column missing from the ContentValues is stored as null. The ID column is skipped
            // because it comes from the position.
            row[i] = values.get(COLUMNS[i]);
        }
        rows.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
