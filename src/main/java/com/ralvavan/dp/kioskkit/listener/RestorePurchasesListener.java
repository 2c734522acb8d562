package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * listener for restore purchases / get all other's purchases with user credential
 */
public interface RestorePurchasesListener extends KioskKitRestoreTransactionsListener {

    /**
     * Called when a transaction restore failed
     *
     * @param transactionData the transaction whose restore failed
     * @param current         the index of this transaction
     * @param total           the total of all restoring transactions
     * @param connectionError the error that occurred
     */
    void onTransactionRestoringFailed(TransactionData transactionData, int current, int total, ConnectionError connectionError);
}
