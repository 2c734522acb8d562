package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Manage the WakeLocks.
 * 
 * This class is a kind of singleton => a single WakeLock is shared
 * application wide.
 * 
 * Create the WakeLock : 
 * When an instance of WakeLockManager is created, a WakeLock (SCREEN_BRIGHT_WAKE_LOCK | ON_AFTER_RELEASE) is created.
 * For that reason, you should call {@link #getInstance(Context)} in the 
 * {@link Application#onCreate()} method.
 * 
 * Use the WakeLock (optional) : 
 * Acquire the WakeLock by calling {@link #acquireWakeLock()}
 * Release the WakeLock by calling {@link #releaseWakeLock()}
 * Note that if many components (activity, service) use the wake lock, 
 * only the first call of {@link #acquireWakeLock()} will activate
 * the wake lock, and only the last call of {@link #releaseWakeLock()}
 * will release it.
 * 
 */
public class WakeLockManager {

	private static WakeLockManager _instance;
	private PowerManager.WakeLock _wakeLock;
	/**
	 * Counts outstanding acquire calls; the lock is held exactly while the count is positive.
	 */
	private int _wakeLockStackSize = 0;

    private WakeLockManager(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		int powerLevel = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;

		// The class name serves as the wake lock tag.
		_wakeLock = pm.newWakeLock(powerLevel, getClass().getName());
	}

    public static WakeLockManager getInstance(Context context) {
		// Lazy creation is not synchronized; only the first context passed is used.
		if (_instance == null) {
            _instance = new WakeLockManager(context);
		}
		return _instance;
	}

    /**
     * To aquire the WakeLock.
     * When you call this method many components (activity, services, ...), only the first call
     * will activate the wake lock.
     */
	public void acquireWakeLock() {
		// Only the 0 to 1 transition acquires the underlying lock, so nested acquires are counted,
		// not repeated.
		if (_wakeLockStackSize == 0) {
			_wakeLock.acquire();
		}
		_wakeLockStackSize++;
	}

    /**
     * To release the WakeLock.
     * When you call this method many components (activity, services, ...), only the last call
     * will release the wake lock.
     */
	public void releaseWakeLock() {
		// Each release must match an acquire; an extra release drives the count negative and the
		// lock stays held afterwards.
		_wakeLockStackSize--;
		if (_wakeLockStackSize == 0) {
			_wakeLock.release();
		}
	}
}
