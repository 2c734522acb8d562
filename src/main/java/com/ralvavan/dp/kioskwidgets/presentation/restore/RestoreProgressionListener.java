package com.ralvavan.dp.kioskwidgets.presentation.restore;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Listener for the restore purchases process, it is called once per sku restore transaction
 */
public interface RestoreProgressionListener {

    /**
     * Called before any sku restore transaction
     *
     * @param nbOfTransactionsToRetrieve number of transactions to be retrieved
     * @param error                      The ConnectionError
     */
    void onRestoreStart(int nbOfTransactionsToRetrieve, ConnectionError error);

    /**
     * Called for each individual sku restore transaction
     *
     * @param succeeded                  if the restore succeeded
     * @param currentTransactionPosition the position of the current restored transaction
     * @param nbOfTransactionsToRetrieve number of transactions to retrieve to be provided in the {@link #onRestoreStart(int, ConnectionError)} method
     */
    void onProgress(boolean succeeded, int currentTransactionPosition, int nbOfTransactionsToRetrieve);

    /**
     * Called when all the purchases have been restored
     * The ConnectionErrorType tells if the restore has failed ({@link ConnectionError.ConnectionErrorType#NoError}) or not
     *
     * @param error The error
     */
    void onPurchasesRestored(ConnectionError error);
}
