/*
 * Exposes DBHelper operations through a ContentProvider under an authority equal to the app's
 * package name. URIs are matched to the paths /query, /insert, /update and /delete, and each
 * operation acts only on its own matched code. insert and update notify observers registered on
 * the given uri once the switch has run.
 */
package com.og.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MyProvider extends ContentProvider {
    private static final String AUTHORITES = "com.og.launcher";
    private static final int QUERY = 1;
    private static final int INSERT = 2;
    private static final int UPDATE = 3;
    private static final int DELETE = 4;


    private DBHelper mUserDBHelper;

    /**
     * The matcher is static and filled in onCreate. A URI with no registered path matches
     * NO_MATCH, so query returns null, delete returns 0 and update returns 0.
     */
    static private UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        String packageName = getContext().getPackageName();
        sUriMatcher.addURI(packageName, "/query", QUERY);
        sUriMatcher.addURI(packageName, "/insert", INSERT);
        sUriMatcher.addURI(packageName, "/update", UPDATE);
        sUriMatcher.addURI(packageName, "/delete", DELETE);


        mUserDBHelper = DBHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Log.e("xxx-Provider", "query: ");
        switch (sUriMatcher.match(uri)) {
            case QUERY:
                // The selection string, projection and sort order are not passed on; only
                // selectionArgs reach DBHelper.
                return mUserDBHelper.queryUserIdValue(selectionArgs);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.e("xxx-Provider", "insert: ");
        switch (sUriMatcher.match(uri)) {
            case INSERT:
                mUserDBHelper.insert(values);
                break;
        }
        // insert always returns null, so callers get no Uri for a new row.
        getContext().getContentResolver().notifyChange(uri, null);

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (sUriMatcher.match(uri)) {
            case DELETE:
                // Only selectionArgs reach DBHelper; the selection clause is not passed. The long
                // result is narrowed to int.
                return (int) mUserDBHelper.delete(selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.e("xxx-Provider", "insert: ");

        long returnValue = 0;
        switch (sUriMatcher.match(uri)) {
            case UPDATE:
                // Unlike delete, update passes both the selection and its args. The long result is
                // cast to int on return.
                returnValue = mUserDBHelper.update(values, selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return (int) returnValue;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
