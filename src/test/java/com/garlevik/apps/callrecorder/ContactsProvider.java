/*
 * Answers contact lookups in tests. Every query, whatever its projection or selection, returns a
 * cursor with id and display name columns. The cursor holds one row when the URI's last segment is
 * a known number and none otherwise, so an unknown number gets id -1 from Utils.getPersonId.
 */
package com.garlevik.apps.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts for tests: Alice (5550001) and Bob (5550002), with no photos of their own. */
public class ContactsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
        if ("5550001".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{7L, "Alice"});
        } else if ("5550002".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{8L, "Bob"});
        }
        // Never null, so callers always get a cursor to check.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported; the test data never changes.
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
