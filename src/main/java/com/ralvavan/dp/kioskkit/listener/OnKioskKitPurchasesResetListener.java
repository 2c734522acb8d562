/*
 * A single callback whose only argument is the ConnectionError for a purchases reset.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface OnKioskKitPurchasesResetListener {

    void onPurchasesReset(ConnectionError connectionError);

}
