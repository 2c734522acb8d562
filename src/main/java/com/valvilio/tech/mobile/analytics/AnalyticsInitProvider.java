/*
 * Does its only work in onCreate, passing the provider's context to AnalyticsManager.initialize.
 * Returning true reports the provider as loaded. Query, getType and insert answer null, and delete
 * and update report zero rows.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Starts the AnalyticsManager when the app process starts, before Application.onCreate; it
 * serves no data.
 */
public final class AnalyticsInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // initialize builds the manager only on its first call; any later call just returns the
        // same instance.
        AnalyticsManager.initialize(getContext());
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
