/*
 * Answers every query, whatever its URI, projection or selection, with a one-row cursor whose only
 * column is MediaStore.Images.Media.DATA, holding sPath. Writes change nothing: insert returns
 * null, and delete and update report zero rows.
 */
package com.alritix.snapnotes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Test stand-in for the gallery app's provider: any picked picture's MediaStore.Images.Media.DATA
 * is {@link #sPath}.
 */
public class GalleryStandIn extends ContentProvider {
    /**
     * Static, so a test can set it before a picture is picked, and every later query reports that
     * value.
     */
    static String sPath;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{sPath});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
