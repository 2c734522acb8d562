/*
 * Serves a large image as tiles by decoding rectangles of a full-resolution stream on demand with
 * BitmapRegionDecoder, along with a preview URI. getTileAdapter builds a Tiler that shares the one
 * decoder. The Tiler downsamples by a factor taken from the density and reports the image size
 * divided by that factor. It decodes a tile only when the cache has none.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.IOException;
import java.io.InputStream;

public class BigBitmapTiledImageAdapter implements TiledImageAdapter
{

    Uri _preview;

    InputStream _fullres;

    BitmapRegionDecoder _decoder;

    public BigBitmapTiledImageAdapter(Uri preview, InputStream fullres)
            throws IOException
    {
        _preview = preview;
        // The decoder reads the stream here; getSize and every Tiler take the full-resolution
        // dimensions from it.
        _decoder = BitmapRegionDecoder.newInstance(fullres, false);
    }

    @NonNull
    @Override
    public TileAdapter getTileAdapter(int tileSize, float density)
    {
        return new Tiler(_fullres, tileSize, density);
    }

    @Override
    public void getSize(@NonNull PointF size)
    {
        size.set(_decoder.getWidth(), _decoder.getHeight());
    }

    @Nullable
    @Override
    public Uri getPreviewURI()
    {
        return _preview;
    }

    @Override
    public boolean isVectorized()
    {
        return false;
    }

    class Tiler extends AbsCachedTileAdapter
    {
        BitmapFactory.Options _options;

        int _totalWidth, _totalHeight, _tileCountH;

        public Tiler(InputStream fullres, int tileSize, float density)
        {
            super(tileSize, density);
            _options = new BitmapFactory.Options();
            // A density of 0.5 gives a sample size of 2 and 0.25 gives 4, so lower densities
            // decode fewer pixels per source area.
            _options.inSampleSize = Math.round(1 / density);
            _totalWidth = _decoder.getWidth();
            _totalHeight = _decoder.getHeight();
            // This column count is the row stride of the cache keys; a width of 1000 with
            // 256-pixel tiles gives 4.
            _tileCountH = TileUtils.getTileCount(_totalWidth, _tileSize);
        }

        @Override
        public int getTotalPixelWidth()
        {
            return _totalWidth / _options.inSampleSize;
        }

        @Override
        public int getTotalPixelHeight()
        {
            return _totalHeight / _options.inSampleSize;
        }

        @Nullable
        @Override
        public Bitmap claim(int x, int y)
        {
            Bitmap tmp = super.claim(x, y);
            if (tmp != null) return tmp;

            Rect bounds = new Rect();
            // Each tile covers this many source pixels. With tile size 256 and sample size 2, it
            // reads a 512-pixel square and decodes it down to 256.
            int ts = _tileSize * _options.inSampleSize;
            TileUtils.getTileBounds(bounds, ts, x, y, _totalWidth, _totalHeight);
            try {
                _options.inBitmap = getRecyclable(bounds.width() / _options.inSampleSize, bounds.height() / _options.inSampleSize);
                tmp = _decoder.decodeRegion(bounds, _options);
            } catch (Exception e) {
                // On failure tmp keeps the null from the cache miss, so the caller receives null.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "BBTIA", "Couldn't decode region : " + bounds + ", for tile " + x + ", " + y + " on image of size " + getTotalPixelWidth() + ", " + getTotalPixelHeight(), e);
            }
            // A freshly decoded tile is returned without being cached; it reaches the cache only
            // if it is passed back through offer.
            return tmp;
        }

        @Override
        protected int getCacheKey(int x, int y)
        {
            // Row-major key: with 4 columns, tile (1, 2) gets 2 * 4 + 1 = 9.
            return y * _tileCountH + x;
        }
    }

}
