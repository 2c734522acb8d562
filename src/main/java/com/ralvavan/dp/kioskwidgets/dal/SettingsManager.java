/*
 * Stores a hash string per issue in the private "kioskPreferences" shared preferences file, keyed
 * by the issue uid followed by a personal tag. The static hash methods work without the singleton,
 * whose load does nothing and whose save only commits an empty edit.
 */
package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

	/**
	 * Created by the first caller with that caller's context; later calls return the same instance
	 * whatever context they pass.
	 */
	public static SettingsManager _instance;
    protected static final String PREFS_NAME = "kioskPreferences";
	
	public static SettingsManager getInstance(Context context) {
		if (_instance == null)
			_instance = new SettingsManager(context);
		return _instance;
	}
	
	protected SettingsManager(Context context) {
		super();
		load(context);
	}
	
	private void load(Context context) {
	}

    public void save(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. The commit writes no values because nothing is put in
		// the editor.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.commit();
	}

	@Deprecated
	public static void addIssueHash(Context context, String issueUid, String hash) {
        // Uses an empty tag, so the stored key is the issue uid alone.
        SettingsManager.addIssueHash(context, issueUid, "", hash);
	}

    public static void addIssueHash(Context context, String issueUid, String personalTag, String hash){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the two strings joined with nothing between them, for example uid "42" and
        // tag "a" give "42a".
        editor.putString(issueUid + personalTag, hash);
        editor.commit();
    }

    @Deprecated
    public static String getIssueHash(Context context, String issueUid) {
        return getIssueHash(context, issueUid, "");
    }

    public static String getIssueHash(Context context, String issueUid, String personalTag) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns null when no hash was stored under that key.
        return settings.getString(issueUid + personalTag, null);
    }

}
