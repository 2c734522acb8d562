/*
 * Contract for showing the redeem popup, with or without a code and a voucher listener.
 */
package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.support.v4.app.FragmentManager;

import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

/**
 * Controller of the redeem popup.
 */
public interface RedeemControllerInterface {

    KioskKitVoucherListener getVoucherListener();

    /**
     * The stored listener is the one getVoucherListener returns.
     */
    void setVoucherListener(KioskKitVoucherListener voucherListener);

    void showRedeemPopup(FragmentManager fragmentManager);

    void showRedeemPopup(FragmentManager fragmentManager, String redeemCode);

    void showRedeemPopup(FragmentManager fragmentManager, String redeemCode, KioskKitVoucherListener listener);

    void showRedeemPopupWithCode(FragmentManager fragmentManager, String redeemCode);
}
