/*
 * Decodes an image file into a Bitmap in two passes for the worker's background task. A
 * bounds-only decode fills the shared options with the source size, and the sample size is worked
 * out from the request's target size. A second decode then reads a fresh stream into a bitmap
 * claimed from the shared cache. The stream fields and options are shared with cancel, which may
 * run on another thread: it closes those streams and asks the decoder to stop. A bitmap that
 * finishes after cancellation goes back to the cache instead of being returned.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public class ImageLoader implements ImageWorker.BitmapLoader {
    /**
     * Atomic so that a cancel issued from another thread is seen by load on the worker thread.
     */
    private final AtomicBoolean _canceled = new AtomicBoolean();
    /**
     * Reused across both decode passes; inBitmap is reset in the finally block so the options
     * never keep hold of a cache bitmap after load ends.
     */
    private BitmapFactory.Options _options = new BitmapFactory.Options();

    private InputStream stream = null;
    private BufferedInputStream bufferedInputStream = null;
    private BufferedInputStream decodeInputStream = null;

    @Override
    public Bitmap load(@NonNull ImageRequest request) {
        if (isCancelled()) {
            return null;
        }
        File file = new File(request.getPath());
        Bitmap bitmap = null;
        if (!isCancelled()) {
            try {

                //Get size of bitmap
                stream = InputStreamFactory.getInstance().createInputStream(file);
                decodeInputStream = new BufferedInputStream(stream);
                // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are
                // filled.
                _options.inJustDecodeBounds = true;
                _options.inBitmap = null;
                _options.inMutable = true;

                BitmapFactory.decodeStream(decodeInputStream, null, _options);
                // Defaults to full resolution when the request has no target size, as with a plain
                // ImageRequest whose size is never set.
                _options.inSampleSize = 1;

                if (request.getReqSize() != null && !isCancelled()) {
                    _options.inSampleSize = BitmapUtils.calculateInSampleSize(_options, request.getReqSize().x, request.getReqSize().y);
                }

                //Decode bitmap with inSampleSize set
                if (!isCancelled()) {
                    // The claimed bitmap matches the source's outWidth by outHeight, so a reused
                    // bitmap is found only for an exact size and ARGB_8888 match.
                    _options.inBitmap = ImageWorker.getCache().claim(_options.outWidth, _options.outHeight, Bitmap.Config.ARGB_8888);
                    _options.inJustDecodeBounds = false;
                    if (!isCancelled()) {
                        // A new stream is opened because the bounds pass already consumed the
                        // first one.
                        bufferedInputStream = new BufferedInputStream(InputStreamFactory.getInstance().createInputStream(file));
                        bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, _options);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Logged rather than rethrown, so the task simply gets null and the view keeps its
                // current image.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ImageLoader", "out of memory error!", e);
            } finally {
                IOUtils.closeQuietly(stream);
                IOUtils.closeQuietly(decodeInputStream);
                IOUtils.closeQuietly(bufferedInputStream);
                _options.inBitmap = null;
            }
        }

        // Covers a cancel that arrived during the second decode: the finished bitmap is handed
        // back to the cache and null is returned.
        if (isCancelled() && bitmap != null) {
            ImageWorker.getCache().offer(bitmap);
            return null;
        }

        return bitmap;
    }

    @Override
    public void cancel() {
        _canceled.set(true);
        // Asks BitmapFactory to abort a decode already in progress on the loading thread.
        if (_options != null)
            _options.requestCancelDecode();
        IOUtils.closeQuietly(stream);
        IOUtils.closeQuietly(decodeInputStream);
        IOUtils.closeQuietly(bufferedInputStream);
    }

    @Override
    public boolean isCancelled() {
        return _canceled.get();
    }

}
