package com.ralvavan.playerscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.ralvavan.utils.media.GifDecoder;

import org.apache.commons.io.input.TeeInputStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * View class for animated gif.
 *
 */
public class AFGifView
{
    /**
     * Default time per frame in milliseconds.
     */
    private final static int DEFAULT_INTERVAL = 250;

    /**
     * Status codes, sent through statusChanged and also returned by isDecoding().
     */
    public static interface GifListener
    {
        public static final int NO_STREAM           = -1;
        public static final int STREAM_READY        = 0;
        public static final int START_DECODE        = 1;
        public static final int DECODE_SUCCESS      = 2;
        public static final int DECODE_ERROR        = 3;
        public static final int PLAY_END            = 4;
        public void statusChanged(int status);
    }

    /**
     * May be null. Every notification checks for null first.
     */
    private GifListener listener;

    private int width;      // gif width
    private int height;     // gif height
    /**
     * Zero until the first draw after a decode, which resets it. The elapsed time is measured from
     * there.
     */
    private long startTime;
    private int interval;   // timer interval millisecond , default 250
    private Bitmap bitmap;

    private GifDecoder decoder;
    private InputStream _streamGif;

    private int decodeStatus;
    private boolean decoding = false;

    /**
     * Constructor.
     */
    public AFGifView()
    {
        init();
    }

    /**
     * Init method.
     */
    private void init()
    {
        this.interval = DEFAULT_INTERVAL;
        this.decodeStatus = GifListener.NO_STREAM;
    }

    /**
     * Set the gif listener for no-stream, stream ready, decode success, decode error.
     *
     * @param listener The listener.
     */
    public void setListener(GifListener listener)
    {
        this.listener = listener;
    }

    /**
     * Get the inputStream.
     *
     * @return The inputStream.
     */
    private InputStream getInputStream()
    {
        return _streamGif;
    }

    /**
     * Set the gif stream.
     *
     * @param inputStream The inputStream
     */
    public void setGif(InputStream inputStream)
    {
        // Decoding runs synchronously inside this call, so listeners are notified before it
        // returns.
        this._streamGif = inputStream;
        this.decodeStatus = GifListener.STREAM_READY;
        decode();
    }

    /**
     * Return the width of the gif.
     *
     * @return The width of the gif.
     */
    public int width()
    {
        return width;
    }

    /**
     * Return the height of the gif.
     *
     * @return The height of the gif.
     */
    public int height()
    {
        return height;
    }

    /**
     * Return the the decode status of the gif.
     *
     * @return The status of the gif.
     */
    public int isDecoding()
    {
        // Returns one of the GifListener status codes, not a boolean.
        return this.decodeStatus;
    }

    /**
     * Firstly get the decoder from inputStream.
     */
    private void decode()
    {
        // Drops the previous decoder and recycles any fallback bitmap before a new decode starts.
        release();

        // The new gif plays from its first frame, whatever an earlier gif or draw left here.
        this.startTime = 0;
        this.decoding = true;
        this.decodeStatus = GifListener.START_DECODE;

        if(listener != null)
        {
            listener.statusChanged(GifListener.START_DECODE);
        }

        // The decoder reads the stream to its end and closes it; the bytes it read are kept for the
        // still-image fallback.
        ByteArrayOutputStream readBytes = new ByteArrayOutputStream();
        try
        {
            GifDecoder d = new GifDecoder();
            d.read(new TeeInputStream(getInputStream(), readBytes));

            this.width = d.getWidth();
            this.height = d.getHeight();

            // A zero dimension counts as a failed decode and goes to the fallback path.
            if(this.width == 0 || this.height ==0)
            {
                throw new Exception();
            }
            this.decoder = d;

            this.decodeStatus = GifListener.DECODE_SUCCESS;

            if(listener != null)
            {
                listener.statusChanged(GifListener.DECODE_SUCCESS);
            }
        }
        catch (Throwable e)
        {
            Log.e("GifView", e.getMessage(), e);

            // Fall back to a static bitmap
            try
            {
                // Decodes the bytes the GIF decoder read as a single still image. If that also
                // fails, width, height and bitmap keep their previous values.
                Bitmap bmp = BitmapFactory.decodeByteArray(readBytes.toByteArray(), 0, readBytes.size());
                this.width = bmp.getWidth();
                this.height = bmp.getHeight();
                this.bitmap = bmp;
            }catch(Exception ce)
            {}

            // The status stays DECODE_ERROR even when the still-image fallback succeeds.
            this.decodeStatus = GifListener.DECODE_ERROR;

            if(listener != null)
            {
                listener.statusChanged(GifListener.DECODE_ERROR);
            }
        }
        finally
        {
            // Cleared in all cases, so draw stops showing the loading text.
            this.decoding = false;
        }
    }

    /**
     * Set the time interval of the gif play (default 250ms).
     *
     * @param interval The time interval.
     */
    public void setInterval(int interval)
    {
        // Values outside 20 to 10000 ms are ignored and the current interval is kept.
        if (interval < 20 || interval > 10000) return;
        this.interval = interval;
    }

    /**
     * Free the gif animation.
     */
    public void release()
    {
        decoder = null;
        if(bitmap != null)
        {
            // The bitmap is recycled, so it must not be used anywhere after release.
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Draw the gif animation.
     */
    public void draw(Canvas canvas, int left, int top , Paint paint)
    {
        // Set only during decode(), so this is seen only if draw runs while decode is in progress.
        if(decoding)
        {
            Paint tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tpaint.setColor(Color.rgb(180, 150, 150));
            canvas.drawText("Loading ...", 20, 30, tpaint);
            return;
        }

        // Static bitmap fallback
        if(bitmap != null)
        {
            canvas.drawBitmap(bitmap, left, top, paint);
            return;
        }

        long curTime = System.currentTimeMillis();
        if(startTime == 0)
        {
            startTime = curTime;
        }
        int dur = (int)(curTime - startTime);
        if(decoder == null)
        {
            return;
        }
        // Frame index comes from elapsed time. For example, 1000 ms at 250 ms per frame gives
        // frame 4.
        int index = dur/interval;

        Bitmap bmp = decoder.getFrame(index);

        if(bmp != null)
        {
            canvas.drawBitmap(bmp, left, top, paint);
        }
        // Fires only while the index equals the frame count exactly, so it can be sent on several
        // draws within one interval.
        if(index == decoder.getFrameCount())
        {
            if(listener != null)
            {
                listener.statusChanged(GifListener.PLAY_END);
            }
        }
    }
}
