package com.ralvavan.dp.kioskwidgets.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedController;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * You can use this activity class as your launch activity. It waits for the
 * kiosk to be initialized before starting the main activity of your app.
 * <p/>
 * To use it as a launch activity, you must do the following:
 * - Implement all abstract methods
 * - declare it as launcher activity in your AndroidManifest.xml
 * - set noHistory property to true (so the user cannot go back to the splashscreen after leaving the main activity)
 */
public abstract class SplashscreenActivity extends Activity implements KioskKitInitializedListener {

    protected KioskKitInitializedController _kioskKitInitializedController;

    /**
     * The uptime in millis when the activity was created.
     */
    protected long _timeStarted;

    /**
     * <code>true</code> once the start of the main activity has been triggered or scheduled.
     */
    protected boolean _forceStartCalled;

    private FrameLayout _rootLayout;
    /**
     * Shared runnable so the check can be cancelled or rescheduled through the root layout's
     * message queue.
     */
    private Runnable _checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkCanStart();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uptime, not wall clock, so the minimum delay is unaffected by clock changes and excludes
        // deep sleep.
        _timeStarted = SystemClock.uptimeMillis();
        _forceStartCalled = false;

        buildUI();

        // Runs after buildUI because forceStart removes callbacks on _rootLayout.
        intialized();
    }

    protected void intialized() {
        _kioskKitInitializedController = KioskKitInitializedController.getInstance(this);
        // This anonymous listener is replaced at once by the activity itself below, so the
        // activity's overrides are the ones used.
        _kioskKitInitializedController.setKioskKitInitializedListener(new KioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean doesUserHasPaid) {
                if (_kioskKitInitializedController.isReady()) {
                    // Wait a little bit more before starting
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!_forceStartCalled) {
                                forceStart();
                            }
                        }
                    }, 5000);
                }
            }

            @Override
            public void onErrorKioskKitInitializedHappened(ConnectionError response) {
                // In demo mode the flag is set at once to block other paths, and forceStart is
                // deferred 4000 ms so the dialog can be read.
                if (response.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
                    showDialogError(response.getMessage(), null);
                    if (!_forceStartCalled) {
                        _forceStartCalled = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                forceStart();
                            }
                        }, 4000);
                    }
                } else {
                    if (!_forceStartCalled) {
                        forceStart();
                    }
                }
            }

            @Override
            public void onUpdateSucceed() {
                if (!_forceStartCalled) {
                    forceStart();
                }
            }
        });
        _kioskKitInitializedController.setKioskKitInitializedListener(this);

        // Request monitoring is set up alongside initialization rather than after the main
        // activity starts.
        RequestMonitor.initWhenKioskControllerIsReady(_kioskKitInitializedController.getKioskKitController());
    }

    /**
     * Build the activity UI
     */
    protected void buildUI() {
        _rootLayout = new FrameLayout(this);
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View rootView = onCreateView();
        _rootLayout.addView(rootView);

        setContentView(_rootLayout);
    }


    /**
     * @return The number of millis elapsed since the activity was created.
     */
    public long getTimeElapsed() {
        return SystemClock.uptimeMillis() - _timeStarted;
    }

    // ----------------------------------------------------------
    // CHECK
    // ----------------------------------------------------------


    /**
     * Check if the user can interact with the activity. By default, only forceStart()
     * is called.
     *
     * @return Always true.
     */
    protected boolean checkCanStart() {

        forceStart();

        return true;
    }

    /**
     * Launch the main activity once the minimum splashscreen delay has passed.
     */
    protected void forceStart() {

        // Set first so the pending delayed callbacks see it and do not start the main activity a
        // second time.
        _forceStartCalled = true;
        // Detaching the listener stops later initialization events from calling back into this
        // activity.
        _kioskKitInitializedController.setKioskKitInitializedListener(null);

        removeStartCheck();

        // Check the minimum delay. If it's not passed, postpone
        int minimumDelay = getResources().getInteger(R.integer.splashscreen_minimum_delay);
        int delay = 0;
        if (getTimeElapsed() < minimumDelay) {
            delay = (int) (minimumDelay - getTimeElapsed());
        }

        SafeHandler.getInstance().createHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, delay);
    }

    protected void showDialogError(String message, Runnable positiveRun) {
        DialogUtils.showSimpleDialog(this, 0, "", message, positiveRun);
    }

    /**
     * Force the check runnable to be performed.
     */
    public void startCheckImmediately() {
        // Cancels any scheduled check so the check does not also run later.
        _rootLayout.removeCallbacks(_checkRunnable);
        _checkRunnable.run();
    }

    /**
     * Make the check
     *
     * @param delay The miliseconds delay to wait before checking.
     */
    public void startCheckDelayed(long delay) {
        // Only one check is ever pending; a new call replaces the previous schedule.
        _rootLayout.removeCallbacks(_checkRunnable);
        _rootLayout.postDelayed(_checkRunnable, delay);
    }

    /**
     * Stop a pending check.
     */
    public void removeStartCheck() {
        _rootLayout.removeCallbacks(_checkRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _kioskKitInitializedController.onStart();
    }

    /**
     * The controller resumes before the activity and pauses before it, so it is active exactly
     * while the activity is.
     */
    @Override
    protected void onResume() {
        _kioskKitInitializedController.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        _kioskKitInitializedController.onPause();
        super.onPause();
    }

    // ----------------------------------------------------------
    // OVERRIDDABLE
    // ----------------------------------------------------------

    /**
     * Implement your own view that will be displayed while the activity is waiting.
     * Called from onCreate().
     *
     * @return The waiting view.
     */
    protected abstract View onCreateView();


    /**
     * Called when the app can be started. Every other lines of code,
     * like main activity starting and finish() must be done here.
     */
    protected abstract void startMainActivity();

    @Override
    public void onKioskKitInitialized(boolean doesUserHasPaid) {
        if (_kioskKitInitializedController.isReady()) {
            // Wait a little bit more before starting
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!_forceStartCalled) {
                        forceStart();
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onErrorKioskKitInitializedHappened(ConnectionError response) {
        if (response.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
            showDialogError(response.getMessage(), null);
            // The 4000 ms runnable calls forceStart unconditionally because the flag is already
            // set here.
            if (!_forceStartCalled) {
                _forceStartCalled = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forceStart();
                    }
                }, 4000);
            }
        } else {
            if (!_forceStartCalled) {
                forceStart();
            }
        }
    }

    @Override
    public void onUpdateSucceed() {
        if (!_forceStartCalled) {
            forceStart();
        }
    }

    public boolean isForceStartCalled() {
        return _forceStartCalled;
    }
}
