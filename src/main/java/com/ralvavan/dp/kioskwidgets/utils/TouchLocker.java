/*
 * Holds one global touch-lock flag and tells a single listener when it flips. lock and unlock
 * return whether the state actually changed and call the listener only on that change, with true
 * when locking and false when unlocking. Locks don't stack: one unlock or resetLockCount clears
 * any number of lock calls.
 */
package com.ralvavan.dp.kioskwidgets.utils;

/**
 * Singleton holding a touch lock state, used to block touch/swipe events,
 * and notifying a listener when that state changes.
 */
public class TouchLocker {

    private static final String TAG = "TouchLocker";
    private static final boolean DEBUG = false;

    public interface TouchLockListener {
        void onTouchLockStateChanged(boolean touchesShouldBeConsumed);
    }

    private boolean isLocked = false;

    private static TouchLocker _instance;

    /**
     * Only one listener; setListener replaces any earlier one, and null silences notifications.
     */
    private TouchLockListener _listener;

    private TouchLocker() {

    }

    public static TouchLocker getInstance() {
        if (_instance == null) {
            _instance = new TouchLocker();
        }

        return _instance;
    }

    /**
     * Calling lock twice returns true then false, and the listener hears true only once.
     */
    public boolean lock() {
        boolean didLock = false;
        if (!isLocked) {
            if (_listener != null) {
                _listener.onTouchLockStateChanged(true);
            }

            didLock = true;
        }

        isLocked = true;
        return didLock;
    }


    public boolean unlock() {
        boolean didUnlock = false;
        if (isLocked) {
            didUnlock = true;

            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }
        }

        isLocked = false;
        return didUnlock;
    }

    public boolean isLocked(){
        return isLocked;
    }

    /**
     * Same effect as unlock, without reporting whether the state changed.
     */
    public void resetLockCount() {
        if (isLocked) {

            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }

        }

        isLocked = false;
    }

    public TouchLockListener getListener() {
        return _listener;
    }

    public void setListener(TouchLockListener listener) {
        this._listener = listener;
    }

}
