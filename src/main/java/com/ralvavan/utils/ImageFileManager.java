package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.Stack;

/**
 * The Class ImageFileManager.
 *
 */
public class ImageFileManager
{

    /** The instance. */
    private static ImageFileManager _instance;

    /** The image queue. */
    private ImageQueue _imageQueue = new ImageQueue();

    /** The image loader thread. */
    private Thread _imageLoaderThread = new Thread(new ImageQueueManager());

    /**
     * Instantiates a new image file manager (it's private to force the use of the singleton)
     */
    private ImageFileManager()
    {
        // Lowered priority keeps decoding below normal threads.
        _imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Gets the single instance of ImageFileManager.
     *
     * @return single instance of ImageFileManager
     */
    public static ImageFileManager getInstance()
    {
        // Lazy creation is unsynchronized, so it assumes getInstance is only called from one
        // thread.
        if (_instance == null)
        {
            _instance = new ImageFileManager();
        }
        return _instance;
    }

    /**
     * Display image.
     *
     * @param url       the url
     * @param imageView the image view
     */
    public void displayImage(final String url, final ImageView imageView)
    {
        displayImage(url, imageView, -1);
    }

    /**
     * Display image.
     *
     * @param url            the url
     * @param imageView      the image view
     * @param defDrawableRes the default drawable resource id
     */
    public void displayImage(final String url, final ImageView imageView, final int defDrawableRes)
    {
        // The tag must be set before queueing: the loader compares it to the URL and drops results
        // for a view that has since been given another URL.
        imageView.setTag(url);
        queueImage(url, imageView, defDrawableRes);

        // The placeholder is set after queueing; if the load fails, BitmapDisplayer shows the same
        // placeholder again. -1 means no placeholder.
        if (defDrawableRes != -1)
        {
            imageView.setImageResource(defDrawableRes);
        }
    }

    /**
     * Queue image.
     *
     * @param url            the url
     * @param imageView      the image view
     * @param defDrawableRes the default drawable resource id
     */
    private void queueImage(String url, ImageView imageView, int defDrawableRes)
    {
        // Removes earlier pending requests for this view, so a recycled view loads only its latest
        // URL.
        _imageQueue.clean(imageView); // Remove unecessary references
        ImageRef p = new ImageRef(url, imageView, defDrawableRes);

        synchronized (_imageQueue._imageRefs)
        {
            // The queue is a stack, so the most recently requested image is loaded first.
            _imageQueue._imageRefs.push(p);
            _imageQueue._imageRefs.notifyAll();
        }

        // The thread is started once, on the first request; after it ends its state is no longer
        // NEW and it is never restarted.
        if (_imageLoaderThread.getState() == Thread.State.NEW)
        {
            _imageLoaderThread.start();
        }
    }

    /**
     * Gets the file bitmap according to the url given. Any error is logged and null is returned.
     *
     * @param url the url
     * @return the file bitmap, or null on error
     */
    private Bitmap getFileBitmap(String url)
    {
        try
        {
            InputStream inputStream = InputStreamFactory.getInstance().createInputStream(url);
            // 2048 is passed to BitmapUtils.getOptimizedBitmap; its meaning is defined there.
            Bitmap bitmap = BitmapUtils.getOptimizedBitmap(url, inputStream, 2048);
            // Not reached if decoding throws, so the stream stays open on that path.
            inputStream.close();

            return bitmap;
        }
        catch (Exception ex)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ImageFileManager", "Error : ", ex);
        }

        return null;
    }

    /**
     * The Class ImageQueueManager.
     */
    private class ImageQueueManager implements Runnable
    {

        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    // Thread waits until there are images in the
                    // queue to be retrieved
                    if (_imageQueue._imageRefs.size() == 0)
                    {
                        synchronized (_imageQueue._imageRefs)
                        {
                            // Woken by notifyAll in queueImage. The size check above runs outside
                            // the lock, so size is checked again after waking.
                            if (_imageQueue._imageRefs.size() == 0)
                            {
                                _imageQueue._imageRefs.wait();
                            }
                        }
                    }

                    // When we have images to be loaded
                    if (_imageQueue._imageRefs.size() != 0)
                    {
                        ImageRef imageToLoad;

                        synchronized (_imageQueue._imageRefs)
                        {
                            if (_imageQueue._imageRefs.isEmpty())
                            {
                                continue;
                            }
                            imageToLoad = _imageQueue._imageRefs.pop();
                        }

                        // Loading runs on the worker thread; only the display step is posted to
                        // the view's UI thread.
                        Bitmap bmp = getFileBitmap(imageToLoad._url);
                        Object tag = imageToLoad._imageView.getTag();

                        // Only display the bitmap if the imageView still expects this URL
                        if (tag != null && ((String) tag).equals(imageToLoad._url))
                        {
                            BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad._imageView, imageToLoad._defDrawableId);
                            // ImageView methods must run on the UI thread, hence post.
                            imageToLoad._imageView.post(bmpDisplayer);
                        }
                    }

                    // Interruption is only checked between images, or while waiting, where it
                    // raises InterruptedException and ends the loop.
                    if (Thread.interrupted())
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * The Class BitmapDisplayer.
     */
    private class BitmapDisplayer implements Runnable
    {

        /** The bitmap. */
        Bitmap _bitmap;

        /** The image view. */
        ImageView _imageView;

        /** The def drawable id. */
        int _defDrawableId;

        /**
         * Constructor.
         *
         * @param b  the bitmap to be displayed
         * @param i  the ImageView that will receive the bitmap to be displayed
         * @param defDrawableId the id of the default drawable that will be displayed by the ImageView
         */
        public BitmapDisplayer(Bitmap b, ImageView i, int defDrawableId)
        {
            _bitmap = b;
            _imageView = i;
            _defDrawableId = defDrawableId;
        }

        @Override
        public void run()
        {
            // A null bitmap means loading failed; the default drawable is shown instead if one was
            // given.
            if (_bitmap != null)
            {
                _imageView.setImageBitmap(_bitmap);
            }
            else
            {
                if (_defDrawableId != -1)
                {
                    _imageView.setImageResource(_defDrawableId);
                }
            }
        }
    }

    /**
     * The Class ImageQueue.
     */
    private class ImageQueue
    {

        /** The image references. */
        private Stack<ImageRef> _imageRefs = new Stack<ImageRef>();

        /**
         * Remove every image associated with the ImageView that will load another image.
         *
         * @param view the view
         */
        public void clean(ImageView view)
        {
            synchronized (_imageRefs)
            {
                int i = 0;
                // The index advances only when nothing was removed, because removal shifts the
                // next element into slot i.
                while (i < _imageRefs.size())
                {
                    // Views are matched by identity, not equals.
                    if (_imageRefs.get(i)._imageView == view)
                    {
                        _imageRefs.remove(i);
                    }
                    else
                    {
                        ++i;
                    }
                }
            }
        }
    }

    /**
     * The Class ImageRef.
     */
    private class ImageRef
    {

        /** The url. */
        public String _url;

        /** The image view. */
        public ImageView _imageView;

        /** The default drawable resource id . */
        public int _defDrawableId;

        /**
         * Constructor.
         *
         * @param u  the url the image to load
         * @param v  the ImageView that will receive the image
         * @param defDrawableId the id of the default drawable that will be displayed by the ImageView
         */
        public ImageRef(String u, ImageView v, int defDrawableId)
        {
            _url = u;
            _imageView = v;
            _defDrawableId = defDrawableId;
        }
    }
}
