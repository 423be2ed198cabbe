/*
 * Test content provider registered under the media store's authority, so that
 * MediaStore.Images.Media.insertImage works in Robolectric. insert gives each row the next id and
 * links an in-memory byte buffer to the row's URI in the shadow resolver: writes to the row fill
 * the buffer, and each read gets a new stream over what has been written. query answers any URI
 * with one row whose file path ends in the URI's last segment plus ".jpg".
 */
package com.galrenor.menatracks;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Test helper: a media store for MediaStore.Images.Media.insertImage. Each row's bytes are kept in
 * memory behind streams registered with the resolver (a ParcelFileDescriptor cannot be closed here).
 */
public class FakeMediaStore extends ContentProvider {
    private int rows;

    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 for each provider instance; e.g. the second insert gives row 2, which
        // query maps to a path ending in "2.jpg", the name FullModeTest expects for the second
        // camera photo.
        Uri row = ContentUris.withAppendedId(uri, ++rows);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
        resolver.registerOutputStream(row, bytes);
        // A supplier rather than a single stream, so every open reads from the start all the bytes
        // written so far.
        resolver.registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the DATA column is returned, whatever projection the caller asks for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
        cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    /**
     * update and delete change nothing but report one row affected.
     */
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
}
