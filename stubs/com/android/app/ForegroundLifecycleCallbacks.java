// Stand-in for com.android.app.ForegroundLifecycleCallbacks (outside helper, not available):
// tells its listeners when the application comes to the foreground (first activity started)
// and goes to the background (last activity stopped).
package com.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ForegroundLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private final List<ForegroundListener> _listeners = new ArrayList<>();

    private int _startedActivities;

    public void addForegroundListener(ForegroundListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (_startedActivities++ == 0) {
            for (ForegroundListener listener : new ArrayList<>(_listeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (_startedActivities > 0 && --_startedActivities == 0) {
            for (ForegroundListener listener : new ArrayList<>(_listeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
