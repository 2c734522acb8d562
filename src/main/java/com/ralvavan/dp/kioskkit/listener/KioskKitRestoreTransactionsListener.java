package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when restore start
 */
public interface KioskKitRestoreTransactionsListener {

    /**
     * Fires when all transactions are restored
     *
     * @param error     the connection error or null if request succeed
     */
    void onAllTransactionsRestored(ConnectionError error);

    /**
     * Fires when all transactions has been retrieved from the service and persisted on a Database.
     *
     * @param transactions the list of {@link TransactionData transactions}
     * @param error        the connection error or null if request succeed
     */
    void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error);

    /**
     * Fire when a transaction is restoring
     * @param transaction   the current restoring transaction
     * @param current       the index of current restoring transaction
     * @param total         the total of all restoring transactions
     */
    void onTransactionRestoring(TransactionData transaction, int current, int total);
}
