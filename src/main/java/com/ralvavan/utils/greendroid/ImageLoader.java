/*
 * Loads bitmaps on a pool of three threads. Each task reads the bytes from the disk cache file or
 * from the URL, decodes them and applies the optional processor. It then puts the result in a
 * memory LRU cache and posts the callback to the main thread. load never looks in the memory
 * cache, so getCached is the way to reuse a result. The disk cache holds the unprocessed bytes and
 * is used only while CACHE_SDCARD_DIR_PATH is set. The memory cache is shared by the whole process
 * and emptied by the application under memory pressure.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.ralvavan.framework.utils.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images from a URL (http, file, or a plain path) in the background, keeping them in a
 * memory cache and, when asked, in files of {@link #CACHE_SDCARD_DIR_PATH}.
 */
public final class ImageLoader {

    /**
     * Folder of the image files cached on disk; null: no disk cache.
     */
    public static String CACHE_SDCARD_DIR_PATH = null;

    public interface Callback {

        void onImageLoaded(String identifier, Bitmap bitmap);

        void onImageFailed(String identifier, Throwable error);
    }

    /**
     * At most three images load at once; further loads wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are in KB, at least 1, so tiny bitmaps still count against the budget.
            return Math.max(1, value.getByteCount() / 1024);
        }
    };

    private ImageLoader() {
    }

    /**
     * Key of an image in the caches: its URL and the processor applied to it.
     */
    public static String identifier(String url, ImageProcessor processor) {
        // Only the processor's class goes into the key, not its settings: "a.png" with a
        // ShadowImageProcessor gives "a.png#com.ralvavan.utils.greendroid.ShadowImageProcessor".
        return processor == null ? url : url + "#" + processor.getClass().getName();
    }

    public static Bitmap getCached(String identifier) {
        // A null identifier gives null without touching the cache.
        return identifier == null ? null : sCache.get(identifier);
    }

    static void clearMemoryCache() {
        sCache.evictAll();
    }

    /**
     * Loads the image in the background; the callback is called on the main thread.
     *
     * @param destinationFilename name of the file of the disk cache; null: made from the URL
     */
    public static Future<?> load(final String url, final String destinationFilename, final boolean saveInCache, final ImageProcessor processor,
            final Callback callback) {
        // Computed once, so the cache entry and both callbacks use the same key.
        final String identifier = identifier(url, processor);
        return sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = loadNow(url, destinationFilename, saveInCache);
                    if (bitmap == null) {
                        // A decode that gives null is turned into an exception, so it reaches
                        // onImageFailed like a read error.
                        throw new IOException("Cannot decode image " + url);
                    }
                    if (processor != null) {
                        bitmap = processor.processImage(bitmap);
                    }
                    // The processed bitmap is what gets cached, so getCached returns the same
                    // bitmap the callback received.
                    sCache.put(identifier, bitmap);
                    final Bitmap result = bitmap;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(identifier, result);
                        }
                    });
                } catch (final Throwable t) {
                    // Every Throwable, including errors raised while decoding, is reported through
                    // onImageFailed on the main thread.
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageFailed(identifier, t);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the image: from the disk cache when there, else from its URL, saving it in the disk
     * cache when asked.
     */
    static Bitmap loadNow(String url, String destinationFilename, boolean saveInCache) throws IOException {
        File cached = cacheFile(url, destinationFilename);
        // A cached file that fails to decode is passed over and the image is read from its URL
        // again.
        if (cached != null && cached.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        byte[] data = read(url);
        // The raw bytes are saved before decoding, so the file holds the unprocessed image. An
        // IOException while writing fails the whole load.
        if (saveInCache && cached != null) {
            File parent = cached.getParentFile();
            // The folder is created on first use; if that fails, the file is simply not written.
            if (parent != null && (parent.exists() || parent.mkdirs())) {
                OutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(cached));
                    out.write(data);
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
        }
        // May return null, which load turns into a failure.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static File cacheFile(String url, String destinationFilename) {
        // There is no disk cache file while the folder is unset, or for a null URL.
        if (CACHE_SDCARD_DIR_PATH == null || url == null) {
            return null;
        }
        // Without a given name, the name is the URL's hash in hex, so the same URL always maps to
        // the same file.
        String name = destinationFilename != null ? destinationFilename : Integer.toHexString(url.hashCode());
        return new File(CACHE_SDCARD_DIR_PATH, name);
    }

    private static byte[] read(String url) throws IOException {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A URL without a scheme is read as a plain file path.
            if (scheme == null) {
                in = new FileInputStream(url);
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                // Any status of 400 or more fails the load before the body is read, so an error
                // page is never cached or decoded.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                in = connection.getInputStream();
            }
            // The whole image is held in memory, because the same bytes are both written to the
            // disk cache and decoded.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Stream and connection are released whether the read succeeded or not.
            IOUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
