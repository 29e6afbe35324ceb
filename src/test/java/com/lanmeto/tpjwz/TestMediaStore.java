package com.lanmeto.tpjwz;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * What the platform's media provider gives the app on a device: insert makes a row, and the row opens as a file.
 * Robolectric has no media provider; the tests register this one under the "media" authority.
 */
public class TestMediaStore extends ContentProvider {
    private static File folder;
    /**
     * One static counter serves both add and insert, so row ids stay unique within a JVM. register
     * does not reset it.
     */
    private static long next = 1;

    public static void register() {
        // Row files live under the cache folder and are named by their row id.
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        folder.mkdirs();
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** A new picture row holding a copy of the file: the content:// Uri that a gallery app shares. */
    public static Uri add(File file) throws IOException {
        // Files.copy throws if a file for this id already exists.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, next++);
        Files.copy(file.toPath(), new File(folder, row.getLastPathSegment()).toPath());
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert stores nothing. The row becomes a file only when openFile creates it.
        return ContentUris.withAppendedId(uri, next++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(folder, uri.getLastPathSegment());
        try {
            // An empty file is created first so a write mode can open a row that insert made
            // without a file. An existing file is kept as it is.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query returns null, so anything that looks rows up gets no cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
