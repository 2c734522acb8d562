/*
 * Activity with no behaviour beyond the default creation.
 */
package com.ralvavan.stats;

import android.app.Activity;
import android.os.Bundle;

public class AFDPStatsActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
