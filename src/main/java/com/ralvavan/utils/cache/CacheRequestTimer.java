package com.ralvavan.utils.cache;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class manage cache request, permitting to say if a request contained is
 * up to date, or if it is too old to be admitted
 * 
 * @param <K>
 *            Type of the requests
 */

public class CacheRequestTimer<K>
{

	/**
	 * The default Time-To-Live for updating of cache requests (10 minutes by
	 * default)
	 */
	private static final long KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL = 10 * 60 * 1000;

	/**
	 * This set contains the request, for each one a last access is recorded. We
	 * access to this set only in thread safety.
	 */
	private final CopyOnWriteArraySet<CacheRequestObject> _cacheRequestTimer;

	/**
	 * Time-To-Live value to check when the request stored is still up to date.
	 */
	private long _ttl = -1;

	/**
	 * Create an instance of the CacheRequestTimer
	 */
	public CacheRequestTimer()
	{
		_cacheRequestTimer = new CopyOnWriteArraySet<CacheRequestObject>();

	}

	/**
	 * Create an instance of the CacheRequestTimer with a specific
	 * Time-To-Live value : the value which is used to check if a request is up
	 * to date
	 * 
	 * @param ttl
	 *            the Time-To-Live value to use when requests are checked.
	 */
	public CacheRequestTimer(final long ttl)
	{
		_ttl = ttl;
		_cacheRequestTimer = new CopyOnWriteArraySet<CacheRequestObject>();

	}

	/**
	 * Add a new request or update a previous request. The request will be
	 * associated to the current time.
	 * 
	 * @param value
	 *            The element for which we want to create a new request.
	 */
	public void add(final K value)
	{
		synchronized (this)
		{
			Iterator<CacheRequestObject> cacheRequestIterator = _cacheRequestTimer.iterator();
			CacheRequestObject request = null;
			CacheRequestObject comparator = new CacheRequestObject(value);

			while (cacheRequestIterator.hasNext())
			{
				CacheRequestObject candidate = cacheRequestIterator.next();
				// Equality is by wrapped value only, so this finds the existing record for the
				// same value regardless of its timestamp.
				if (candidate.equals(comparator))
				{
					request = candidate;
					break;
				}
			}

			if (request != null)
			{
				// If the entry is already in the memory cache
				// We can update the last access time
				request._lastAccessed = System.currentTimeMillis();
			}
			else
			{
				_cacheRequestTimer.add(new CacheRequestObject(value));
			}
		}
	}

	/**
	 * Check if a specific request is already in progress and then is up to date
	 * 
	 * @param value
	 *            The element which is concerned
	 * @return if the request is up to date or not.
	 */
	public boolean isUpToDate(final K value)
	{
		synchronized (this)
		{
			CacheRequestObject entry = null;
			for (CacheRequestObject request : _cacheRequestTimer)
			{
				if (request._value.equals(value))
				{
					entry = request;
					break;
				}
			}
			// Up to date strictly before last access plus TTL; e.g. added at t=0 with TTL 600000
			// ms it is stale from t=600000.
			if (entry != null && System.currentTimeMillis() < (entry._lastAccessed + getTimeToLive()))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Return the value to use as Time-To-Live according to the user set or just
	 * the default value
	 * 
	 * @return The Time-To-Live value to use
	 */
	private long getTimeToLive()
	{
		long ttl = KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL;
		if (_ttl >= 0)
		{
			ttl = _ttl;
		}
		return ttl;
	}

	/**
	 * Remove a specific request
	 * 
	 * @param value
	 *            The element concerned
	 */
	public void remove(final K value)
	{
		synchronized (this)
		{
			// A fresh wrapper works for removal because equals and hashCode depend only on the
			// value.
			_cacheRequestTimer.remove(new CacheRequestObject(value));
		}
	}

	/**
	 * Clear all requests
	 */
	public void clear()
	{
		synchronized (this)
		{
			_cacheRequestTimer.clear();
		}
	}

	/**
	 * The sub class used to create a request. A request stores the value and
	 * the current time
	 */
	class CacheRequestObject
	{
		/**
		 * last Access to the given request. It is the time when cache request
		 * was accedeed for the last time
		 */
		long _lastAccessed;

		/** The object which is assessed by this request */
		private final K _value;

		/**
		 * Create a request
		 * 
		 * @param value
		 *            The element despited by the request
		 */
		CacheRequestObject(final K value)
		{
			_lastAccessed = System.currentTimeMillis();
			this._value = value;
		}

		/**
		 * Compare two request
		 */
		@Override
		public boolean equals(final Object obj)
		{

			// Values must be non-null, since equals and hashCode call them directly.
			return obj != null && obj instanceof CacheRequestTimer<?>.CacheRequestObject && _value.equals(((CacheRequestObject) obj)._value);
		}

		/**
		 * Get the hashCode of the object
		 */
		@Override
		public int hashCode()
		{
			return _value.hashCode();
		}

	}

}
