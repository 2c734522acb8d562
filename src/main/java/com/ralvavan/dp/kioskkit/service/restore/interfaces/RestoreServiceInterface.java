/*
 * A single entry point; restore reports its outcome to the given RestorePurchasesListener.
 */
package com.ralvavan.dp.kioskkit.service.restore.interfaces;

import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;

/**
 * Restores the purchases made in the store.
 */
public interface RestoreServiceInterface {

    void restore(RestorePurchasesListener listener);

}
