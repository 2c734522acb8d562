package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.util.Log;

/**
 * Class which must be added to the listeneres or other task launched in the behavior of the activity.
 * Avoids crashes of the service.
 */
public class NoCrashBoxException implements Thread.UncaughtExceptionHandler {

    private Context _context;

    public NoCrashBoxException(Context context) {
        _context = context;
    }

    /**
     * Logs the error only. It neither rethrows nor stops the process, and the failing thread still
     * ends.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("SearchDebug", "Service exception caught : " + ex);
    }
}
