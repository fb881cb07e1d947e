/*
 * Part of the stand-in for Firebase instance ids (needs Google Play services and Google's
 * servers, which these machines lack): a ContentProvider with no data, declared in the manifest
 * so that Android creates it as the app starts and FirebaseInstanceId can load the token kept
 * in the app's preferences before any caller asks for it.
 */
package com.google.firebase.iid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInstanceIdProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseInstanceId.getInstance().load(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
