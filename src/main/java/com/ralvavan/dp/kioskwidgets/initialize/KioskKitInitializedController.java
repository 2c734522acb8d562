/*
 * Tracks whether the shared KioskKitController has finished initializing and whether it holds
 * content, and reports the outcome to one KioskKitInitializedListener. onResume registers the
 * controller and titles listeners, then runs kioskKitInitialized. That method sets the ready flag
 * from the titles or issues count, then asks the controller for its initialized state. The answer
 * goes through setInitialized, which calls initConnection to connect or re-check content before
 * notifying the listener. onPause unregisters the listeners. The static UPDATED_ONLY_TITLES flag
 * decides whether titles or issues are checked throughout.
 */
package com.ralvavan.dp.kioskwidgets.initialize;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Tracks KioskKit initialization and readiness.
 * Uses titles or issues depending on KioskKitController.UPDATED_ONLY_TITLES.
 */
public class KioskKitInitializedController extends KioskController {

    /**
     * Shared instance, replaced by getInstance when it is null or was built with a null context.
     */
    protected static KioskKitInitializedController _instance;

    /**
     * Cleared at the start of kioskKitInitialized and set only after the controller's callback
     * reaches setInitialized.
     */
    protected boolean _isInitialized;

    /**
     * True when the checked list (titles or issues) is non-empty; recomputed by
     * kioskKitInitialized and by initConnection when connected.
     */
    protected boolean _isReady;

    /**
     * Sole receiver of errors, initialization results and update successes; every notification is
     * skipped while it is null.
     */
    protected KioskKitInitializedListener _kioskKitInitializedListener;
    
    /**
     * Built once and reused so that removeKioskKitListeners passes the same object that was added.
     */
    protected KioskKitControllerListener _kioskKitControllerListener = null;
    
    protected KioskKitTitlesListener _kioskKitTitlesListener = null;

    /**
     * Create a new KioskKitInitializedController
     * @param context
     */
    protected KioskKitInitializedController(Context context) {
        super(context);
    }

    /**
     * Get the shared KioskKitInitializedController.
     * A new instance is created on the first call or when the current one has no context.
     * @param context
     * @return KioskKitInitializedController
     */
    public static KioskKitInitializedController getInstance(Context context) {
        // Never mix a singleton with a context because only the first context
        // given to the constructor will be taken in account
        if (_instance == null || !_instance.hasContext()) {
            // Replacing the instance also takes a fresh KioskKitController from the given context
            // through the superclass constructor.
            _instance = new KioskKitInitializedController(context);
        }
        return _instance;
    }

    public void kioskKitInitialized() {
        // Readiness is read from the current content; for example, in titles mode with 3 titles
        // loaded, _isReady becomes true, and with 0 it becomes false.
        _isInitialized = false;
        if (KioskKitController.UPDATED_ONLY_TITLES) {
            if (_kkController.getTitles().size() != 0)
                _isReady = true;
            else
                _isReady = false;
        } else {
            if (_kkController.getAllIssues().size() != 0)
                _isReady = true;
            else
                _isReady = false;
        }
        // Listeners are registered before the initialization query, so updates or errors raised
        // after it still reach this class.
        initKioskKitListeners();
        
        // The controller reports asynchronously; its boolean is passed on unchanged as the refresh
        // argument of onKioskKitInitialized.
        _kkController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean initialized) {
                setInitialized(initialized);
            }
        });
    }
    
    /**
     * Creates each listener lazily but registers it on every call; the titles listener is added
     * only in titles mode.
     */
    public void initKioskKitListeners () {
        // KioskKitControllerListener to display errors and successful refresh.
        if (_kioskKitControllerListener == null) {
            _kioskKitControllerListener = new KioskKitControllerListener() {
    
                @Override
                public void onLoginFailed(KioskKitController controller, ConnectionError error) {
                    performErrorKioskKitHappened(error);
                }
    
                @Override
                public void onLoginCompleted(KioskKitController controller) {
                }
    
                @Override
                public void onIssueListUpdated(KioskKitController controller) {
                    // An issue list update counts as success in both modes; in titles mode a
                    // titles update also does.
                    performUpdateSucceed();
                }
    
                @Override
                public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
                }
    
                @Override
                public void onError(KioskKitController controller, ConnectionError error) {
                    // User cancellation is not reported as an error; every other error type is
                    // forwarded.
                    if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
                        performErrorKioskKitHappened(error);
                    }
                }
    
                @Override
                public void canRemoveDataForIssue(List<Issue> issuesToRemove) {
                }
            };
        }
        _kkController.addKioskKitControllerListener(_kioskKitControllerListener);
        if (KioskKitController.UPDATED_ONLY_TITLES) {
            if(_kioskKitTitlesListener == null) {    
                _kioskKitTitlesListener = new KioskKitTitlesListener() {

                    @Override
                    public void onTitlesUpdated(KioskKitController controller) {
                        performUpdateSucceed();
                    }
                };
            }
            _kkController.addKioskKitTitlesListener(_kioskKitTitlesListener);
        }
    }

    /**
     * Removes the same instances that initKioskKitListeners added, using the same titles-mode
     * condition.
     */
    public void removeKioskKitListeners(){
        _kkController.removeKioskKitControllerListener(_kioskKitControllerListener);
        if (KioskKitController.UPDATED_ONLY_TITLES) {
            _kkController.removeKioskKitTitlesListener(_kioskKitTitlesListener);
        }
    }
    
    public boolean isReady() {
        return _isReady;
    }

    public void setKioskKitInitializedListener(KioskKitInitializedListener kioskKitInitializedListener) {
        _kioskKitInitializedListener = kioskKitInitializedListener;
    }

    /**
     * initConnection runs first, so a missing-content error reaches the listener before
     * onKioskKitInitialized does.
     */
    protected void setInitialized(boolean refresh) {
        initConnection();
        _isInitialized = true;
        if (_kioskKitInitializedListener != null) {
            _kioskKitInitializedListener.onKioskKitInitialized(refresh);
        }
    }

    /**
     * Connects KioskKit if needed, otherwise checks that issues or titles are available.
     */
    public void initConnection() {
        // When not connected, it only starts a connection and leaves _isReady unchanged; the
        // content check happens only when already connected.
        if (_kkController != null && !_kkController.isConnected()) {
            _kkController.connect();
        } else if (_kkController != null && _kkController.isConnected()) {
            if (!KioskKitController.UPDATED_ONLY_TITLES) {
                if (_kkController.getAllIssues().size() == 0) {
                    _isReady = false;
                    // The error object comes from ConnectionErrorFactory using the stored context,
                    // then goes to the listener like any other error.
                    ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(
                            ConnectionError.ConnectionErrorType.NoIssuesError);
                    performErrorKioskKitHappened(error);
                } else {
                    _isReady = true;
                }
            } else if (KioskKitController.UPDATED_ONLY_TITLES) {
                if (_kkController.getTitles().size() == 0) {
                    _isReady = false;
                    // Same check as the issues branch, but based on the title count and reporting
                    // NoTitlesError.
                    ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(
                            ConnectionError.ConnectionErrorType.NoTitlesError);
                    performErrorKioskKitHappened(error);
                } else {
                    _isReady = true;
                }
            }
        }
    }

    private void performErrorKioskKitHappened(ConnectionError error) {
        if (_kioskKitInitializedListener != null) {
            _kioskKitInitializedListener.onErrorKioskKitInitializedHappened(error);
        }
    }

    protected void performUpdateSucceed() {
        if (_kioskKitInitializedListener != null) {
            _kioskKitInitializedListener.onUpdateSucceed();
        }
    }

    @Override
    public void onStart() {
        
    }

    @Override
    public void onStop() {
        
    }

    /**
     * Registers the listeners and then re-runs the initialization check each time the screen
     * resumes.
     */
    @Override
    public void onResume() {
        initKioskKitListeners();
        kioskKitInitialized();
    }

    @Override
    public void onPause() {
        // Unregisters on pause so the controller stops calling back while the screen is inactive.
        removeKioskKitListeners();
    }
}
