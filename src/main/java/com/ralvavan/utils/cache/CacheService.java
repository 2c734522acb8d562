package com.ralvavan.utils.cache;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CacheService<K, T>
{
	/**
	 * The default Time-To-Live for caching in the KioskKit (10 minutes by
	 * default)
	 */
	private static final long KIOSK_KIT_DEFAULT_TTL = 10 * 60 * 1000;

	/**
	 * The default max item count for caching in the KioskKit (15 max item by
	 * default)
	 */
	private static final int KIOSK_KIT_DEFAULT_MAX_ITEMS = 15;

	/**
	 * Time-To-Live value to check when the cache item stored is still up to
	 * date.
	 */
	private final long _ttl;

	/**
	 * The actual cache.
	 */
	private final LruCache<K, CacheObject> _lruCache;

	/**
	 * Create an instance of the CacheService
	 * 
	 * @param maxItemsCount
	 *            The maximum items this cache can hold.
	 * @param ttlOfTypedElement
	 *            the Time-To-Live value to use when element are checked.
	 */
	public CacheService(int maxItemsCount, long ttlOfTypedElement)
	{
		_ttl = ttlOfTypedElement;
		_lruCache = new LruCache<K, CacheObject>(maxItemsCount);
	}

	/**
	 * Create an instance of the CacheService
	 * 
	 * @param ttlOfTypedElement
	 *            the Time-To-Live value to use when element are checked.
	 * @param lruCache
	 *            The physical cache used to store items.
	 */
	CacheService(long ttlOfTypedElement, LruCache<K, CacheObject> lruCache)
	{
		_ttl = ttlOfTypedElement;
		_lruCache = lruCache;
	}

	/**
	 * Create an instance of the CacheService with the default
	 * Time-To-Live
	 * 
	 */
	public CacheService(int maxItemsCount)
	{
		this(maxItemsCount, KIOSK_KIT_DEFAULT_TTL);
	}

	/**
	 * Create an instance of the CacheService with the default
	 * Time-To-Live and the default max items cached
	 * 
	 */
	public CacheService()
	{
		this(KIOSK_KIT_DEFAULT_MAX_ITEMS, KIOSK_KIT_DEFAULT_TTL);
	}

	/**
	 * This method adds an entry to the map referenced by the key given in
	 * parameters
	 * 
	 * @param key
	 *            the key used to refer to the mapped entry
	 * @param value
	 *            the value to put in the map
	 */
	public void put(K key, T value)
	{
		_lruCache.put(key, new CacheObject(value));
	}

	/**
	 * This method returns the requested element
	 * 
	 * @param key
	 *            the key of the requested element
	 * @return the requested element
	 */
	public T get(K key)
	{
		T value = null;

		CacheObject result = _lruCache.get(key);
		if (result == null)
		{
			return null;
		}
		long now = System.currentTimeMillis();
		// A TTL of 0 or less disables expiry. Age is measured from put, not from the last read,
		// since reads never refresh the timestamp.
		if (_ttl > 0 && now > (result._lastAccessed + _ttl))
		{
			_lruCache.remove(key);
		}
		else
		{
			return result._value;
		}

		return value;
	}

	/**
	 * This method returns the requested element and then removes it from the
	 * entries list
	 * 
	 * @param key
	 *            the key of the requested element
	 * @return the requested element
	 */
	public T pool(K key)
	{
		CacheObject result = _lruCache.get(key);
		if (result == null)
		{
			return null;
		}
		long now = System.currentTimeMillis();
		// The entry is always removed, expired or not. Unlike get, a TTL of 0 or less makes every
		// entry count as expired.
		_lruCache.remove(key);
		if (now > (result._lastAccessed + _ttl))
		{
		}
		else
		{
			return result._value;
		}

		return null;
	}

	/**
	 * This method returns all the cached elements
	 * 
	 * @return A Map containing all the entries of the cache associated with
	 *         their corresponding keys.
	 */
	public Map<K, T> getAll()
	{
		// Built from a snapshot, so expired entries are included and not removed here.
		Map<K, T> cacheContent = new HashMap<K, T>();

		Map<K, CacheObject> currentCacheSnapshot = _lruCache.snapshot();
		Set<Entry<K, CacheObject>> currentCacheSnapshotEntries = currentCacheSnapshot.entrySet();

		for (Entry<K, CacheObject> entry : currentCacheSnapshotEntries)
		{
			cacheContent.put(entry.getKey(), entry.getValue()._value);
		}

		return cacheContent;
	}

	/**
	 * This method removes the value corresponding to the given key
	 * 
	 * @param key
	 *            The key used to refer to the entry to remove
	 * @return The object associated with the key given in parameters
	 */
	public T removeKey(K key)
	{
		CacheObject removed = _lruCache.remove(key);
		return removed != null ? removed._value : null;
	}

	/**
	 * Remove the key that is associated with a given value Gets the current
	 * snapshot of the cache and then looks for an entry corresponding to the
	 * value given in parameters. If the value is present in the map, saves the
	 * associated keys and removes the keys from the map.
	 * 
	 * @param valueToRemove
	 *            Value to remove from the cache.
	 * @return true, if some values have been removed, false else.
	 */
	public boolean removeValue(T valueToRemove)
	{
		Map<K, CacheObject> currentSnapshot = _lruCache.snapshot();
		List<K> keysToRemove = new ArrayList<K>();

		Set<Entry<K, CacheObject>> entrySet = currentSnapshot.entrySet();
		for (Entry<K, CacheObject> entry : entrySet)
		{
			// Stored values must be non-null; all keys mapped to an equal value are removed.
			if (entry.getValue()._value.equals(valueToRemove))
			{
				keysToRemove.add(entry.getKey());
			}
		}

		if (keysToRemove.isEmpty())
		{
			return false;
		}

		for (K possibleKey : keysToRemove)
		{
			_lruCache.remove(possibleKey);
		}

		return true;
	}

	/**
	 * This method clears the whole cache
	 */
	public void clear()
	{
		_lruCache.evictAll();
	}

	public int size()
	{
		return _lruCache.size();
	}

	/**
	 * Sub class for the cache, used to store the element and keep the last
	 * access time of the element.
	 */
	class CacheObject
	{
		/**
		 * last Access to the given cacheObject. It is the time when cache
		 * object was accedeed for the last time
		 */
		final long _lastAccessed;

		/** The object which is assessed by this cache */
		private final T _value;

		/**
		 * Create a CacheObject
		 * 
		 * @param value
		 *            The element despited by the requet
		 */
		CacheObject(T value)
		{
			_lastAccessed = System.currentTimeMillis();
			_value = value;
		}
	}
}
