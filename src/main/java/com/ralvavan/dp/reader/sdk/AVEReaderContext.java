/*
 * Activity base that creates reader services on demand and keeps one instance per service type.
 * getReaderService looks the type up in _instances and otherwise builds it through
 * newServiceInstance, which requires the activity to be a ReaderActivity. servicesNotifyFinish
 * tells each cached service that the context is ending and empties the cache, so later requests
 * build new instances.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

/**
 * Context dealing with all services of the reader
 */
public class AVEReaderContext extends AppCompatActivity
{
	public static final int SERVICE_NAVIGATOR = 0;
	public static final int SERVICE_READER_MANAGER = 1;
	public static final int SERVICE_SEARCH = 2;
	public static final int SERVICE_TOC = 3;
	public static final int SERVICE_CLIPPING = 4;
	public static final int SERVICE_SHARE = 5;
	public static final int SERVICE_EVENT_BUS = 6;
	public static final int SERVICE_ANNOTATION = 7;
	public static final int SERVICE_DOCUMENT = 8;
	public static final int SERVICE_UI = 9;
	public static final int SERVICE_READING_MOTION = 10;
	public static final int SERVICE_MEMORY = 11;

	/**
	 * Cached services keyed by the SERVICE_ constants; filled by getReaderService and emptied by
	 * servicesNotifyFinish.
	 */
	final SparseArray<Service> _instances = new SparseArray<>();

	/**
	 * Retrieve a reader service
	 * @param type the service type
	 * @return the direct instance of the requested service
	 */
	public Service getReaderService(int type)
	{
		int pos = _instances.indexOfKey(type);
		if (pos >= 0)
		{
			return _instances.valueAt(pos);
		}
		// Types with no case in the switch (SERVICE_CLIPPING, SERVICE_SHARE,
		// SERVICE_READING_MOTION) and failed constructions give null. Null is not cached, so each
		// later request for that type tries again.
		final Service instance = newServiceInstance(type);
		if (instance != null)
		{
			_instances.append(type, instance);
		}
		return instance;
	}

	private Service newServiceInstance(int type)
	{
		if (!(this instanceof ReaderActivity))
			throw new IllegalStateException("AVEReaderContext should be a ReaderActivity");

		ReaderActivity activity = (ReaderActivity) this;
		try
		{
			switch (type)
			{
				case SERVICE_NAVIGATOR:
					return new NavigatorServiceImpl(activity);
				case SERVICE_READER_MANAGER:
					return new ReaderManagerServiceImpl(activity);
				case SERVICE_SEARCH:
					return new SearchServiceImpl(activity);
				case SERVICE_TOC:
					return new TableOfContentsServiceImpl(activity);
				case SERVICE_EVENT_BUS:
					return new EventBusServiceImpl(activity);
				case SERVICE_ANNOTATION:
					return new AnnotationServiceImpl(activity);
				case SERVICE_DOCUMENT:
					return new DocumentServiceImpl(activity);
				case SERVICE_UI:
					return new UserInterfaceServiceImpl(activity);
				case SERVICE_MEMORY:
					return new MemoryServiceImpl(activity);
				default:
					return null;
			}
		}
		catch (Exception e)
		{
			// A service constructor that throws is logged and turned into a null result instead of
			// reaching the caller.
			Log.e(AVEReaderContext.class.getSimpleName(), "Couldn't initialize service code: " + type + ", stack " +
					"trace:");
			e.printStackTrace();
		}

		return null;
	}

	protected void servicesNotifyFinish()
	{
		for (int i = 0, n = _instances.size(); i < n; ++i)
		{
			_instances.valueAt(i).onReaderContextFinish();
		}
		// Because clearing comes after notifying, any service requested after this call is a new
		// instance.
		_instances.clear();
	}
}
