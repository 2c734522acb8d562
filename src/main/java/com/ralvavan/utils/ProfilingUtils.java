/*
 * Runs a runnable once on the calling thread and logs its elapsed milliseconds, then the tag, at
 * error level.
 */
package com.ralvavan.utils;

import android.os.SystemClock;
import android.util.Log;

public class ProfilingUtils {

	private static final String LOG_TAG = "ProfilingUtils";

	public static void profileExecutionTime(Runnable runnableToProfile, String tag) {
		// The uptime clock excludes deep sleep.
		long startProfilingTime = SystemClock.uptimeMillis();
		runnableToProfile.run();
		long profiledTime = SystemClock.uptimeMillis() - startProfilingTime;
		Log.e(LOG_TAG, "[Profiling => " + profiledTime + " ms]" + tag);
	}
}
