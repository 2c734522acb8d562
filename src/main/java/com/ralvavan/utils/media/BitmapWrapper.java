/*
 * Owns one bitmap, decoded from a raw resource or a file on a shared pool of two threads, and
 * hands it to a listener on the main thread. Every unload raises a generation counter, and each
 * decode task carries the value it started with, so the results of an overtaken task are dropped.
 * _loading stops duplicate tasks, and _notify says whether the listener wants the result, which
 * lets preload fill the bitmap quietly. pause, resume, reuse and destroy are all built from unload
 * and load. State is guarded by the instance lock.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmap of a drawable resource or of a file (of the issue: decrypted when needed), decoded in the
 * background. Its listener gets the bitmap, or the error, on the main thread.
 */
public class BitmapWrapper {

    /**
     * Told of the result of a load.
     */
    public interface BitmapWrapperListener {

        void onValidBitmap(BitmapWrapper sender, Bitmap bitmap);

        /**
         * @param e {@link BitmapUnloadedException} when the bitmap was unloaded before the end of
         *          its load
         */
        void onInvalidBitmap(BitmapWrapper sender, Throwable e);
    }

    /**
     * The bitmap was unloaded before its load ended.
     */
    public static class BitmapUnloadedException extends Exception {

        public BitmapUnloadedException() {
            super("Bitmap unloaded");
        }
    }

    /**
     * Listener showing the bitmap in an image view.
     */
    public static class SimpleImageViewProviderListener implements BitmapWrapperListener {

        private final ImageView _imageView;

        public SimpleImageViewProviderListener(ImageView imageView) {
            _imageView = imageView;
        }

        @Override
        public void onValidBitmap(BitmapWrapper sender, Bitmap bitmap) {
            _imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper sender, Throwable e) {
            // the image view keeps what it shows
        }
    }

    /**
     * Shared by all wrappers, so at most two bitmaps decode at once across the process.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context _context;
    private BitmapWrapperListener _listener;
    private int _resId = 0;
    private String _path;
    private int _maxSize = 0;

    /**
     * Volatile, so loaded and get can read it without taking the lock.
     */
    private volatile Bitmap _bitmap;
    /**
     * Raised by each unload; a task whose captured value no longer matches throws its result away.
     */
    private int _generation = 0;
    private boolean _loading = false;
    /**
     * True from load until unload; deliver passes a bitmap on only while it is set.
     */
    private boolean _notify = false;
    /**
     * Set by pause when a load had been asked for, so that resume knows to load again.
     */
    private boolean _paused = false;

    public BitmapWrapper(Context context, BitmapWrapperListener listener) {
        // The application context is kept, so a wrapper held by background tasks does not keep an
        // activity alive.
        _context = context.getApplicationContext();
        _listener = listener;
    }

    public BitmapWrapper(Context context, int resId, BitmapWrapperListener listener) {
        this(context, listener);
        _resId = resId;
    }

    public BitmapWrapper(Context context, String path, BitmapWrapperListener listener) {
        this(context, listener);
        _path = path;
    }

    /**
     * Bitmaps are sampled down until no side exceeds the size; 0 for no limit.
     */
    public void setMaxSize(int maxSize) {
        _maxSize = maxSize;
    }

    /**
     * Loads the bitmap and gives it to the listener; at once when already loaded.
     */
    public synchronized void load() {
        _notify = true;
        _paused = false;
        // Already decoded: delivered at once, and synchronously when called on the main thread, in
        // which case the listener runs while this lock is still held.
        if (_bitmap != null) {
            final Bitmap bitmap = _bitmap;
            final int generation = _generation;
            post(new Runnable() {
                @Override
                public void run() {
                    deliver(generation, bitmap);
                }
            });
        } else if (!_loading) {
            // A running task, started by preload or an earlier load, delivers when it ends because
            // _notify is now set, so no second task is started.
            start();
        }
    }

    /**
     * Loads the bitmap without telling the listener, so a later load gives it at once.
     */
    public synchronized void preload() {
        // _notify is left unchanged, so a successful decode stays silent until load is called. A
        // failure still reaches the listener, because the failure path does not check _notify.
        if (_bitmap == null && !_loading) {
            start();
        }
    }

    private void start() {
        _loading = true;
        // The fields are copied under the lock, so a later reuse or setMaxSize cannot change what
        // this task decodes.
        final int generation = _generation;
        final int resId = _resId;
        final String path = _path;
        final int maxSize = _maxSize;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(resId, path, maxSize);
                    if (bitmap == null) {
                        throw new IOException("Cannot decode " + (path != null ? path : ("resource " + resId)));
                    }
                    synchronized (BitmapWrapper.this) {
                        // An unload happened during the decode. The bitmap is dropped, and unload
                        // has already reported BitmapUnloadedException.
                        if (generation != _generation) {
                            return;
                        }
                        _bitmap = bitmap;
                        _loading = false;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(generation, bitmap);
                        }
                    });
                } catch (final Throwable t) {
                    synchronized (BitmapWrapper.this) {
                        if (generation != _generation) {
                            return;
                        }
                        // The same check as on success: the failure of an overtaken task is not
                        // reported, because unload already reported one.
                        _loading = false;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            fail(t);
                        }
                    });
                }
            }
        });
    }

    private void deliver(int generation, Bitmap bitmap) {
        BitmapWrapperListener listener;
        synchronized (this) {
            // Skips a delivery made stale by an unload or reuse, or not asked for by load. The
            // listener is called after this block releases the lock.
            if (generation != _generation || !_notify || _bitmap != bitmap) {
                return;
            }
            listener = _listener;
        }
        if (listener != null) {
            listener.onValidBitmap(this, bitmap);
        }
    }

    private void fail(Throwable t) {
        BitmapWrapperListener listener = _listener;
        if (listener != null) {
            listener.onInvalidBitmap(this, t);
        }
    }

    private Bitmap decode(int resId, String path, int maxSize) throws IOException {
        // Two passes: the first reads only the dimensions, from which the sample size is chosen.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resId, path);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            IOUtils.closeQuietly(in);
        }
        // The bounds pass used up the first stream, so the pixels are read from a second one
        // opened below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxSize > 0) {
            // Doubles the sample size until both sides fit: 3000 x 2000 with a limit of 1000 goes
            // 1, 2, 4 and decodes at 750 x 500.
            while (bounds.outWidth / options.inSampleSize > maxSize || bounds.outHeight / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
        }
        in = open(resId, path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private InputStream open(int resId, String path) throws IOException {
        if (path == null) {
            // A path always wins over a resource id; the id is read only when there is no path.
            return _context.getResources().openRawResource(resId);
        }
        File file = new File(path);
        InputStream in = null;
        InputStreamFactory factory = InputStreamFactory.getInstance();
        // The InputStreamFactory reads the file when there is one and it returns a stream;
        // otherwise the file is read as it is.
        if (factory != null) {
            in = factory.createInputStream(file);
        }
        return in != null ? in : new FileInputStream(file);
    }

    /**
     * Frees the bitmap; a load still running ends with a {@link BitmapUnloadedException}.
     */
    public void unload() {
        boolean wasLoading;
        synchronized (this) {
            // Raising the generation under the lock makes any running task drop its result, so
            // only this method reports the interruption.
            wasLoading = _loading;
            _generation++;
            _loading = false;
            _bitmap = null;
            _notify = false;
        }
        // BitmapUnloadedException is sent only when a task was running; unloading an idle or
        // loaded wrapper tells the listener nothing.
        if (wasLoading) {
            post(new Runnable() {
                @Override
                public void run() {
                    fail(new BitmapUnloadedException());
                }
            });
        }
    }

    /**
     * Frees the bitmap while the owner is paused; {@link #resume()} loads it again.
     */
    public void pause() {
        boolean loaded;
        synchronized (this) {
            // _notify is read before unload clears it. Only a wrapper whose bitmap had been asked
            // for by load is reloaded on resume; a preloaded one is not.
            loaded = _notify;
        }
        unload();
        synchronized (this) {
            _paused = loaded;
        }
    }

    public void resume() {
        boolean reload;
        synchronized (this) {
            reload = _paused;
            // Cleared, so a second resume does nothing.
            _paused = false;
        }
        if (reload) {
            load();
        }
    }

    /**
     * Frees the bitmap and forgets the listener.
     */
    public void destroy() {
        synchronized (this) {
            // Cleared before unload, so the BitmapUnloadedException of a running load reaches no
            // listener.
            _listener = null;
        }
        unload();
    }

    /**
     * Loads another resource in place of the current bitmap.
     */
    public void reuse(int resId) {
        // Unloading first means a task for the old source cannot deliver into the new one, and the
        // listener of a running load gets BitmapUnloadedException before the new load begins.
        unload();
        synchronized (this) {
            _resId = resId;
            _path = null;
        }
        load();
    }

    /**
     * Loads another file in place of the current bitmap.
     */
    public void reuse(String path) {
        unload();
        synchronized (this) {
            _path = path;
            _resId = 0;
        }
        load();
    }

    public boolean loaded() {
        // Reads the volatile field without the lock, so it can change right after the call.
        return _bitmap != null;
    }

    public Bitmap get() {
        return _bitmap;
    }

    private static void post(Runnable runnable) {
        // On the main thread the runnable runs at once, elsewhere it is queued, so listener calls
        // always happen on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
