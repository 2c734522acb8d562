package com.ralvavan.dp.kioskkit.service.restore;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Restore service implementation to restore in app purchase.
 */
public class RestoreServiceImpl implements RestoreServiceInterface{

    private KioskKitController _kkController;

    /**
     * Default constructor
     * @param context Context application
     */
    public RestoreServiceImpl(Context context) {
        _kkController = KioskKitController.getInstance(context);
    }

    /**
     * Restore in app purchase transactions (no restore if a transaction is restoring at this moment)
     * @param listener Restore listener to get restoring information
     */
    @Override
    public void restore(final RestorePurchasesListener listener) {
        // A second call while a restore is running is ignored, and the listener gets no callback
        // at all in that case.
        if (!isTransactionsRestoring()){
            // Each callback is forwarded unchanged; the listener must be non-null because it is
            // called without a check.
            _kkController.restoreInAppTransactions(new RestorePurchasesListener() {
                @Override
                public void onTransactionRestoringFailed(TransactionData transactionData, int index, int total, ConnectionError e) {
                    listener.onTransactionRestoringFailed(transactionData, index, total, e);
                }

                @Override
                public void onAllTransactionsRetrieved(List<TransactionData> listData, ConnectionError e) {
                    listener.onAllTransactionsRetrieved(listData, e);
                }

                @Override
                public void onTransactionRestoring(TransactionData transactionData, int index, int total) {
                    listener.onTransactionRestoring(transactionData, index, total);
                }

                @Override
                public void onAllTransactionsRestored(ConnectionError e) {
                    listener.onAllTransactionsRestored(e);
                }
            });
        }
    }

    /**
     * Check if transactions are restoring or no at this moment
     * @return boolean to know if transactions are restoring
     */
    private boolean isTransactionsRestoring() {
        return _kkController.isTransactionsRestoring();
    }
}
