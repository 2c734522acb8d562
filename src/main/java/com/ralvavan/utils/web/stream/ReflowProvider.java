/*
 * Serves files for reading through a content provider. openFile takes the file system path from
 * the URI, opens the file through a stream from InputStreamFactory, and returns the descriptor
 * that AESSimpleDraweeView.pipeFrom builds from that stream. Every query and write operation
 * throws UnsupportedOperationException, and getType reports no MIME type.
 */
package com.ralvavan.utils.web.stream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ReflowProvider extends ContentProvider {
    private static final String LOG_TAG = "ReflowProvider";

    private static final String NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE = "Not supported by this provider";

    /**
     * Opens the file at the URI's path and pipes its content through a descriptor.
     *
     * @param uri The URI for the file that should be opened.
     * @param mode   A requested mode string.
     * @return a ParcelFileDescriptor, or null if the pipe could not be created
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        final String path = uri.getPath();
        final File file = new File(path);
        Log.v("path", uri + "  --  " + file.exists());
        final InputStream inputStream = InputStreamFactory.getInstance().createInputStream(file);
        // Stays null when pipeFrom throws IOException; the error is logged and the caller receives
        // null rather than an exception.
        ParcelFileDescriptor result = null;
        try {
            result = AESSimpleDraweeView.pipeFrom(inputStream, null);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return result;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returning null means no MIME type is advertised for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports that the provider loaded.
        return true;
    }
}
