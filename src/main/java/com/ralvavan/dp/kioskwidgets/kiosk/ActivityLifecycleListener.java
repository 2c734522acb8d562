/*
 * Four callbacks that match the Activity onStart, onResume, onPause and onStop steps.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

/**
 * The activity lifecycle steps a kiosk controller follows.
 */
public interface ActivityLifecycleListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
