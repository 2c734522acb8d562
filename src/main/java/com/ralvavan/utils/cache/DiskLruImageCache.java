/*
 * Keeps bitmaps on disk by compressing them into the entries of a DiskLruCache and decoding them
 * back on lookup. Each caller key is prefixed and hashed to hex by diskKey before it reaches the
 * cache, so put, getBitmap and containsKey find the same entry only because all three go through
 * it. clearCache deletes the cache and reopens it in the same folder with the same size limit;
 * closeCache releases it.
 */
package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept on disk, the least recently used dropped beyond the size, in a DiskLruCache.
 */
public class DiskLruImageCache {

    private static final String LOG_TAG = "DiskLruImageCache";
    /**
     * DiskLruCache discards existing entries on open when this version differs from the one
     * stored.
     */
    private static final int APP_VERSION = 1;
    /**
     * One file per entry, written and read at index 0.
     */
    private static final int VALUE_COUNT = 1;
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    /**
     * Not final, because clearCache replaces it with a freshly opened cache.
     */
    private DiskLruCache _diskCache;
    private final Bitmap.CompressFormat _compressFormat;
    private final int _compressQuality;
    private final String _filePrefix;

    /**
     * @param cacheDir   folder of the cache; null or empty: the application cache folder
     * @param filePrefix prefix of the keys, so several caches may share a folder
     * @param size       maximum size in bytes
     */
    public DiskLruImageCache(Context context, String cacheDir, String filePrefix, int size, Bitmap.CompressFormat compressFormat, int quality)
            throws IOException {
        // The default folder is "images" inside the application's cache folder.
        File directory = (cacheDir == null || cacheDir.length() == 0) ? new File(context.getCacheDir(), "images") : new File(cacheDir);
        // If the folder cannot be used, open throws an IOException and the constructor fails with
        // it.
        _diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, size);
        _compressFormat = compressFormat;
        _compressQuality = quality;
        // A null prefix is kept as empty, so it adds nothing to the hashed key.
        _filePrefix = filePrefix == null ? "" : filePrefix;
    }

    public void put(String key, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same entry is open, and the put is then
            // skipped.
            editor = _diskCache.edit(diskKey(key));
            if (editor == null) {
                return;
            }
            // When compress returns false the edit is aborted, so no partial entry is committed.
            if (writeBitmapToFile(bitmap, editor)) {
                _diskCache.flush();
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            // Aborting after a failure frees the entry for later edits, and a failure of the abort
            // itself is ignored.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            // The stream is closed in finally, before put commits or aborts the edit.
            return bitmap.compress(_compressFormat, _compressQuality, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public Bitmap getBitmap(String key) {
        return getBitmap(key, null);
    }

    /**
     * The bitmap of the key, decoded into reUse when it is given and fits; null when absent.
     */
    public Bitmap getBitmap(String key, Bitmap reUse) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            // A missing entry gives null without logging.
            snapshot = _diskCache.get(diskKey(key));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reuse needs a mutable, unrecycled bitmap; otherwise the decode makes a new bitmap.
            if (reUse != null && reUse.isMutable() && !reUse.isRecycled()) {
                options.inMutable = true;
                options.inBitmap = reUse;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IllegalArgumentException e) {
                // the bitmap to reuse does not fit: decode into a new one
                IOUtils.closeQuietly(snapshot);
                snapshot = _diskCache.get(diskKey(key));
                // The entry may be gone by the second read, in which case the result is null.
                return snapshot == null ? null : BitmapFactory.decodeStream(snapshot.getInputStream(0));
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
            return null;
        } finally {
            // Closes whichever snapshot is current, which is the second one after a retry.
            IOUtils.closeQuietly(snapshot);
        }
    }

    public boolean containsKey(String key) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            // DiskLruCache counts opening a snapshot as an access, so this check also marks the
            // entry as recently used.
            snapshot = _diskCache.get(diskKey(key));
            return snapshot != null;
        } catch (IOException e) {
            // A read error is reported as absent.
            return false;
        } finally {
            IOUtils.closeQuietly(snapshot);
        }
    }

    public void clearCache() {
        try {
            // The folder and the size are read before delete, which closes the cache and removes
            // its files.
            File directory = _diskCache.getDirectory();
            long maxSize = _diskCache.getMaxSize();
            _diskCache.delete();
            _diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    public void closeCache() {
        try {
            _diskCache.close();
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }
    }

    /**
     * DiskLruCache keys allow [a-z0-9_-] only: the key is hashed.
     */
    private String diskKey(String key) {
        // The result is the MD5 of prefix plus key as 32 lowercase hex characters, so different
        // prefixes give different entries for the same key. A null key is concatenated as the text
        // "null".
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((_filePrefix + key).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a negative byte as its unsigned value, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so both failures are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
