/*
 * Keeps decoded bitmaps in an in-memory LRU cache measured in kilobytes, with an optional disk
 * cache behind it once initDiskCache() succeeds. Each entry pairs the bitmap with a weakly held
 * listener that is told when the entry is evicted, after which the entry drops its bitmap.
 * getInstance() shares one instance built from the application context and sized from the heap
 * limit. releaseInstance() closes the disk cache, evicts everything and drops the shared instance,
 * so the next call rebuilds it.
 */
package com.ralvavan.utils.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;

@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public class BitmapCache
{
	private static final String LOG_TAG = "BitmapCache";

	private LruCache<String, BitmapCacheItem> _memoryCache = null;
	private DiskLruImageCache _diskCache = null;

	private int _memClass;
	private Context _context;
	/**
	 * Threshold in KB for isNearLimit(); only the private constructor sets it.
	 */
	private int _nearLimit;

	static private BitmapCache _instance = null;

	private BitmapCache(Context context)
	{
		// Holding the application context keeps the shared instance from referencing a caller's
		// activity.
		_context = context.getApplicationContext();

		// Get memory class of this device.
		ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		_memClass = activityManager.getMemoryClass();

		// Get the working maximum size for the app's memory.
		// Use 1/6 of the available memory for this memory cache.
		final int cacheSize = (int) (((int) (Runtime.getRuntime().maxMemory() / 1024)) / 6.0f);
		// Example: a 64 MB heap limit is 65536 KB, giving 10922 KB for the cache and a near limit
		// of 10375 KB.
		init(cacheSize);

		// Keep 5% margin in cache compared to max size.
		_nearLimit = (int) (cacheSize * 0.95);
	}

	public BitmapCache(Context context, int maxSize)
	{
		init(maxSize);
	}

	public static BitmapCache getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new BitmapCache(context);
		}
		return _instance;
	}

	public static void releaseInstance()
	{
		if (_instance != null)
		{
			if (_instance._diskCache != null)
			{
				_instance._diskCache.closeCache();
			}

			_instance.clear();
			_instance = null;
		}
	}

	private void init(final int maxSize)
	{
		_memoryCache = new LruCache<String, BitmapCacheItem>(maxSize) {

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, BitmapCacheItem item)
			{
				// Entries without a bitmap count as zero, so they never push the cache over its
				// limit.
				if (item == null || item._bmp == null)
					return 0;

				// The cache size will be measured in kilobytes rather than
				// number of items.
				int bitmapSize;
				// Integer division truncates: a 40000-byte bitmap counts as 39 KB, and one under 1
				// KB counts as 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) // API<12
																				// no
																				// getByteCount
																				// method.
					bitmapSize = item._bmp.getByteCount() / 1024;
				else
					bitmapSize = (item._bmp.getRowBytes() * item._bmp.getHeight() / 1024);

				return bitmapSize;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldValue,
					BitmapCacheItem newValue)
			{
				// Only evictions of unrecycled bitmaps notify the listener and detach the bitmap,
				// and these include clear()'s evictAll. remove() and replacing a key through put()
				// leave the old item untouched.
				if (oldValue._bmp != null && !oldValue._bmp.isRecycled() && evicted)
				{
					OnEntryRemovedListener listener = oldValue._listener.get();
					if (listener != null)
					{
						listener.onEntryRemoved(evicted, key, oldValue != null ? oldValue._bmp : null,
								newValue != null ? newValue._bmp : null);
					}

					oldValue._bmp = null;
					oldValue._listener.clear();
				}
			}

		};
	}

	public void put(String imgId, Bitmap bmp)
	{
		put(imgId, bmp, null);
	}

	public void put(String imgId, Bitmap bmp, OnEntryRemovedListener listener)
	{
		// A null bitmap is ignored, so any existing entry under that key stays.
		if (bmp != null)
		{

			BitmapCacheItem item = new BitmapCacheItem();
			item._bmp = bmp;
			// Held weakly, so a cached entry does not keep its listener alive; a null listener
			// gives an empty reference.
			item._listener = new WeakReference<OnEntryRemovedListener>(listener);

			_memoryCache.put(imgId, item);
		}
	}

	@SuppressFBWarnings("DM_GC")
	public void clear()
	{
		if (_memoryCache != null)
		{
			_memoryCache.evictAll();
		}

		System.gc();
	}

	public boolean containsKeyDisk(String key)
	{
		return _diskCache != null ? _diskCache.containsKey(key) : false;
	}

	public void putDisk(String key, Bitmap bitmap)
	{
		if (_diskCache != null && bitmap != null)
		{
			_diskCache.put(key, bitmap);
		}
	}

	/**
	 * Return the cached image using a memory cache key.
	 */
	public Bitmap get(String imgId)
	{
		BitmapCacheItem item = _memoryCache.get(imgId);

		if (item != null)
		{
			// An entry whose bitmap was recycled is dropped and reported as a miss, and that
			// removal does not notify its listener.
			if (!item._bmp.isRecycled())
			{
				return item._bmp;
			}
			else
			{
				remove(imgId);
			}
		}

		return null;
	}

	/**
	 * Return the cached image using a memory cache key.
	 */
	public Bitmap get(String imgId, OnEntryRemovedListener listener)
	{
		BitmapCacheItem item = _memoryCache.get(imgId);

		if (item != null)
		{
			if (!item._bmp.isRecycled())
			{
				Bitmap bmp = item._bmp;
				// A listener is attached only if none is still alive, so a live earlier listener
				// keeps the entry.
				if (item._listener.get() == null)
				{
					item._listener = new WeakReference<OnEntryRemovedListener>(listener);
				}

				return bmp;
			}
			else
			{
				remove(imgId);
			}
		}

		return null;
	}

	public Bitmap remove(String imgId)
	{
		BitmapCacheItem item = _memoryCache.remove(imgId);

		return item != null ? item._bmp : null;
	}

	public boolean isNearLimit()
	{
		// Compares kilobytes in use with the threshold, not item counts.
		return _memoryCache.size() >= _nearLimit;
	}

	public boolean isNearLimit(int nearLimit)
	{
		return _memoryCache.size() >= nearLimit;
	}

	public int getLimit()
	{
		// Returns the near-limit threshold, not the cache's maximum size.
		return _nearLimit;
	}

	public Bitmap getDiskCache(String cacheKey)
	{
		if (_diskCache != null)
		{
			return _diskCache.getBitmap(cacheKey);
		}

		return null;
	}

	public Bitmap getDiskCache(String cacheKey, Bitmap reUse)
	{
		if (_diskCache != null)
		{
			return _diskCache.getBitmap(cacheKey, reUse);
		}

		return null;
	}

	public void initDiskCache(String filePrefix, String cacheDir, int size)
	{
		try
		{
			// Disk entries are written as PNG. On failure the error is only logged, and while no
			// disk cache exists the disk methods return null or false.
			_diskCache = new DiskLruImageCache(_context, filePrefix, cacheDir, size, Bitmap.CompressFormat.PNG, 0);
		} catch (Exception e)
		{
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
		}

	}

	public long size()
	{
		return _memoryCache.size();
	}

	public void dumpStats()
	{
		// Share of the kilobyte budget in use: 5000 of 10000 KB gives 50.
		float percentage = (_memoryCache.size() / (float) _memoryCache.maxSize()) * 100;

		Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG,
				"Old bitmapCache size: " + _memoryCache.size() + "/" + _memoryCache.maxSize() + "(" + percentage
						+ "%), hit: " + _memoryCache.hitCount() + ", miss: " + _memoryCache.missCount() + ", create: "
						+ _memoryCache.createCount() + ", put: " + _memoryCache.putCount() + ", evictions: "
						+ _memoryCache.evictionCount());
	}

	private class BitmapCacheItem
	{
		public BitmapCacheItem()
		{

		}

		/**
		 * Set to null once the entry is evicted.
		 */
		Bitmap _bmp;
		WeakReference<OnEntryRemovedListener> _listener;
	}

}
