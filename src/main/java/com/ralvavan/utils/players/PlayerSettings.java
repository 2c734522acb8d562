/*
 * Keeps a reading position for each comic and a set of player display options in one shared
 * instance, backed by a private SharedPreferences file. Callers get the instance, call
 * load(comicName) to fill the fields from storage, change them through the setters and
 * setPositionInComic, then call save() to write them back and notify the registered listeners.
 * Setters change only memory and notify no one. Page and scene keys are prefixed with the comic
 * name, so each comic has its own position, while the other options are shared by all comics.
 */
package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

/**
 * All Player Settings.
 */

@SuppressWarnings("unused")
public class PlayerSettings {

    public static final String PREFS_NAME = "SettingsPlayer";

    private SharedPreferences _sharedPreferences;
    private boolean _displayMask;
    private String _pageId;
    private String _sceneId;
    private String _comicName;
    private OrientationMode _orientation;
    private boolean _isKeypadActivated;
    private int _readingSpeed;
    private boolean _swapToAnimate;

    /**
     * SINGLETON DESIGN
     **/
    private static PlayerSettings instance = null;

    /**
     * Listeners are stored under the OnPlayerSettingsListener.class token, which the add, remove
     * and fire methods all use.
     */
    public EventListenerList _listenersPlayerSettings;

    /**
     * Called only from getInstance; the Context is used once to open the preferences file and is
     * not kept.
     */
    private PlayerSettings(Context context) {
        _sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _listenersPlayerSettings = new EventListenerList();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    public enum MaskMode {
        None,
        Active,
        ActiveInNavigation
    }

    public enum OrientationMode {
        HorizontalOrVertical,
        HorizontalForce,
        VerticalForce
    }

    public String getComicName() {
        return _comicName;
    }

    public String getPageID() {
        return _pageId;
    }

    public String getSceneID() {
        return _sceneId;
    }

    public boolean isDisplayMask() {
        return _displayMask;
    }

    public void setDisplayMask(boolean displayMask) {
        _displayMask = displayMask;
    }

    public OrientationMode getOrientation() {
        return _orientation;
    }

    public void setOrientation(OrientationMode orientation) {
        _orientation = orientation;
    }

    public boolean isKeypadActivated() {
        return _isKeypadActivated;
    }

    public void setKeypadActivated(boolean isActivated) {
        _isKeypadActivated = isActivated;
    }

    public int getReadingSpeed() {
        return _readingSpeed;
    }

    public void setReadingSpeed(int readingSpeed) {
        _readingSpeed = readingSpeed;
    }

    public boolean isSwapToAnimation() {
        return _swapToAnimate;
    }

    public void setSwapToAnimation(boolean swapToAnimation) {
        _swapToAnimate = swapToAnimation;
    }

    public void setPositionInComic(String comicName, String pageId, String sceneId) {
        _comicName = comicName;
        _pageId = pageId;
        _sceneId = sceneId;
    }

    /**
     * Save setting.
     */
    public void save() {

        // The position keys use _comicName, which only setPositionInComic assigns; load(comicName)
        // reads with the name it is given but does not store it.
        SharedPreferences.Editor editor = _sharedPreferences.edit();

        editor.putString(_comicName + "PageID", _pageId);
        editor.putString(_comicName + "SceneID", _sceneId);
        editor.putBoolean("DisplayMask", _displayMask);
        // Orientation is stored as its ordinal and load maps it back through values(), so
        // reordering the enum constants changes what stored numbers mean. Calling save before load
        // or setOrientation throws, because _orientation is still null.
        editor.putInt("Orientation", _orientation.ordinal());
        editor.putBoolean("IsTrackballActivated", _isKeypadActivated);
        editor.putInt("ReadingSpeed2.0", _readingSpeed);
        editor.putBoolean("SwapToAnimate", _swapToAnimate);
        // commit writes synchronously, so listeners notified on the next line already see the new
        // values in the preferences.
        editor.commit();

        // Listeners are told only about saves, never about individual setter calls.
        firePlayerSettingsChanged();

    }

    /**
     * Load setting.
     */
    public void load(String comicName) {

        // For comic "Alpha" the keys are "AlphaPageID" and "AlphaSceneID"; a comic with nothing
        // saved starts at "0" for both.
        _pageId = _sharedPreferences.getString(comicName + "PageID", "0");
        _sceneId = _sharedPreferences.getString(comicName + "SceneID", "0");

        _displayMask = _sharedPreferences.getBoolean("DisplayMask", true); // always visible by default
        // The stored int indexes values(); without a stored value, ordinal 0
        // (HorizontalOrVertical) is used.
        _orientation = OrientationMode.values()[_sharedPreferences.getInt("Orientation", OrientationMode.HorizontalOrVertical.ordinal())];
        // The keypad flag is kept under the key "IsTrackballActivated", so renaming the key would
        // drop values saved earlier.
        _isKeypadActivated = _sharedPreferences.getBoolean("IsTrackballActivated", false);
        _readingSpeed = _sharedPreferences.getInt("ReadingSpeed2.0", 3);
        _swapToAnimate = _sharedPreferences.getBoolean("SwapToAnimate", true);

    }

    /**
     * Add an {@link OnPlayerSettingsListener}
     *
     * @param listener The listener to add.
     */
    public void addOnPlayerSettingsListener(OnPlayerSettingsListener listener) {
        _listenersPlayerSettings.add(OnPlayerSettingsListener.class, listener);
    }

    /**
     * Remove an {@link OnPlayerSettingsListener}.
     *
     * @param listener The listener to remove.
     */
    public void removeOnPlayerSettingsListener(OnPlayerSettingsListener listener) {
        _listenersPlayerSettings.remove(OnPlayerSettingsListener.class, listener);
    }

    /**
     * Notifies every {@link OnPlayerSettingsListener} that the settings changed.
     */
    private void firePlayerSettingsChanged() {
        // Each listener receives this same instance and can read the values that were just saved.
        OnPlayerSettingsListener[] playerSettingsListeners = _listenersPlayerSettings
                .getListeners(OnPlayerSettingsListener.class);
        for (OnPlayerSettingsListener playerSettingsListener : playerSettingsListeners) {
            playerSettingsListener.onPlayerSettingsChanged(this);
        }
    }

    /**
     * Interface notified when the settings of the player changed.
     */
    public interface OnPlayerSettingsListener extends EventListener {

        /**
         * Called when the settings of the player changed.
         *
         * @param settings The player settings that changed.
         */
        void onPlayerSettingsChanged(PlayerSettings settings);
    }
}
