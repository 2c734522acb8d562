package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {
		
    /**
     * Create a Drawable from a known bitmap.
     * 
     * @param context The context.
     * @param resource Class used to get the default loader (.classLoader).
     * @param name The name of the drawable.
     * @param scale Scale of the drawable.
     * @return a Drawable with such a name, or null if no such drawable.
     */
    public static Drawable getDrawable(Context context, Class<?> resource, final String name, float scale) {
        // The stream is never closed here; a missing resource yields null and decodeStream then
        // returns null, so this method returns null.
        InputStream src = resource.getClassLoader().getResourceAsStream(name);
        Bitmap b = BitmapFactory.decodeStream(src);
        if (b == null)
            return null;

        // A scale of zero is treated as unscaled rather than producing a zero-sized bitmap.
        if (scale == 0)
            scale = 1;
        // Création d'une image à la bonne résolution
        b = BitmapUtils.createScaledBitmapNRecycle(b, (int) (b.getWidth() * scale), (int) (b.getHeight() * scale), true);
        return new BitmapDrawable(context.getResources(), b);
    }

    /**
     * 
     * @param resource The resources to read from.
     * @param resId The resource id.
     * @return The file content.
     * @throws IOException
     */
    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    public static String loadRawResourceString(Resources resource, int resId) throws IOException {
        final int BUFFER_SIZE = 1024;
        StringBuilder content = new StringBuilder();

        InputStream is = resource.openRawResource(resId);
        // Decodes with the platform default charset, as the suppressed warning acknowledges; the
        // stream is not closed.
        InputStreamReader isr = new InputStreamReader(is);

        char[] buffer = new char[BUFFER_SIZE];
        // Reads in 1024-char chunks until end of stream; only the n chars actually read are
        // appended.
        for (int n; (n = isr.read(buffer)) != -1;) {
            content.append(buffer, 0, n);
        }

        return content.toString();
    }

    /**
     * Create a Bitmap from a known file.
     * 
     * @param context The context.
     * @param resource Class used to get the default loader (.classLoader).
     * @param name The name of the bitmap.
     * @return a Bitmap with such a name, or null if no such bitmap.
     */
    public static Bitmap getBitmap(Context context, Class<?> resource, final String name) {
        InputStream src = resource.getClassLoader().getResourceAsStream(name);
        Bitmap b = BitmapFactory.decodeStream(src);
        if (b == null)
            return null;
        return b;
    }

    /**
     * Create an InputStream from a known file
     * 
     * @param context The context.
     * @param resource Class used to get the default loader (.classLoader).
     * @param name The name of the resource.
     * @return an InputStream on such a resource, or null if no such resource.
     */
    public static InputStream getInputStream(Context context, Class<?> resource, final String name) {
        return resource.getClassLoader().getResourceAsStream(name);
    }

    /**
     * 
     * @param context The context.
     * @param resource Class used to get the default loader (.classLoader).
     * @param name The name of the resource.
     * @return The resource content.
     * @throws IOException
     */
    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    public static String getStringContent(Context context, Class<?> resource, final String name) throws IOException {
        final int BUFFER_SIZE = 1024;
        StringBuilder content = new StringBuilder();

        // A missing resource gives a null stream, so the reader construction below throws
        // NullPointerException.
        InputStream is = getInputStream(context, resource, name);
        InputStreamReader isr = new InputStreamReader(is);

        char[] buffer = new char[BUFFER_SIZE];
        for (int n; (n = isr.read(buffer)) != -1;) {
            content.append(buffer, 0, n);
        }

        return content.toString();
    }

    /**
     * 
     * @param context The context.
     * @param idImage id of the image to resize
     * @param width Desired width
     * @param height Desired height
     * @return The newly resized Drawable
     */
    public static Drawable resizeImage(Context context, int idImage, int width, int height) {
        return new BitmapDrawable(context.getResources(), resizeBitmap(context, idImage, width, height));
    }

    /**
     * 
     * @param context The context.
     * @param idImage id of the image to resize
     * @param width Desired width
     * @param height Desired height
     * @return The newly resized Bitmap
     */
    public static Bitmap resizeBitmap(Context context, int idImage, int width, int height) {
        // Each axis scales independently, so the aspect ratio is not kept; e.g. 200x100 to 50x50
        // gives ratios 0.25 and 0.5.
        Bitmap bmpOrigine = BitmapFactory.decodeResource(context.getResources(), idImage);
        int bmpOrigineWidth = bmpOrigine.getWidth();
        int bmpOrigineHeight = bmpOrigine.getHeight();

        // Calculer le ratio de redimension
        float ratioWidth = ((float) width) / ((float) bmpOrigineWidth);
        float ratioHeight = ((float) height) / ((float) bmpOrigineHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(ratioWidth, ratioHeight);
        Bitmap bmpResized = Bitmap.createBitmap(bmpOrigine, 0, 0, bmpOrigineWidth, bmpOrigineHeight, matrix, true);

        // The source is recycled after copying, unless createBitmap returned the source itself
        // because the matrix is identity.
        if (bmpResized != bmpOrigine)
            bmpOrigine.recycle();

        return bmpResized;
    }

}
