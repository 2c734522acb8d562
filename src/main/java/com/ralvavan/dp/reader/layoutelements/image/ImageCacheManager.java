/*
 * Process-wide cache of decoded bitmaps keyed by URL string, each held by a soft reference so the
 * garbage collector may reclaim it. get returns null for a key that was never stored or whose
 * bitmap has been reclaimed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCacheManager {
	
	private static ImageCacheManager _instance = null;
	private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public static ImageCacheManager getInstance() {
		if (_instance == null) {
			_instance = new ImageCacheManager();
		}
		
		return _instance;
	}
	
	public Bitmap get(final String url) {
		final SoftReference<Bitmap> ref = mSoftCache.get(url);
	    if (ref == null)
	        return null;
	    Bitmap bitmap = ref.get();
	    // A cleared reference means the bitmap was collected, so the stale entry is dropped from
	    // the map.
	    if (bitmap == null)
	        mSoftCache.remove(url);
	    return bitmap;
	}
	
	public void put(final String url, final Bitmap bitmap) {
 	    this.mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
	}
	
	public void flush() {
		this.mSoftCache.clear();
	}
	
}
