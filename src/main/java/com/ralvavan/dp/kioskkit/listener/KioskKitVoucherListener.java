/*
 * Reports the outcome of using a voucher code; only the failure callback carries a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface KioskKitVoucherListener {

    void onUseVoucherCompleted(String voucherCode);

    void onUseVoucherFailed(String voucherCode, ConnectionError connectionError);
}
