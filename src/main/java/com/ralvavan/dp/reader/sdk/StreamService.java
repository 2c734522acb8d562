/*
 * Declares the stream and decryption operations of an engine service: decrypted sizes of page
 * assets chosen by dimension, path or file; input streams built from a string, a file or another
 * stream; decrypted PDF bytes and offsets for an asset path; the key and the document path; and a
 * step that decrypts the trailer file.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.InputStream;

public interface StreamService extends EngineService {

    @Nullable
    public int getDecryptSize(@NonNull int pageNumber, @NonNull int selectedDimension);

    @Nullable
    public int getDecryptSize(@NonNull int pageNumber, @NonNull String selectedPageAssetPath);

    @Nullable
    public int getDecryptSize(@NonNull int pageNumber, @NonNull File selectedPageAssetPath);

    @Nullable
    public InputStream createInputStream(@NonNull String value);

    @Nullable
    public InputStream createInputStream(@NonNull File file);

    @Nullable
    public InputStream createInputStream(@NonNull InputStream inputStream);

    public boolean isZaveCrypted();

    @Nullable
    public byte[] getPdfDecryptedData(@NonNull String zaveAssetPath);

    @Nullable
    public int getPdfOffsetCrypted(@NonNull String zaveAssetPath);

    public String getKey();

    public String getDocumentPath();

    @Nullable
    public InputStream createFileInputStream(@NonNull File file);

    @Nullable
    public InputStream createImageInputStream(@NonNull File file);

    public void decrypteTrailerFile();

}
