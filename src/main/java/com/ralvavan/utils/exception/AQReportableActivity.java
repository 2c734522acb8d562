package com.ralvavan.utils.exception;

import android.app.Activity;

/**
 * Base of the reader's full screen activities.
 */
public abstract class AQReportableActivity extends Activity {
}
