/*
 * Callback reporting the voucher code that was handled and the resulting error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface VoucherListener {
    void onVoucherFinished(String voucherCode, ConnectionError connectionError);
}
