/*
 * Lazily creates one shared factory that builds navigation managers from class names through
 * reflection and caches them by name, so each name returns the same instance until releaseInstance
 * clears the cache.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.util.Log;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.HashMap;
import java.util.Map;

public class NavigationManagerFactory {

	private static final String LOG_TAG = "NavigationManagerFactory";
	private static NavigationManagerFactory _INSTANCE;

	private Map<String, INavigationManager> _instantiatedManager;

	private NavigationManagerFactory() {
		this._instantiatedManager = new HashMap<String, INavigationManager>();
	}

	public static NavigationManagerFactory getInstance() {
		if (_INSTANCE == null) {
			_INSTANCE = new NavigationManagerFactory();
		}
		return _INSTANCE;
	}

	/**
	 * Keeps the singleton but empties its cache, so later lookups create new managers.
	 */
	public static void releaseInstance() {
		if (_INSTANCE != null) {
			_INSTANCE.resetInstances();
		}
	}

	/**
	 * A null name gives null, and a cached manager is returned directly. Otherwise the class is
	 * loaded and instantiated through its no-argument constructor. Any exception, or a class that
	 * is not an INavigationManager, is logged and yields null without caching.
	 */
	public INavigationManager getNavigationManager(String navigationManagerClassName) {
		if (navigationManagerClassName == null)
			return null;
		INavigationManager manager = this._instantiatedManager.get(navigationManagerClassName);
		if (manager != null)
			return manager;
		try {
			Class<?> managerClass = Class.forName(navigationManagerClassName);
			// The object used for the type check is dropped, and a second instance is created and
			// cached.
			if (managerClass.newInstance() instanceof INavigationManager) {
				manager = (INavigationManager) managerClass.newInstance();
				_instantiatedManager.put(navigationManagerClassName, manager);
			} else
				Log.e(LOG_TAG, "Invalid className : not an INavigationManager");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.toString());
		}
		return manager;
	}

	private void resetInstances() {
		this._instantiatedManager.clear();
	}
}
