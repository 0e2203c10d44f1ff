/*
 * Stores images as files in a cache directory, each file named from its URI by the name generator
 * c. Both save paths write to a sibling ".tmp" file first and rename it to the final name only
 * after the write reports success, deleting the temp file on any failure. c(imageUri) picks the
 * directory, falling back to the reserve directory when the main one cannot be created, and get
 * returns that path without checking that the file exists. The protected buffer size, format and
 * quality fields tune both writes.
 */
package com.nostra13.universalimageloader.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.b.b_2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class a_2 implements com.nostra13.universalimageloader.a.a.a_2 {
    public static final Bitmap.CompressFormat g = Bitmap.CompressFormat.PNG;

    protected final File a;
    protected final File b;
    protected final com.nostra13.universalimageloader.a.a.c.a_2 c;

    /**
     * Buffer size in bytes for both output streams, also handed to b_2.b by the stream save.
     */
    protected int d = 32768; // 32 Kb
    protected Bitmap.CompressFormat e = g;
    /**
     * Compression quality from 0 to 100 passed to Bitmap.compress; the default PNG format ignores
     * it.
     */
    protected int f = 100;

    public a_2(File cacheDir, File reserveCacheDir, com.nostra13.universalimageloader.a.a.c.a_2 fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.a = cacheDir;
        this.b = reserveCacheDir;
        this.c = fileNameGenerator;
    }

    @Override
    public boolean a(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = c(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean savedSuccessfully = false;
        // The stream is created outside the try, so a FileNotFoundException leaves no temp file to
        // clean up and skips the recycle below.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), d);
        try {
            savedSuccessfully = bitmap.compress(e, f, os);
        } finally {
            b_2.a(os);
            // A failed rename counts as a failed save, so the temp file is then deleted as well.
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        // Reached only when saving ends without an exception, whatever the result, so callers must
        // not use the bitmap afterwards.
        bitmap.recycle();
        return savedSuccessfully;
    }

    @Override
    public boolean b(String imageUri, InputStream imageStream, b_2.a_2 listener) throws IOException {
        File imageFile = c(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), d);
            try {
                loaded = b_2.b(imageStream, os, listener, d);
            } finally {
                b_2.a(os);
            }
        } finally {
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    /**
     * Returns file object (not null) for incoming parameters
     *
     * @param imageUri Original image URI
     */
    protected File c(String imageUri) {
        String fileName = c.a(imageUri);
        File dir = a;
        // Example: if the main directory is missing and mkdirs fails but the reserve directory
        // exists, the file goes there; if neither is usable, the path still points into the main
        // directory.
        if (!a.exists() && !a.mkdirs()) {
            if (b != null && (b.exists() || b.mkdirs())) {
                dir = b;
            }
        }
        return new File(dir, fileName);
    }

    @Override
    public File get(String imageUri) {
        return c(imageUri);
    }
}
