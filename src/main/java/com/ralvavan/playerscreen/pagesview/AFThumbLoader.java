package com.ralvavan.playerscreen.pagesview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralvavan.playerscreen.AFGlobalConstantsPlayer;
import com.ralvavan.playerscreen.AFImageUtilities;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.playerscreen.AFPlayerUtils;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;

import java.util.Stack;

/**
 * Class managing the download of the thumbnails
 */
public class AFThumbLoader
{
    private static AFThumbLoader instance;

    private Bitmap bitmapWait;
    private ThumbsLoader _thumbsLoaderThread;
    private ThumbsQueue _thumbsQueue;

    private volatile Context _context;

    private AFThumbLoader(Context context)
    {
        _thumbsLoaderThread = new ThumbsLoader();
        _thumbsQueue = new ThumbsQueue();
        _context = context;

        // Placeholder bitmap shown while a thumbnail is loading
        bitmapWait = AFPlayerRessources.getInstance(_context).no_thumb;
        // Priority 3 is below Thread.NORM_PRIORITY (5), so loading yields to the UI thread.
        _thumbsLoaderThread.setPriority(3);
    }

    /**
     * Not synchronized; it is expected to be called from the UI thread.
     */
    public static AFThumbLoader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AFThumbLoader(context);
        }
        instance._context = context;

        return instance;
    }

    public void releaseMemoryImage(ImageView imageView)
    {
        // Assumes the drawable is a BitmapDrawable. The shared placeholder is excluded so it is
        // never recycled.
        if ((imageView.getDrawable() != null) && (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) && (!((BitmapDrawable) imageView.getDrawable()).getBitmap().equals(bitmapWait)))
        {
            ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Shows the waiting bitmap and queues the thumbnail for loading.
     *
     * @param url       URL associated with the bitmap to find
     * @param imageView ImageView pointer on the bitmap to assign after the uploading
     */
    public void DisplayImage(String url, ImageView imageView)
    {
        imageView.setImageBitmap(bitmapWait);
        queueThumb(url, imageView);

    }

    /**
     * Add the thumb on top of the loading stack
     *
     * @param url       URL of the image
     * @param imageView ImageView in which to display the image
     */
    private void queueThumb(String url, ImageView imageView)
    {
        // Store image and URL in a queue for the image to be displayed later
        ThumbToLoad p = new ThumbToLoad(url, imageView);
        // The stack is the lock and the monitor for the loader thread's wait; the clean, push and
        // notify must happen under it.
        synchronized (_thumbsQueue.thumbsToLoad)
        {
            // Remove the image from the queue if exists
            _thumbsQueue.Clean(imageView);

            // Add of the new image
            _thumbsQueue.thumbsToLoad.push(p);

            _thumbsQueue.thumbsToLoad.notifyAll();
        }

        // Start the thread that will download images
        if (_thumbsLoaderThread.getState() == Thread.State.NEW)
            _thumbsLoaderThread.start();


    }

    private Bitmap getBitmap(String url)
    {
        try
        {
            /* Prevent Crash Out of Memory */
            byte[] data = AFPlayerUtils.loadImage(url, AFGlobalConstantsPlayer.userID, AFGlobalConstantsPlayer.isDRMActivated);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A reused 16 KB decode buffer (16 * 1024 bytes).
            opt.inTempStorage = new byte[16 * 1024];
            return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        }
        catch (OutOfMemoryError e)
        {
            final Activity activity = (Activity) _context;
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_error_title"));
                    builder.setMessage(AFLocalizedStrings.getInstance().getString("error_messages_outofmemory"));
                    builder.setCancelable(false);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            activity.finish();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        return null;
    }

    /**
     * Runnable that assigns the bitmap to the view
     */
    class BitmapDisplayer implements Runnable
    {
        private Bitmap bitmap = null;
        private ImageView imageView = null;
        private String url;

        public BitmapDisplayer(Bitmap bitmap, ImageView imageView, String url)
        {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.url = url;
        }

        public void run()
        {
            // Assignment bitmap in ImageView if the URL is the same
            if (((String) imageView.getTag()).equals(url))
            {
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else
                    imageView.setImageBitmap(AFPlayerRessources.getInstance(_context).no_thumb);
            }
            else if (bitmap != null)
            {
                // A result for a URL the view no longer shows is recycled at once, so it never
                // leaks.
                bitmap.recycle();
            }

            // Drops references so the posted runnable holds no bitmap or view.
            bitmap = null;
            imageView = null;
        }
    }

    // Stack of thumbnails to load
    class ThumbsQueue
    {
        /**
         * A LIFO stack, so the most recently requested thumbnails, usually the visible ones, load
         * first.
         */
        private Stack<ThumbToLoad> thumbsToLoad = new Stack<AFThumbLoader.ThumbToLoad>();

        // Remove the previous image loading request to one imageview
        public void Clean(ImageView imageView)
        {
            // The index advances only when nothing is removed, because remove(i) shifts the later
            // entries down.
            for (int i = 0; i < thumbsToLoad.size(); )
            {
                if (thumbsToLoad.get(i).imageView.equals(imageView))
                {
                    thumbsToLoad.remove(i);
                }
                else
                {
                    i++;
                }
            }
        }
    }

    /**
     * Thread loading the queued thumbnails, most recent request first
     */
    class ThumbsLoader extends Thread
    {
        public void run()
        {
            try
            {
                while (true)
                {
                    // Wait for image if necessary
                    if (_thumbsQueue.thumbsToLoad.size() == 0)
                    {
                        synchronized (_thumbsQueue.thumbsToLoad)
                        {
                            if (_thumbsQueue.thumbsToLoad.size() == 0)
                                _thumbsQueue.thumbsToLoad.wait();

                        }
                    }

                    // If still has some images to load
                    if (_thumbsQueue.thumbsToLoad.size() != 0)
                    {
                        ThumbToLoad p = null;
                        // Only the pop is locked; decoding runs unlocked so the UI thread can keep
                        // queueing.
                        synchronized (_thumbsQueue.thumbsToLoad)
                        {
                            p = _thumbsQueue.thumbsToLoad.pop();
                        }

                        // Searching Bitmap from the disk.
                        Bitmap bitmap = getBitmap(p.url);

                        // Only use the bitmap if the view still expects this URL
                        if (((String) p.imageView.getTag()).equals(p.url))
                        {
                            Bitmap bitmapFinal = null;

                            // Add a shadow if the image was loaded
                            if (bitmap != null)
                            {
                                // Adds an 8px shadow at 50% black (alpha 0x80 = 128). addShadow
                                // returns a new bitmap, so the decoded one is recycled.
                                bitmapFinal = AFImageUtilities.addShadow(bitmap, 8, Color.argb(0x80, 0, 0, 0));
                                bitmap.recycle();
                            }

                            BitmapDisplayer bd = new BitmapDisplayer(bitmapFinal, p.imageView, p.url);

                            // It transmits the need to assign a bitmap view to the corresponding Activity
                            ((Activity) _context).runOnUiThread(bd);

                        }
                        else if (bitmap != null) //No correspondance between URL Ask and the ImageView in the array
                        {
                            bitmap.recycle();
                        }
                    }

                    // Clears the interrupt flag; an interrupt during wait() leaves through the
                    // catch instead.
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

    //Class that holds the image with the associated view
    private class ThumbToLoad
    {
        public ImageView imageView;
        public String url;

        public ThumbToLoad(String u, ImageView i)
        {
            url = u;
            imageView = i;
        }
    }
}
