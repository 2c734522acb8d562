package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.persistance.Persistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * LEPersistance class.
 *
 * Permit to use {@link Persistor} for Layoutelement
 */
public class LEPersistance
{

	public static final String SCALE_KEY = "scale";

	public static final String CHANGECONTENTINDEX_KEY = "change_content_index";

	public static final String TRIGGERS_KEY = "triggers_value";

	public static final String HSCREENSHOT_PATH_KEY = "horizontal_screenshot_path";

	public static final String VSCREENSHOT_PATH_KEY="vertical_screenshot_path";

	public static final String HIDDEN_KEY = "hidden";

	private static final String PREFIX_GROUPID = "AFGroupID_";

	private static final String PREFIX_LAYOUTELEMENT = "AFLayoutElementID_";

	private static LEPersistance _instance;

	private Persistor _persistor;

	/**
	 * The Persistor is captured once; releaseInstance lets the next getInstance pick up a fresh
	 * one.
	 */
	private LEPersistance() {
		_persistor = Persistor.getInstance();
	}
	
	public static LEPersistance getInstance()
	{
		// Lazy creation with no synchronization; intended for single-thread use.
		if (_instance == null)
		{
			_instance = new LEPersistance();
		}
		return _instance;
	}

	public static void releaseInstance() {
		_instance = null;
	}

	public void addLEEntry(String UID, String key, Object object)
	{
		String uid = PREFIX_LAYOUTELEMENT + UID;
		addEntry(uid, key, object);
	}

	public void addGroupIDEntry(String GID, String key, Object object)
	{
		String gid = PREFIX_GROUPID + GID;
		addEntry(gid, key, object);
	}

	private void addEntry(String uid, String key, Object object)
	{
		Map<String, String> entry = _persistor.getEntry(uid);
		// A missing map is created and registered first, so later puts go into the stored map.
		if (entry == null)
		{
			entry = new HashMap<>();
			_persistor.addEntry(uid, entry);
		}
		// Values are stored as strings, for example 1.5f becomes "1.5".
		entry.put(key, String.valueOf(object));
	}

	/**
	 * With an empty UID list the default is returned.
	 */
	public boolean getGroupIDEntry(List<String> UIDs, String key, boolean defautValue)
	{
		return getEntry(PREFIX_GROUPID, UIDs, key, defautValue);
	}

	public boolean getLEEntry(String UID, String key, boolean defautValue)
	{
		List<String> uid = new ArrayList<String>();
		uid.add(UID);
		return getEntry(PREFIX_LAYOUTELEMENT, uid, key, defautValue);
	}

	public int getGroupIDEntry(List<String> UIDs, String key, int defautValue)
	{
		return getEntry(PREFIX_GROUPID, UIDs, key, defautValue);
	}

	public int getLEEntry(String UID, String key, int defautValue)
	{
		List<String> uid = new ArrayList<String>();
		uid.add(UID);
		return getEntry(PREFIX_LAYOUTELEMENT, uid, key, defautValue);
	}

	@SuppressWarnings("unchecked")
	public <T> T getLEEntry(String UID, String key, T defaultValue) {
		List<String> uid = new ArrayList<String>();
		uid.add(UID);
		return getEntry(PREFIX_LAYOUTELEMENT, uid, key, defaultValue);
	}

	/**
	 * Method that return an entry according to an UID Type, an UID list, a key and a defaultValue.
	 *
	 * @param UIDType the uid type name.
	 * @param UIDs the list of uid to search.
	 * @param key the key of the entry value.
	 * @param defaultValue object to return if no value is found.
	 * @return the entry value object or the default value object if nothing is found.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getEntry(String UIDType, List<String> UIDs, String key, T defaultValue)
	{
		// Each UID that has a stored value overwrites ret, so the value for the last such UID in
		// the list counts; UIDs without a value keep the earlier result.
		T ret = defaultValue;

		for (Iterator<String> iterator = UIDs.iterator(); iterator.hasNext(); )
		{
			String uid = UIDType + iterator.next();
			ret = _persistor.getEntry(uid, key, ret);
		}
		
		// A null lookup result falls back to the default, so the callers that unbox it never
		// receive null.
		return ret != null ? ret : defaultValue;
	}

}
