/*
 * Registers a content provider that holds no data: query returns null, delete reports 0 rows, and
 * insert and update throw UnsupportedOperationException. Its URI matcher knows one path under the
 * authority. getType reports the type of the system settings URI, whatever URI is asked about.
 */
package com.torrovan.system.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

public class CategoryGroupmapContentProvider extends ContentProvider {

    public static final String PROVIDER = "com.torrovan.system.provider.CategoryContentProvider";

    public static final String BASE_PATH = "groupmap";
    /**
     * Uses the groupmap scheme with path groupmap; the matcher's path is groupmap/category, so
     * this URI itself matches nothing.
     */
    public static final Uri CONTENT_URI = Uri.parse("groupmap" + "://" + PROVIDER + "/" + BASE_PATH);
    public final static String MULTIPLE_RECORD_MIME_TYPE = "vnd.android.cursor.dir/vnd.groupmap.categories";
    public final static String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/vnd.groupmap.categories";
    private static final int CATEGORIES = 1;
    private static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(CategoryGroupmapContentProvider.PROVIDER,
                CategoryGroupmapContentProvider.BASE_PATH + "/category", CATEGORIES);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Ignores uri and asks the resolver for the type of Settings.System.CONTENT_URI, so the
        // two MIME constants here are never returned.
        return getContext().getContentResolver().getType(Settings.System.CONTENT_URI);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported " + uri);
    }

    @Override
    public boolean onCreate() {
        // Needs no setup, so it reports a successful load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported: " + uri);
    }
}
