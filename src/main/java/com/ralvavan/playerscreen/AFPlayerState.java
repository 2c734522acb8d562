/*
 * Singleton that remembers the player's last screen mode and position and keeps them in the
 * SharedPreferences file named by PREFS_NAME. One of three setters records a mode with its data,
 * save writes the comic name, the mode code and only that mode's fields, and load reads them back
 * with defaults. The nested enum maps each mode to the integer code that is stored.
 */
package com.ralvavan.playerscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AFPlayerState {

	public static final String PREFS_NAME = "StatePlayer";
	private String _comicName;

	/**
	 * Page id used by Pages mode; kept apart from the guided-navigation ids in memory.
	 */
	private String _pageIDForPagesMode;
	private String _pageIDForGuidedNavigation;
	private String _sceneIDForGuidedNavigation;
	/**
	 * Free-navigation position and zoom, restored by AFPlayerMainFrame.resumeComic.
	 */
	private float _xForFreeNavigation;
	private float _yForFreeNavigation;
	private float _zoomForFreeNavigation;
	/**
	 * Null until a setter or load runs; save writes nothing while it is null.
	 */
	private PlayerScreenMode _playerMode;

	private Context _context;

	private SharedPreferences _sharedPreferences;

	/**
	 * Created by the first getInstance call, which fixes the context used for preferences.
	 */
	private static AFPlayerState instance;

	public static synchronized AFPlayerState getInstance(Context context) {
		if (instance == null) {
			instance = new AFPlayerState(context);
		}
		return instance;
	}

	private AFPlayerState(Context context) {
		_context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		_sharedPreferences = _context.getSharedPreferences(PREFS_NAME, 0);
	}

	public String getComicName() {
		return _comicName;
	}

	public PlayerScreenMode getPlayerMode() {
		return _playerMode;
	}

	public String getPageIDForPagesMode() {
		return _pageIDForPagesMode;
	}

	public float getXForFreeNavigation() {
		return _xForFreeNavigation;
	}

	public float getYForFreeNavigation() {
		return _yForFreeNavigation;
	}

	public float getZoomForFreeNavigation() {
		return _zoomForFreeNavigation;
	}

	public String getPageIDForGuidedNavigation() {
		return _pageIDForGuidedNavigation;
	}

	public String getSceneIDForGuidedNavigation() {
		return _sceneIDForGuidedNavigation;
	}

	/**
	 * Each setter overwrites only its own mode's fields and the comic name; the other modes keep
	 * their earlier values.
	 */
	public void setPlayerPagesMode(String comicName, String pageID) {
		_comicName = comicName;
		_pageIDForPagesMode = pageID;
		_playerMode = PlayerScreenMode.Pages;
	}

	public void setPlayerFreeNavigationMode(String comicName, float x, float y, float zoom) {
		_comicName = comicName;
		_xForFreeNavigation = x;
		_yForFreeNavigation = y;
		_zoomForFreeNavigation = zoom;
		Log.e("PlayerState", x + ":" + y + ":" + zoom);
		_playerMode = PlayerScreenMode.FreeNavigation;
	}

	public void setPlayerGuidedNavigationMode(String comicName, String pageID, String sceneID) {
		_comicName = comicName;
		_pageIDForGuidedNavigation = pageID;
		_sceneIDForGuidedNavigation = sceneID;
		_playerMode = PlayerScreenMode.GuidedNavigation;
	}

	/**
	 * Pages and guided modes both write the "PageID" key, so saving one replaces the page id
	 * stored by the other; commit writes synchronously.
	 */
	public void save() {

		if (_playerMode != null) {
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			editor.putString("ComicName", _comicName);
			editor.putInt("PlayerMode", _playerMode.getValue());

			if (_playerMode.equals(PlayerScreenMode.Pages)) {
				Log.e("PlayerState", "PlayerScreenMode.Pages " + _playerMode.getValue());
				editor.putString("PageID", _pageIDForPagesMode);
			} else if (_playerMode.equals(PlayerScreenMode.FreeNavigation)) {
				Log.e("PlayerState", "PlayerScreenMode.FreeNavigation " + _playerMode.getValue());
				editor.putFloat("X", _xForFreeNavigation);
				editor.putFloat("Y", _yForFreeNavigation);
				editor.putFloat("Zoom", _zoomForFreeNavigation);
			} else if (_playerMode.equals(PlayerScreenMode.GuidedNavigation)) {
				Log.e("PlayerState", "PlayerScreenMode.GuidedNavigation " + _playerMode.getValue());
				editor.putString("PageID", _pageIDForGuidedNavigation);
				editor.putString("SceneID", _sceneIDForGuidedNavigation);
			}
			editor.commit();
		}
	}

	public void load(String actualComicName) {
		
		_comicName = _sharedPreferences.getString("ComicName", "");
		// A missing mode defaults to code 11, guided navigation; a stored code outside 10 to 12
		// gives null, so none of the mode fields below are read.
		_playerMode = PlayerScreenMode.getPlayerScreenMode(_sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.getValue()));
		Log.e("PlayerState", "PlayerScreenMode.GuidedNavigation.ordinal()" + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.getValue()));
		if (_playerMode != null) {
			if (_playerMode.equals(PlayerScreenMode.Pages)) {
				Log.e("PlayerState", "LOAD PlayerScreenMode.Pages " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));
				_pageIDForPagesMode = _sharedPreferences.getString("PageID", "0");
			} else if (_playerMode.equals(PlayerScreenMode.FreeNavigation)) {
				Log.e("PlayerState", "LOAD PlayerScreenMode.FreeNavigation " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));
				// Missing coordinates default to 0 and a missing zoom to 1; missing page or scene
				// ids default to "0".
				_xForFreeNavigation = _sharedPreferences.getFloat("X", 0);
				_yForFreeNavigation = _sharedPreferences.getFloat("Y", 0);
				_zoomForFreeNavigation = _sharedPreferences.getFloat("Zoom", 1);
				Log.e("PlayerStateLOAD", _xForFreeNavigation + ":" + _yForFreeNavigation + ":" + _zoomForFreeNavigation);
			} else if (_playerMode.equals(PlayerScreenMode.GuidedNavigation)) {
				Log.e("PlayerState", "LOAD PlayerScreenMode.GuidedNavigation " + _sharedPreferences.getInt("PlayerMode", PlayerScreenMode.GuidedNavigation.ordinal()));
				_pageIDForGuidedNavigation = _sharedPreferences.getString("PageID", "0");
				_sceneIDForGuidedNavigation = _sharedPreferences.getString("SceneID", "0");
			}
		}
	}

	/**
	 * Modes are stored by these explicit codes rather than by ordinal, so reordering the constants
	 * does not change saved preferences.
	 */
	public enum PlayerScreenMode {
		Pages(10), GuidedNavigation(11), FreeNavigation(12);

		private int _value;

		PlayerScreenMode(int value) {
			_value = value;
		}

		/**
		 * Linear search over the constants; an unknown code gives null.
		 */
		public static PlayerScreenMode getPlayerScreenMode(int value) {
			for (PlayerScreenMode playerScreenMode : PlayerScreenMode.values()) {
				if (playerScreenMode.getValue() == value) {
					return playerScreenMode;
				}
			}
			return null;
		}

		/**
		 * A non-numeric or null string makes the parse throw; the exception is logged and null is
		 * returned.
		 */
		public static PlayerScreenMode getPlayerScreenMode(String value) {
			PlayerScreenMode type = null;
			try {
				type = PlayerScreenMode.getPlayerScreenMode(Integer.parseInt(value));
			} catch (Exception e) {
				Log.e("PlayerScreenMode", "Error Integer.parseInt : " + e.getMessage());
			}
			return type;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Returns the code followed by the mode name, for example "11:GuidedNavigation".
		 */
		public String decodeToString() {
			String code;
			switch (_value) {

			case 10:
				code = 10 + ":Pages";
				break;

			case 11:
				code = 11 + ":GuidedNavigation";
				break;

			case 12:
				code = 12 + ":FreeNavigation";
				break;

			default:
				code = "<value not in enum>";
				break;
			}

			return code;
		}
	}

}
