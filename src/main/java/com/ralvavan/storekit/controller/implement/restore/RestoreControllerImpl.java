/*
 * Adapts the restore presenter's progress callbacks to a RestoreListener. The constructor takes
 * the restore presenter from the StoreKit presentation factory. onRestore starts a purchase
 * restore on that presenter and forwards the start and progress events unchanged. At the end it
 * turns the returned ConnectionError into a RestoreErrorType. getSkuListFailed reads from the same
 * presenter.
 */
package com.ralvavan.storekit.controller.implement.restore;

import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestoreProgressionListener;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;
import com.ralvavan.storekit.controller.listener.restore.RestoreListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * 
 * An implementation of the {@link RestoreControllerInterface}
 * 
 *
 */
public class RestoreControllerImpl implements RestoreControllerInterface {
    
    private RestorePresentationInterface _presenter;

    public RestoreControllerImpl() {
        _presenter = StoreKit.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
    }

    @Override
    public void onRestore(final RestoreListener listener) {
        // The listener is called without a null check, so callers must pass one.
        _presenter.restorePurchase(new RestoreProgressionListener() {

            @Override
            public void onRestoreStart(int numberOfProcess, ConnectionError error) {
                // The error given at start is dropped; only the number of processes is forwarded.
                listener.onRestoreStarted(numberOfProcess);
            }

            @Override
            public void onProgress(boolean success, int currentProcess, int numberOfProcess) {
                listener.onProgress(success, currentProcess, numberOfProcess);
            }

            @Override
            public void onPurchasesRestored(ConnectionError error) {

                final RestoreErrorType restoreErrorType;
                // The error is dereferenced here, so it must be non-null. NoError maps to NO_ERROR
                // and NoTransactionsToRestore maps to NOTHING_TO_RESTORE. Every other type, such
                // as a network failure, becomes GENERIC_ERROR.
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    restoreErrorType = RestoreErrorType.NO_ERROR;
                } else if (error.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore) {
                    restoreErrorType = RestoreErrorType.NOTHING_TO_RESTORE;
                } else {
                    restoreErrorType = RestoreErrorType.GENERIC_ERROR;
                }

                listener.onRestoreFinished(restoreErrorType);
            }
        });
    }

    @Override
    public List<String> getSkuListFailed() {
        // Delegates directly to the presenter, so the list is whatever the presenter currently
        // holds.
        return _presenter.getSkuListFailed();
    }

}
