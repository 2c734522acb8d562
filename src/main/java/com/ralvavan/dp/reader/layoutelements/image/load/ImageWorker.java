/*
 * Queues image and PDF-page requests for one ImageView and shows each finished bitmap as it
 * arrives. addLoadInOrder builds the requests, and load executes them from the saved progress
 * index. Each ImageLoaderTask decodes off the UI thread and then, in onPostExecute, cross-fades
 * from the bitmap currently shown to the new one. Bitmaps that are no longer shown, or that were
 * produced after cancellation, return to the static WorkerCache shared by all workers.
 * setImageView must be called before cancel, clearRequests or any task uses the view.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.PDFLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageWorker {

    /**
     * Values for the action argument of addLoadInOrder, stored on the PdfRequest for its loader.
     */
    public static final int GENERATE = 0;
    public static final int LOAD = 1;

    /**
     * Shared by every worker and loader; each width, height and config keeps at most 6 spare
     * bitmaps.
     */
    protected static WorkerCache _cache = new WorkerCache(6);
    /**
     * Static and single-threaded, so PDF requests from all workers run one after another, while
     * image requests use each worker's own executor.
     */
    public static ExecutorService sSimpleExecutor = Executors.newSingleThreadExecutor();
    protected ExecutorService _imageWorkerExecutor = Executors.newSingleThreadExecutor();

    private WeakReference<ImageView> _imageViewReference;
    private Context _context;
    /**
     * Index where load starts; it grows by one per delivered bitmap. For example, with three
     * requests and two already shown, a second load call starts at index 2.
     */
    private int _progress;
    private boolean _cancelled;
    private ArrayList<ImageRequest> _requests;

    public ImageWorker(Context context) {
        init(context);
        _progress = 0;
        _cancelled = false;
    }

    public static WorkerCache getCache() {
        return _cache;
    }

    /**
     * A page is rendered only when its output file does not exist yet; otherwise that file is
     * loaded as a plain image, and the page index, size and action are not used.
     */
    public ImageWorker addLoadInOrder(String path, String pathToWrite, int pageIndex, Point size, int action) {
        if (!new File(pathToWrite).exists()) {
            _requests.add(new PdfRequest(path, pathToWrite, new PDFLoader(), pageIndex, action, this, size));
        } else {
            addLoadInOrder(pathToWrite);
        }
        return this;
    }

    public ImageWorker addLoadInOrder(String path) {
        _requests.add(new ImageRequest(path, new ImageLoader(), this));
        return this;
    }

    public ImageWorker load() {
        _cancelled = false;
        // The cancel flag is rechecked on every iteration, so cancel stops the remaining requests
        // from being queued.
        for (int i = _progress; i < (_requests == null ? 0 : _requests.size()) && !isCancelled(); i++) {
            ImageRequest request = _requests.get(i);

            try {
                // The sleep happens on the thread calling load, before the request is queued.
                if (request.delayed() > 0)
                    Thread.sleep(request.delayed());
            } catch (InterruptedException e) {
            }

            if (isCancelled())
                continue;

            // Requests without an input path, or PDF requests without an output path, are skipped
            // and never executed.
            if (request.getPath() == null)
                continue;

            if (request instanceof PdfRequest) {
                PdfRequest pdfReq = (PdfRequest) request;

                if (pdfReq.getPathToWrite() == null || pdfReq.getPathToWrite().isEmpty())
                    continue;
            }

            request.execute();
        }
        return this;
    }

    private void init(Context context) {
        _context = context;
        _requests = new ArrayList<>();
    }

    public void cancel() {
        // Set first so that a load loop still running stops queuing requests.
        _cancelled = true;
        if (_requests != null && !_requests.isEmpty()) {
            for (ImageRequest request : _requests) {
                request.cancel();
            }
            _requests.clear();
        }

        if (getImageView() != null) {
            Drawable drawable = getImageView().getDrawable();
            if (drawable != null && drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // Every layer goes back to the cache, including the one on screen, because the
                // view is cleared just after.
                for (int i = 0; i < asyncDrawable.getNumberOfLayers(); i++) {
                    Bitmap bitmap = ((BitmapDrawable)asyncDrawable.getDrawable(i)).getBitmap();
                    _cache.offer(bitmap);
                }
            }
            getImageView().setImageDrawable(null);
            // After this getImageView returns null, so tasks still finishing no longer display
            // anything.
            _imageViewReference.clear();
        }
        clearProgress();
    }

    /**
     * Unlike cancel, running tasks are not cancelled and the on-screen image stays: all layers
     * except the top one go to the cache, and the top bitmap is rewrapped as a single-layer
     * drawable.
     */
    public void clearRequests() {
        _requests.clear();
        clearProgress();
        if (getImageView() != null) {
            Drawable drawable = getImageView().getDrawable();
            if (drawable != null && drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                for (int i = 0; i < asyncDrawable.getNumberOfLayers(); i++) {
                    Bitmap bitmap = ((BitmapDrawable)asyncDrawable.getDrawable(i)).getBitmap();
                    if (i == asyncDrawable.getNumberOfLayers() - 1) {
                        BitmapDrawable staticDrawable = new BitmapDrawable(getImageView().getResources(), bitmap);
                        AsyncDrawable reusedAsyncDrawable = new AsyncDrawable(staticDrawable);
                        getImageView().setImageDrawable(reusedAsyncDrawable);
                    } else {
                        _cache.offer(bitmap);
                    }
                }
            }
        }
    }

    public Context getContext() {
        return _context;
    }

    public void clearProgress() {
        _progress = 0;
    }

    public void incProgress() {
        _progress++;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    public ImageView getImageView() {
        return _imageViewReference.get();
    }

    public ImageWorker setImageView(ImageView view) {
        _imageViewReference = new WeakReference<>(view);
        return this;
    }

    /**
     * Runs each task synchronously on the calling thread; shutting it down only sets the flag and
     * never refuses work.
     */
    public class SameThreadExecutorService extends AbstractExecutorService {

        private volatile boolean terminated;

        public void shutdown() {
            terminated = true;
        }

        public boolean isShutdown() {
            return terminated;
        }

        public boolean isTerminated() {
            return terminated;
        }

        public boolean awaitTermination(long l, TimeUnit timeUnit) throws InterruptedException {
            shutdown();
            return terminated;
        }

        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        public void execute(Runnable runnable) {
            runnable.run();
        }

    }

    // Bitmap loader interface
    public interface BitmapLoader {
        public Bitmap load(@NonNull ImageRequest request);

        public void cancel();

        public boolean isCancelled();
    }

    // Read & load bitmap from local
    static class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageWorker worker;
        private ImageRequest request;

        public ImageLoaderTask(ImageRequest request, ImageWorker worker) {
            this.request = request;
            this.worker = worker;
        }

        /**
         * Cancellation is checked before and after the loader runs, so a bitmap finished after
         * cancel goes back to the cache instead of being shown.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            BitmapLoader loader = request.getLoader();
            Bitmap bitmap = null;

            if (loader != null && !isCancelled()) {
                bitmap = loader.load(request);
            }

            if (isCancelled() && bitmap != null) {
                getCache().offer(bitmap);
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {
                // Progress counts each delivered bitmap, whether or not it is finally displayed.
                worker.incProgress();

                if (!isCancelled()) {
                    //display Image
                    ImageView imageView = worker.getImageView();
                    if (imageView != null) {
                        if (!isCancelled()) {
                            Drawable drawable = imageView.getDrawable();
                            AsyncDrawable asyncDrawable;
                            // Example: if the view shows an AsyncDrawable with layers A then B, A
                            // goes to the cache, B becomes the bottom layer and the new bitmap the
                            // top, so the fade runs from B to the new image.
                            if (drawable != null && drawable instanceof AsyncDrawable) {
                                AsyncDrawable calc = (AsyncDrawable) drawable;
                                for (int i = 0; i < calc.getNumberOfLayers() - 1; i++) {
                                    Bitmap bitmap1 = ((BitmapDrawable) calc.getDrawable(i)).getBitmap();

                                    getCache().offer(bitmap1);
                                }
                                drawable = calc.getDrawable(calc.getNumberOfLayers() - 1);

                                BitmapDrawable transition = new BitmapDrawable(imageView.getResources(), bitmap);
                                asyncDrawable = new AsyncDrawable(drawable, transition);
                            } else {
                                BitmapDrawable transition = new BitmapDrawable(imageView.getResources(), bitmap);
                                asyncDrawable = new AsyncDrawable(transition);

                            }
                            imageView.setImageDrawable(asyncDrawable);
                            // The first image has a single layer and appears at once; later ones
                            // fade in over 100 ms.
                            if (asyncDrawable.getNumberOfLayers() > 1) {
                                asyncDrawable.startTransition(100);
                            }
                        }
                    }
                }
            }

            if (isCancelled() && bitmap != null) {
                getCache().offer(bitmap);
            }
        }
    }

    /**
     * Marks drawables this worker created, so cancel and clearRequests know every layer is a
     * BitmapDrawable whose bitmap can go to the cache.
     */
    static class AsyncDrawable extends TransitionDrawable {

        public AsyncDrawable(Drawable... layers) {
            super(layers);
        }
    }
}
