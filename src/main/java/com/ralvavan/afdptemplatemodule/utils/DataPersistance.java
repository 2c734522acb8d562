/*
 * Keeps app-wide user choices in one shared instance. The favourite title and two subscription
 * flags are mirrored to the default SharedPreferences. The selected issue, the selected settings
 * fragment and the per-request delays live only in memory for the life of the process. Getters of
 * persisted values call load first, so they reread storage and overwrite the fields each time.
 * Setters of persisted values set the field and then call save, which writes all three persisted
 * values together. Changing the favourite title can also ask KioskKitController for a push
 * subscription to the new title.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPersistance {

	/**
	 * Preference keys shared by load and save; renaming one leaves earlier stored values unread,
	 * and load then falls back to its defaults.
	 */
	private static final String SELECTED_TITLE_ID_KEY = "TitleIdKey";
    private static final String IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY = "IsSubscribedToNotifications";
    private static final String IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND = "IsSubscribedToDownloadInBackground";
	
	private String _favoriteTitleId;
	private boolean _isSubscribedToNotifications;
    private boolean _isSubscribedToDownloadInBackground;
    private String _selectedSettingFragment;
    private HashMap<String, Long> _requestsDelay;
    private SharedPreferences _sharedPrefs;

    private String _selectedIssueId;

	// Singleton pattern
	private static class DataPersistanceHolder {
		/**
		 * The holder class is initialised on the first getInstance call, and JVM class
		 * initialisation creates the instance exactly once without explicit locking.
		 */
		private static DataPersistance sInstance = new DataPersistance();
	}

	public static DataPersistance getInstance() {
		return DataPersistanceHolder.sInstance;
	}

	private DataPersistance() {
        // Created here because the delay methods use the map without null checks.
        this._requestsDelay = new HashMap<String, Long>();
        _selectedIssueId = null;
	}
	
    public void setFavoriteTitle(Context context, String favoriteTitleId) {
        // The push request fires only when both the new id and the current in-memory id are
        // non-null, they differ, and the background download flag is set. The current id is
        // whatever the last load or set left, so a first selection with nothing stored never
        // triggers it.
        if (favoriteTitleId != null && _favoriteTitleId != null) {
            if (!favoriteTitleId.contentEquals(_favoriteTitleId)) {
                if (_isSubscribedToDownloadInBackground) {
                    ArrayList<String> issues = new ArrayList<String>();
                    issues.add(favoriteTitleId);
                    KioskKitController.getInstance(context).requestPushSubscribe(issues, null);
                }
            }
        }
        // The new id, including null, is stored and saved whether or not a subscription was
        // requested.
        this._favoriteTitleId = favoriteTitleId;
        save(context);
    }

    public String getFavoriteTitle(Context context) {
        load(context);
        return _favoriteTitleId;
    }

    public String getSelectedIssue() {
        return this._selectedIssueId;
    }

    public void setSelectedIssue(String selectedIssue) {
    	_selectedIssueId = selectedIssue;
    }

    public void addRequestDelay(String requestName, long timeDelay) {
        this._requestsDelay.put(requestName, timeDelay);
    }
    
    public long getRequestDelay(String requestName) {
        if (this._requestsDelay.containsKey(requestName))
            return this._requestsDelay.get(requestName);
        // An unknown request name yields 0, the same result as a stored zero delay.
        return 0;
    }
    
    public HashMap<String, Long> getRequestDelay() {
    	// Returns the live map, so changes made by a caller alter what getRequestDelay(String)
    	// reports.
    	return this._requestsDelay;
    }
    
    public boolean isSubscribedToNotifications(Context context) {
    	load(context);
        return this._isSubscribedToNotifications;
    }

    public void setSubscribedToNotifications(Context context, boolean isSubscribedToNotifications) {
        this._isSubscribedToNotifications = isSubscribedToNotifications;
        save(context);
    }
    
    @Deprecated
    public boolean isSubscribedToDownloadInBackground(Context context) {
    	load(context);
		return _isSubscribedToDownloadInBackground;
	}
    
    @Deprecated
    public void setSubscribedToDownloadInBackground(Context context, boolean isSubscribedToDownloadInBackground) {
    	this._isSubscribedToDownloadInBackground = isSubscribedToDownloadInBackground;
        save(context);
    }
    
    public String getSelectedSettingsFragment() {
        return this._selectedSettingFragment;
    }
    
    public void setSelectedSettingsFragment(String fragmentTag) {
        this._selectedSettingFragment = fragmentTag;
    }
    
    /********************************** DATA PERSISTANCE (SAVE / LOAD) *******************************************************/

    private void buildSharedPreferences(Context context) {
        // Preferences are obtained once from the first context passed; contexts given in later
        // calls are not used for this.
        if (this._sharedPrefs == null) {
            this._sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public void load(Context context) {
        buildSharedPreferences(context);

        // Absent keys give null for the title and false for both flags, replacing whatever was in
        // memory.
        this._favoriteTitleId = this._sharedPrefs.getString(SELECTED_TITLE_ID_KEY, null);
        this._isSubscribedToNotifications = this._sharedPrefs.getBoolean(IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY, false);
        this._isSubscribedToDownloadInBackground = this._sharedPrefs.getBoolean(IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND, false);

    }

    public void save(Context context) {
        buildSharedPreferences(context);

        SharedPreferences.Editor editor = this._sharedPrefs.edit();

        editor.putString(SELECTED_TITLE_ID_KEY, this._favoriteTitleId);
        editor.putBoolean(IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY, this._isSubscribedToNotifications);
        editor.putBoolean(IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND, this._isSubscribedToDownloadInBackground);

        // commit writes synchronously on the calling thread; its success result is not checked
        // here.
        editor.commit();
    }
}
