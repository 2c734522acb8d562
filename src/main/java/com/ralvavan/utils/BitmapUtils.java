/*
 * Decodes images from files, streams or assets with a power-of-two sample size so that large
 * images fit a target size, and draws blurs and shadows into new bitmaps. The getOptimizedBitmap
 * and getSampledBitmap paths keep the same order: a bounds-only decode fills outWidth and
 * outHeight, a sample size is chosen from them, then the real decode runs with inJustDecodeBounds
 * turned off. The stream variant reads the whole stream into memory first, because a stream cannot
 * be read twice. The shadow methods share drawShadowFrame, which lays four gradient bands along
 * the outside or the inside of a rectangle.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling and effects.
 */
public final class BitmapUtils {

    private static final String LOG_TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * The bitmap scaled to the size, the source being recycled when a new bitmap was made.
     */
    public static Bitmap createScaledBitmapNRecycle(Bitmap source, int width, int height, boolean filter) {
        // With a null source or a non-positive size there is nothing to scale, so the source comes
        // back as it is and is not recycled.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, filter);
        // createScaledBitmap can return the source itself when the size already matches, and
        // recycling it then would hand the caller a dead bitmap.
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Largest power of two sample size keeping the decoded image at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A non-positive requested size gives 1, which means no sampling; so does an image that
        // already fits.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            // Halving first keeps the decoded image at or above the requested size. For a
            // 4000x3000 image and 1000x750 requested, the halves are 2000x1500: sample 1 passes,
            // sample 2 passes (1000x750), sample 4 fails (500x375), so 4 is returned and the
            // decode is 1000x750.
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Both sides must still reach the request, so the side with the smaller ratio ends the
            // loop.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Sample size for decoding an image of the bounds read in options into the resolution.
     */
    public static int getScale(BitmapFactory.Options options, Point resolution) {
        // Without a target resolution no sampling is applied.
        if (resolution == null) {
            return 1;
        }
        return calculateInSampleSize(options, resolution.x, resolution.y);
    }

    /**
     * Sample size keeping both sides of the image at most maxSize.
     */
    private static int sampleForMaxSize(int width, int height, int maxSize) {
        // Unlike calculateInSampleSize, this grows the sample until both sides are at most
        // maxSize, so the result can fall well below maxSize: 3000x2000 with maxSize 1024 tries 1
        // (3000 wide), 2 (1500 wide), then 4 (750x500), and gives 4.
        int sample = 1;
        if (maxSize <= 0) {
            return sample;
        }
        while (width / sample > maxSize || height / sample > maxSize) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Same as the four-argument form, with fresh decode options.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize) {
        return getOptimizedBitmap(path, maxSize, null);
    }

    /**
     * The image of the file, sampled down so that no side exceeds maxSize.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options) {
        // The first decode reads only the header into a separate bounds object.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Options given by the caller are used for the real decode, and their inJustDecodeBounds
        // and inSampleSize are overwritten.
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        decode.inJustDecodeBounds = false;
        decode.inSampleSize = sampleForMaxSize(bounds.outWidth, bounds.outHeight, maxSize);
        return BitmapFactory.decodeFile(path, decode);
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream in, int maxSize) {
        return getOptimizedBitmap(path, in, maxSize, null);
    }

    /**
     * The image read from the stream, sampled down so that no side exceeds maxSize. The stream is
     * read once and closed; path names it in the log.
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream in, int maxSize, BitmapFactory.Options options) {
        // A null stream gives null without logging anything.
        if (in == null) {
            return null;
        }
        try {
            // The bytes are held in memory so that the same data can be decoded twice, once for
            // the bounds and once for the pixels.
            byte[] data = readAll(in);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
            decode.inJustDecodeBounds = false;
            decode.inSampleSize = sampleForMaxSize(bounds.outWidth, bounds.outHeight, maxSize);
            return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Cannot read " + path, e);
            return null;
        } finally {
            // The stream is closed on every path, the IOException one included, so the caller must
            // not use it again.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The image of the file sampled down to about the size.
     */
    public static Bitmap getSampledBitmap(String path, int width, int height) {
        // One options object serves both passes: the bounds first, then the sample from
        // calculateInSampleSize, so a larger file decodes to at least width by height.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image of a file of the issue (decrypted when the issue is encrypted), or else of an
     * asset of that path.
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path) {
        // A null path gives null.
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(path);
            // A path that exists as a file is read through the InputStreamFactory when one is
            // available; any other path is looked up among the assets.
            if (file.exists()) {
                InputStreamFactory factory = InputStreamFactory.getInstance();
                in = factory != null ? factory.createInputStream(file) : null;
                // A missing factory, or a factory that returns no stream, falls back to reading
                // the file directly.
                if (in == null) {
                    in = new FileInputStream(file);
                }
            } else {
                in = context.getAssets().open(path);
            }
            // The image is decoded at full size, with no sampling.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset raises an IOException, so it ends here as null.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Cannot read " + path, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static int getAllocationByteCount(Bitmap bitmap) {
        // A null bitmap counts as 0 bytes.
        return bitmap == null ? 0 : bitmap.getAllocationByteCount();
    }

    /**
     * A blurred copy of the bitmap.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // The copy is ARGB_8888 and mutable, so setPixels can write into it, and the source stays
        // as it was.
        Bitmap destination = source.copy(Bitmap.Config.ARGB_8888, true);
        fastblur(context, source, destination, radius);
        return destination;
    }

    /**
     * Draws the bitmap blurred (box blur, horizontal then vertical passes) into destination, which
     * has its size.
     */
    public static void fastblur(Context context, Bitmap source, Bitmap destination, int radius) {
        // The destination must be mutable and at least w by h. The pixels are read into one array,
        // blurred through a scratch array and written back.
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius below 1 copies the pixels unchanged.
        if (radius >= 1) {
            int[] tmp = new int[w * h];
            // The horizontal pass writes into tmp, and the vertical pass reads tmp and writes back
            // into pixels, so the two arrays swap roles.
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        destination.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        // lines and length swap between the passes, so one loop serves rows (index line*w+k) and
        // columns (index k*w+line).
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so border pixels average fewer samples, and
                // n counts them: with radius 2 the first pixel averages positions 0 to 2, so n is
                // 3. The cost grows with w*h*radius.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha positive; the other channels are masked to 8
                    // bits.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each channel is averaged on its own, truncated by integer division and packed
                // back into ARGB.
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * The bitmap with a shadow of the color below and right of it, padding pixels wide.
     */
    public static Bitmap addShadow(Bitmap source, int padding, int color) {
        if (source == null) {
            return null;
        }
        // The result is padding pixels larger on each axis. The colored rectangle is offset by
        // padding and the source covers the top-left part, which leaves a strip of color to the
        // right and below.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + padding, source.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The shadow is drawn first, so the bitmap lies on top of it.
        canvas.drawRect(padding, padding, result.getWidth(), result.getHeight(), paint);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    /**
     * The bitmap framed by a shadow fading out from the color, as wide on each side as the rect
     * says.
     */
    public static Bitmap addAllAroundShadow(Bitmap source, Rect shadow, int color) {
        if (source == null) {
            return null;
        }
        // Each side grows by its shadow width: a 100x50 bitmap with 10 on every side gives 120x70,
        // and the inner rect is (10,10,110,60).
        int width = source.getWidth() + shadow.left + shadow.right;
        int height = source.getHeight() + shadow.top + shadow.bottom;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The frame is drawn outward from the inner rect, and the bitmap is then placed over that
        // rect.
        drawShadowFrame(canvas, new Rect(shadow.left, shadow.top, width - shadow.right, height - shadow.bottom), shadow, color, false);
        canvas.drawBitmap(source, shadow.left, shadow.top, null);
        return result;
    }

    /**
     * A transparent bitmap of the size with a shadow of the color inside its edges, as wide on each
     * side as the rect says.
     */
    public static Bitmap createBitmapWithShadowInside(int width, int height, Rect shadow, int color) {
        // Sizes below 1 are raised to 1 because createBitmap rejects zero or negative sizes.
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawShadowFrame(canvas, new Rect(0, 0, result.getWidth(), result.getHeight()), shadow, color, true);
        return result;
    }

    /**
     * Draws gradients on each side of the inner rect: outside it fading outwards, or inside it
     * fading inwards.
     */
    private static void drawShadowFrame(Canvas canvas, Rect rect, Rect shadow, int color, boolean inside) {
        // The transparent end of the gradient keeps the color's RGB with zero alpha, so the band
        // fades in alpha only.
        int transparent = color & 0x00ffffff;
        Paint paint = new Paint();
        // sign sets the direction of each band: +1 runs it into the rect and -1 out of it.
        // Outside, for example, the left band goes from rect.left to rect.left - shadow.left.
        int sign = inside ? 1 : -1;
        // left, top, right, bottom bands
        drawBand(canvas, paint, rect.left, rect.top, rect.left + sign * shadow.left, rect.bottom, true, color, transparent);
        drawBand(canvas, paint, rect.left, rect.top, rect.right, rect.top + sign * shadow.top, false, color, transparent);
        drawBand(canvas, paint, rect.right, rect.top, rect.right - sign * shadow.right, rect.bottom, true, color, transparent);
        drawBand(canvas, paint, rect.left, rect.bottom, rect.right, rect.bottom - sign * shadow.bottom, false, color, transparent);
    }

    private static void drawBand(Canvas canvas, Paint paint, int x0, int y0, int x1, int y1, boolean horizontal, int from, int to) {
        // A side with a shadow width of 0 draws nothing.
        if (x0 == x1 || y0 == y1) {
            return;
        }
        // The gradient runs from the full color at the rect's edge to transparent at the far end
        // of the band, and CLAMP holds the end colors beyond it.
        Shader shader = horizontal ? new LinearGradient(x0, 0, x1, 0, from, to, Shader.TileMode.CLAMP)
                : new LinearGradient(0, y0, 0, y1, from, to, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The corners are sorted because outward bands have x1 below x0 or y1 below y0.
        canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), paint);
        // The shader is cleared so that the shared Paint starts the next band without it.
        paint.setShader(null);
    }

    /**
     * Reads to the end of the stream in 16 KB chunks and leaves closing to the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
