/*
 * Installs itself as the process default uncaught-exception handler on construction and restores
 * the prior default on release, holding the activity only weakly.
 */
package com.ralvavan.dp.reader.exceptions;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ReaderUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler _rootHandler;
	private WeakReference<Activity> _activity;

	public ReaderUncaughtExceptionHandler(final Activity activity) {
		// The previous default is captured before replacement so release can reinstate it and
		// unhandledException can forward to it.
		_rootHandler = Thread.getDefaultUncaughtExceptionHandler();
		_activity = new WeakReference<Activity>(activity);
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	private void unhandledException(final Thread thread, final Throwable throwable) {
		if (_rootHandler != null) {
			_rootHandler.uncaughtException(thread, throwable);
		}
	}

	public void release() {
		Thread.setDefaultUncaughtExceptionHandler(_rootHandler);
		_activity.clear();
	}

}
