/*
 * A static, process-wide cache. Views subscribe listeners to a Key, then call asyncDecode. A cache
 * hit is delivered at once. A miss starts at most one decode per key on a two-thread pool, stores
 * the result in an LruCache sized to an eighth of the largest heap, and then delivers it. Listener
 * calls run on the main thread, and the shared maps and counters are guarded by the class lock.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Memory cache of decoded bitmaps shared by the views. A view subscribes to a {@link Key} and asks
 * for it to be decoded; decoding runs in the background and the subscribers of the key are told on
 * the main thread when it is loaded, fails, or leaves the cache.
 */
public final class BitmapCache {

    private static final String LOG_TAG = "BitmapCache";

    /**
     * Told of the state of the bitmap of a key.
     */
    public interface Listener {

        void onBitmapLoaded(@NonNull Key key, @NonNull Bitmap value);

        /**
         * @param wasLoaded           true when the bitmap had been delivered
         * @param newAutoscaledBitmap a smaller bitmap of the key kept instead, or null
         */
        void onBitmapEvicted(@NonNull Key key, boolean wasLoaded, @NonNull Bitmap oldBitmap, @Nullable Bitmap newAutoscaledBitmap);

        void onBitmapDecodingError(@NonNull Key key, @NonNull Throwable error);
    }

    /**
     * Lets a decode be cancelled before it starts.
     */
    public static class Options {

        /**
         * Volatile because it is set on the main thread and read on a decoding thread.
         */
        public volatile boolean mCancel = false;

        public void requestCancelDecode() {
            mCancel = true;
        }
    }

    /**
     * What to decode: a file, a URL or a resource, with the decoding settings.
     */
    public static final class Key {

        /**
         * Only one source is read, checked in this order: file, then URL, then resource (see
         * open).
         */
        final File _file;
        final URL _url;
        /**
         * Not part of equals or hashCode, so resource keys with the same id from different
         * contexts are equal.
         */
        final Context _context;
        final int _resId;
        /**
         * These fields can be changed through reconfigure, and equals and hashCode read them. A
         * key changed after it was subscribed or cached no longer finds its entries.
         */
        Bitmap.Config _config = Bitmap.Config.ARGB_8888;
        int _sampleSize = 1;
        int _maxWidth;
        int _maxHeight;
        Rect _region;

        Key(File file, URL url, Context context, int resId) {
            _file = file;
            _url = url;
            _context = context == null ? null : context.getApplicationContext();
            _resId = resId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key) o;
            // URLs are compared as strings, which avoids URL.equals and its host-name lookups.
            return eq(_file, k._file) && eq(_url == null ? null : _url.toString(), k._url == null ? null : k._url.toString())
                    && _resId == k._resId && _config == k._config && _sampleSize == k._sampleSize && _maxWidth == k._maxWidth
                    && _maxHeight == k._maxHeight && eq(_region, k._region);
        }

        @Override
        public int hashCode() {
            return java.util.Arrays.hashCode(new Object[] { _file, _url == null ? null : _url.toString(), _resId, _config, _sampleSize,
                    _maxWidth, _maxHeight, _region });
        }

        private static boolean eq(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public String toString() {
            return "Key[" + (_file != null ? _file : _url != null ? _url : ("res:" + _resId)) + " /" + _sampleSize + " " + _region + "]";
        }
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two decodes run at once; further ones wait in the pool's queue.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Map<Key, Set<Listener>> sListeners = new HashMap<Key, Set<Listener>>();
    /**
     * One future per key that is queued or decoding, which keeps a second decode of the same key
     * from being submitted.
     */
    private static final Map<Key, Future<?>> sPending = new HashMap<Key, Future<?>>();
    /**
     * Keys whose bitmap has been handed to listeners, used for the wasLoaded flag on eviction.
     */
    private static final Set<Key> sDelivered = new HashSet<Key>();
    private static int sHits;
    private static int sMisses;

    /**
     * Replaced by releaseInstance.
     */
    private static LruCache<Key, Bitmap> sCache = newCache();

    private BitmapCache() {
    }

    private static LruCache<Key, Bitmap> newCache() {
        // The budget is in KB: a largest heap of 256 MB gives 262144 / 8 = 32768 KB.
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        return new LruCache<Key, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(Key key, Bitmap value) {
                // A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB. Tiny bitmaps
                // count as at least 1.
                return Math.max(1, value.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, final Key key, final Bitmap oldValue, Bitmap newValue) {
                // A null new value means the entry was evicted or removed. A put that replaces an
                // entry under the same key notifies no one.
                if (newValue == null) {
                    final boolean wasLoaded;
                    synchronized (BitmapCache.class) {
                        // Reads and clears the delivered mark at once, so the next load of the key
                        // starts unmarked.
                        wasLoaded = sDelivered.remove(key);
                    }
                    for (final Listener listener : listenersOf(key)) {
                        // Posted even when already on the main thread, so eviction callbacks
                        // always come later and never inside the cache call.
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapEvicted(key, wasLoaded, oldValue, null);
                            }
                        });
                    }
                }
            }
        };
    }

    public static Key getKey(File file) {
        return new Key(file, null, null, 0);
    }

    public static Key getKey(URL url) {
        return new Key(null, url, null, 0);
    }

    public static Key getKey(Context context, int resId) {
        return new Key(null, null, context, resId);
    }

    /**
     * Sets how the key is decoded, and returns it.
     *
     * @param sampleSize decoding sample size, 1 for full size
     * @param maxWidth   the bitmap is sampled down further to fit it; 0 for no limit
     * @param maxHeight  the bitmap is sampled down further to fit it; 0 for no limit
     * @param region     part of the image to decode; null for all of it
     */
    public static Key reconfigure(Key key, Bitmap.Config config, int sampleSize, int maxWidth, int maxHeight, Rect region) {
        // A null config becomes ARGB_8888 and a sample size below 1 becomes 1. The region is
        // copied, so the caller changing its Rect later does not change the key.
        key._config = config == null ? Bitmap.Config.ARGB_8888 : config;
        key._sampleSize = Math.max(1, sampleSize);
        key._maxWidth = maxWidth;
        key._maxHeight = maxHeight;
        key._region = region == null ? null : new Rect(region);
        return key;
    }

    /**
     * Creates the set for the first subscriber; the same listener added twice is kept once.
     */
    public static synchronized void subscribe(Key key, Listener listener) {
        Set<Listener> set = sListeners.get(key);
        if (set == null) {
            set = new CopyOnWriteArraySet<Listener>();
            sListeners.put(key, set);
        }
        set.add(listener);
    }

    public static synchronized void unsubscribe(Key key, Listener listener) {
        Set<Listener> set = sListeners.get(key);
        if (set != null) {
            set.remove(listener);
            // Empty sets are removed, so sListeners only holds keys that still have subscribers.
            if (set.isEmpty()) {
                sListeners.remove(key);
            }
        }
    }

    private static synchronized Set<Listener> listenersOf(Key key) {
        Set<Listener> set = sListeners.get(key);
        // Returns a copy, so callers loop outside the lock and a subscribe or unsubscribe during
        // the callbacks does not change the loop.
        return set == null ? new HashSet<Listener>() : new HashSet<Listener>(set);
    }

    /**
     * Delivers the bitmap of the key to its subscribers: at once when cached, else after decoding
     * it in the background, unless the options are cancelled first.
     */
    public static void asyncDecode(final Key key, final Options options) {
        if (key == null) {
            return;
        }
        Bitmap cached = sCache.get(key);
        // A cached bitmap that has been recycled counts as a miss and is decoded again.
        if (cached != null && !cached.isRecycled()) {
            synchronized (BitmapCache.class) {
                sHits++;
            }
            deliver(key, cached);
            return;
        }
        synchronized (BitmapCache.class) {
            sMisses++;
            // When a decode of the key is already queued or running, this call adds nothing, and
            // its options are not used. The running decode's result goes to whoever is subscribed
            // when it ends.
            if (sPending.containsKey(key)) {
                return;
            }
            sPending.put(key, sExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked before decoding, so a request cancelled while still queued costs
                        // nothing.
                        if (options != null && options.mCancel) {
                            return;
                        }
                        Bitmap bitmap = decode(key);
                        if (bitmap == null) {
                            // A null result becomes an IOException, so listeners get
                            // onBitmapDecodingError.
                            throw new IOException("Cannot decode " + key);
                        }
                        // Checked again after decoding, so a request cancelled during the decode
                        // is neither cached nor delivered.
                        if (options != null && options.mCancel) {
                            return;
                        }
                        sCache.put(key, bitmap);
                        deliver(key, bitmap);
                    } catch (final Throwable t) {
                        for (final Listener listener : listenersOf(key)) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBitmapDecodingError(key, t);
                                }
                            });
                        }
                    } finally {
                        synchronized (BitmapCache.class) {
                            // Runs on success, failure and cancel alike, so a later asyncDecode of
                            // the key can submit again.
                            sPending.remove(key);
                        }
                    }
                }
            }));
        }
    }

    private static void deliver(final Key key, final Bitmap bitmap) {
        synchronized (BitmapCache.class) {
            // The key is marked before the listeners are called, so an eviction right afterwards
            // reports wasLoaded as true.
            sDelivered.add(key);
        }
        for (final Listener listener : listenersOf(key)) {
            // A cache hit asked for from the main thread reaches listeners at once; calls from
            // other threads are posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onBitmapLoaded(key, bitmap);
            } else {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(key, bitmap);
                    }
                });
            }
        }
    }

    /**
     * Cancels the decode of the key if it has not started.
     */
    public static synchronized void cancelPending(Key key) {
        if (key == null) {
            return;
        }
        // Removing the entry lets the next asyncDecode submit again. cancel(false) does not
        // interrupt a decode that is already running.
        Future<?> future = sPending.remove(key);
        if (future != null) {
            future.cancel(false);
        }
    }

    static Bitmap decode(Key key) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = key._config;
        options.inSampleSize = key._sampleSize;
        // The sizing pass runs only when a limit is set, and it reads just the image bounds.
        if (key._maxWidth > 0 || key._maxHeight > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = open(key);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            // With a region, the limits apply to the region's size rather than the whole image.
            int width = key._region != null ? key._region.width() : bounds.outWidth;
            int height = key._region != null ? key._region.height() : bounds.outHeight;
            // For example, width 4000 with maxWidth 1000 and sample size 1 goes 4000 > 1000 to 2,
            // then 2000 > 1000 to 4, then stops because 1000 is not above 1000. The result is
            // always the key's sample size times a power of two.
            while ((key._maxWidth > 0 && width / options.inSampleSize > key._maxWidth)
                    || (key._maxHeight > 0 && height / options.inSampleSize > key._maxHeight)) {
                options.inSampleSize *= 2;
            }
        }
        // The stream is opened again because the bounds pass used up the first one.
        InputStream in = open(key);
        try {
            if (key._region != null) {
                // Only the region is decoded, with the same options, and the decoder is recycled
                // afterwards.
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                try {
                    return decoder.decodeRegion(key._region, options);
                } finally {
                    decoder.recycle();
                }
            }
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Key key) throws IOException {
        if (key._file != null) {
            return new FileInputStream(key._file);
        } else if (key._url != null) {
            return key._url.openStream();
        }
        // Reached when there is neither a file nor a URL; a resource key always carries its
        // context.
        return key._context.getResources().openRawResource(key._resId);
    }

    /**
     * Empties the cache, telling the subscribers.
     */
    public static void gc() {
        // evictAll calls entryRemoved for each entry, so subscribers get onBitmapEvicted.
        sCache.evictAll();
    }

    public static void dumpStats() {
        // The counts are read without the lock, so they give only a rough view.
        Log.d(LOG_TAG, "size " + sCache.size() + "/" + sCache.maxSize() + " KB, hits " + sHits + ", misses " + sMisses + ", pending "
                + sPending.size() + ", keys " + sListeners.size());
    }

    /**
     * Forgets every bitmap, subscription and pending decode.
     */
    public static synchronized void releaseInstance() {
        for (Future<?> future : sPending.values()) {
            // cancel(true) also interrupts decodes that are already running.
            future.cancel(true);
        }
        sPending.clear();
        // Listeners and delivered marks are cleared before evictAll, so the evictions below call
        // no one.
        sListeners.clear();
        sDelivered.clear();
        sCache.evictAll();
        // A new cache whose budget is worked out again from the largest heap.
        sCache = newCache();
        sHits = 0;
        sMisses = 0;
    }
}
